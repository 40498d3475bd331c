package unnamed;

public class PlayerInfo
{
    public int active;
    public int score;
    public byte cards[];
    public String name;
    public int cardCount;
    public int handPoints;
    public int avatar;
    public boolean human;

    public PlayerInfo(int active, String name, int avatar, boolean human)
    {
        // Fixed 108-byte buffer, allocated once and reused by set.
        cards = new byte[108];
        set(active, name, avatar, human);
    }

    /**
     * Zeros all 108 bytes and resets score and cardCount; handPoints keeps its old value.
     */
    public final void set(int active, String name, int avatar, boolean human)
    {
        this.active = active;
        this.name = name;
        score = 0;
        for (int i = 0; i < 108; i++)
        {
            cards[i] = 0;
        }
        cardCount = 0;
        this.human = human;
        this.avatar = avatar;
    }
}
