package unnamed;

public class Session
{
    public int id;
    public int readPos;
    public byte data[];
    public String name;
    public int count;
    public int lastValue;
    public int limit;
    public boolean locked;

    public Session(int id, String name, int limit, boolean locked)
    {
        // Fixed 108-byte buffer, allocated once and reused by reset.
        data = new byte[108];
        reset(id, name, limit, locked);
    }

    /**
     * Zeros all 108 bytes and resets readPos and count; lastValue keeps its old value.
     */
    public final void reset(int id2, String name, int _limit, boolean locked)
    {
        id = id2;
        this.name = name;
        readPos = 0;
        for (int i = 0; i < 108; i++)
        {
            data[i] = 0;
        }
        count = 0;
        this.locked = locked;
        limit = _limit;
    }
}
