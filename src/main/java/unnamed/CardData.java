package unnamed;

/**
 * Card and table tables. Card ids: 0 is the back; 1-100 are the colours 0-3, 25 cards each (one 0,
 * two each of ranks 1-12, where 10 is skip, 11 reverse and 12 draw two); 101-104 wild draw four
 * (rank 13) and 105-108 wild (rank 14), colour 4; 109-112 and 113-116 are a played wild draw four
 * and wild with its chosen colour (109 + colour, 113 + colour). Positions are on the 176x200
 * canvas.
 */
public class CardData
{
    /**
     * Rank of each card id.
     */
    public static final byte cardRank[] =
    {
        0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9,
        10, 10, 11, 11, 12, 12, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7,
        7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 0, 1, 1, 2, 2, 3, 3, 4, 4,
        5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 0, 1, 1, 2,
        2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12,
        12, 13, 13, 13, 13, 14, 14, 14, 14, 13, 13, 13, 13, 14, 14, 14, 14,
    };

    /**
     * Colour of each card id, 0-3, or 4 for no colour.
     */
    public static final byte cardColor[] =
    {
        4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2,
        2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3,
        3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
        3, 4, 4, 4, 4, 4, 4, 4, 4, 0, 1, 2, 3, 0, 1, 2, 3,
    };

    /**
     * Points a card left in a hand is worth, by rank.
     */
    public static final int cardPoints[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 20, 20, 20, 50, 50 };

    /**
     * Per card id: offset of the big symbol on the 29x45 card, its source rectangle in
     * UnoCardPieces.png (one 16 px column per rank), the source rectangle of the small corner
     * symbol, and the frame (index into spriteX).
     */
    public static final short cardLayout[][] = new short[117][];

    static
    {
        cardLayout[0] = new short[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5};
        for (int id = 1; id < cardLayout.length; id++)
        {
            short x = (short) (16 * cardRank[id]);
            cardLayout[id] = new short[] {7, 12, x, 0, 15, 21, x, 22, 7, 9, cardColor[id]};
        }
    }

    /**
     * x of each 29x45 frame in UnoCardBacks.png: colours 0-3, wild, back.
     */
    public static final int spriteX[] = { 0, 29, 58, 87, 116, 145 };

    /**
     * Seats: 0 the player after the human, 1 across, 2 before, 3 the human. Top centre of each
     * card fan; [3] is the human's hand.
     */
    public static final int seatX[] = { 29, 88, 147, 88 };
    public static final int seatY[] = { 46, 46, 46, 140 };

    /**
     * The 58x75 avatars of seats 0-2 and the human's 54x75.
     */
    public static final int avatarX[] = { 0, 59, 118, 0 };
    public static final int avatarY[] = { 0, 0, 0, 104 };

    /**
     * The 48x11 name plates, and the y of their text.
     */
    public static final int cardX[] = { 5, 64, 123, 128 };
    public static final int cardY[] = { 68, 68, 68, 124 };
    public static final int countY[] = { 69, 69, 69, 125 };

    /**
     * The six hand cards shown: two before the cursor, the cursor's card, three after.
     */
    public static final int handX[] = { 44, 54, 64, 94, 104, 119 };
    public static final int handY[] = { 139, 139, 139, 139, 139, 139 };

    /**
     * The 53x22 banner beside each seat, and each banner type's place in UnoPenalties.png: skip,
     * draw two, draw four, the one-card call, pass.
     */
    public static final int penaltyX[] = { 3, 62, 120, 0 };
    public static final int penaltyY[] = { 20, 20, 20, 110 };
    public static final int penaltyImageX[] = { 0, 0, 0, 0, 0 };
    public static final int penaltyImageY[] = { 0, 22, 44, 66, 88 };

    /**
     * Rows of the HAND OVER dialog: [n] for player n, [4] the heading row.
     */
    public static final int nameY[] = { 72, 84, 96, 108 };
    public static final int scoreY[] = { 72, 84, 96, 108, 60 };
    public static final int gameScoreY[] = { 72, 84, 96, 108, 60 };
}
