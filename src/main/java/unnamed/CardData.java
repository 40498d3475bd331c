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
    public static final short cardLayout[][] =
    {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5},
        {7, 12, 0, 0, 15, 21, 0, 22, 7, 9, 0}, // 1: rank 0, colour 0
        {7, 12, 16, 0, 15, 21, 16, 22, 7, 9, 0}, // 2: rank 1, colour 0
        {7, 12, 16, 0, 15, 21, 16, 22, 7, 9, 0}, // 3: rank 1, colour 0
        {7, 12, 32, 0, 15, 21, 32, 22, 7, 9, 0}, // 4: rank 2, colour 0
        {7, 12, 32, 0, 15, 21, 32, 22, 7, 9, 0}, // 5: rank 2, colour 0
        {7, 12, 48, 0, 15, 21, 48, 22, 7, 9, 0}, // 6: rank 3, colour 0
        {7, 12, 48, 0, 15, 21, 48, 22, 7, 9, 0}, // 7: rank 3, colour 0
        {7, 12, 64, 0, 15, 21, 64, 22, 7, 9, 0}, // 8: rank 4, colour 0
        {7, 12, 64, 0, 15, 21, 64, 22, 7, 9, 0}, // 9: rank 4, colour 0
        {7, 12, 80, 0, 15, 21, 80, 22, 7, 9, 0}, // 10: rank 5, colour 0
        {7, 12, 80, 0, 15, 21, 80, 22, 7, 9, 0}, // 11: rank 5, colour 0
        {7, 12, 96, 0, 15, 21, 96, 22, 7, 9, 0}, // 12: rank 6, colour 0
        {7, 12, 96, 0, 15, 21, 96, 22, 7, 9, 0}, // 13: rank 6, colour 0
        {7, 12, 112, 0, 15, 21, 112, 22, 7, 9, 0}, // 14: rank 7, colour 0
        {7, 12, 112, 0, 15, 21, 112, 22, 7, 9, 0}, // 15: rank 7, colour 0
        {7, 12, 128, 0, 15, 21, 128, 22, 7, 9, 0}, // 16: rank 8, colour 0
        {7, 12, 128, 0, 15, 21, 128, 22, 7, 9, 0}, // 17: rank 8, colour 0
        {7, 12, 144, 0, 15, 21, 144, 22, 7, 9, 0}, // 18: rank 9, colour 0
        {7, 12, 144, 0, 15, 21, 144, 22, 7, 9, 0}, // 19: rank 9, colour 0
        {7, 12, 160, 0, 15, 21, 160, 22, 7, 9, 0}, // 20: rank 10, colour 0
        {7, 12, 160, 0, 15, 21, 160, 22, 7, 9, 0}, // 21: rank 10, colour 0
        {7, 12, 176, 0, 15, 21, 176, 22, 7, 9, 0}, // 22: rank 11, colour 0
        {7, 12, 176, 0, 15, 21, 176, 22, 7, 9, 0}, // 23: rank 11, colour 0
        {7, 12, 192, 0, 15, 21, 192, 22, 7, 9, 0}, // 24: rank 12, colour 0
        {7, 12, 192, 0, 15, 21, 192, 22, 7, 9, 0}, // 25: rank 12, colour 0
        {7, 12, 0, 0, 15, 21, 0, 22, 7, 9, 1}, // 26: rank 0, colour 1
        {7, 12, 16, 0, 15, 21, 16, 22, 7, 9, 1}, // 27: rank 1, colour 1
        {7, 12, 16, 0, 15, 21, 16, 22, 7, 9, 1}, // 28: rank 1, colour 1
        {7, 12, 32, 0, 15, 21, 32, 22, 7, 9, 1}, // 29: rank 2, colour 1
        {7, 12, 32, 0, 15, 21, 32, 22, 7, 9, 1}, // 30: rank 2, colour 1
        {7, 12, 48, 0, 15, 21, 48, 22, 7, 9, 1}, // 31: rank 3, colour 1
        {7, 12, 48, 0, 15, 21, 48, 22, 7, 9, 1}, // 32: rank 3, colour 1
        {7, 12, 64, 0, 15, 21, 64, 22, 7, 9, 1}, // 33: rank 4, colour 1
        {7, 12, 64, 0, 15, 21, 64, 22, 7, 9, 1}, // 34: rank 4, colour 1
        {7, 12, 80, 0, 15, 21, 80, 22, 7, 9, 1}, // 35: rank 5, colour 1
        {7, 12, 80, 0, 15, 21, 80, 22, 7, 9, 1}, // 36: rank 5, colour 1
        {7, 12, 96, 0, 15, 21, 96, 22, 7, 9, 1}, // 37: rank 6, colour 1
        {7, 12, 96, 0, 15, 21, 96, 22, 7, 9, 1}, // 38: rank 6, colour 1
        {7, 12, 112, 0, 15, 21, 112, 22, 7, 9, 1}, // 39: rank 7, colour 1
        {7, 12, 112, 0, 15, 21, 112, 22, 7, 9, 1}, // 40: rank 7, colour 1
        {7, 12, 128, 0, 15, 21, 128, 22, 7, 9, 1}, // 41: rank 8, colour 1
        {7, 12, 128, 0, 15, 21, 128, 22, 7, 9, 1}, // 42: rank 8, colour 1
        {7, 12, 144, 0, 15, 21, 144, 22, 7, 9, 1}, // 43: rank 9, colour 1
        {7, 12, 144, 0, 15, 21, 144, 22, 7, 9, 1}, // 44: rank 9, colour 1
        {7, 12, 160, 0, 15, 21, 160, 22, 7, 9, 1}, // 45: rank 10, colour 1
        {7, 12, 160, 0, 15, 21, 160, 22, 7, 9, 1}, // 46: rank 10, colour 1
        {7, 12, 176, 0, 15, 21, 176, 22, 7, 9, 1}, // 47: rank 11, colour 1
        {7, 12, 176, 0, 15, 21, 176, 22, 7, 9, 1}, // 48: rank 11, colour 1
        {7, 12, 192, 0, 15, 21, 192, 22, 7, 9, 1}, // 49: rank 12, colour 1
        {7, 12, 192, 0, 15, 21, 192, 22, 7, 9, 1}, // 50: rank 12, colour 1
        {7, 12, 0, 0, 15, 21, 0, 22, 7, 9, 2}, // 51: rank 0, colour 2
        {7, 12, 16, 0, 15, 21, 16, 22, 7, 9, 2}, // 52: rank 1, colour 2
        {7, 12, 16, 0, 15, 21, 16, 22, 7, 9, 2}, // 53: rank 1, colour 2
        {7, 12, 32, 0, 15, 21, 32, 22, 7, 9, 2}, // 54: rank 2, colour 2
        {7, 12, 32, 0, 15, 21, 32, 22, 7, 9, 2}, // 55: rank 2, colour 2
        {7, 12, 48, 0, 15, 21, 48, 22, 7, 9, 2}, // 56: rank 3, colour 2
        {7, 12, 48, 0, 15, 21, 48, 22, 7, 9, 2}, // 57: rank 3, colour 2
        {7, 12, 64, 0, 15, 21, 64, 22, 7, 9, 2}, // 58: rank 4, colour 2
        {7, 12, 64, 0, 15, 21, 64, 22, 7, 9, 2}, // 59: rank 4, colour 2
        {7, 12, 80, 0, 15, 21, 80, 22, 7, 9, 2}, // 60: rank 5, colour 2
        {7, 12, 80, 0, 15, 21, 80, 22, 7, 9, 2}, // 61: rank 5, colour 2
        {7, 12, 96, 0, 15, 21, 96, 22, 7, 9, 2}, // 62: rank 6, colour 2
        {7, 12, 96, 0, 15, 21, 96, 22, 7, 9, 2}, // 63: rank 6, colour 2
        {7, 12, 112, 0, 15, 21, 112, 22, 7, 9, 2}, // 64: rank 7, colour 2
        {7, 12, 112, 0, 15, 21, 112, 22, 7, 9, 2}, // 65: rank 7, colour 2
        {7, 12, 128, 0, 15, 21, 128, 22, 7, 9, 2}, // 66: rank 8, colour 2
        {7, 12, 128, 0, 15, 21, 128, 22, 7, 9, 2}, // 67: rank 8, colour 2
        {7, 12, 144, 0, 15, 21, 144, 22, 7, 9, 2}, // 68: rank 9, colour 2
        {7, 12, 144, 0, 15, 21, 144, 22, 7, 9, 2}, // 69: rank 9, colour 2
        {7, 12, 160, 0, 15, 21, 160, 22, 7, 9, 2}, // 70: rank 10, colour 2
        {7, 12, 160, 0, 15, 21, 160, 22, 7, 9, 2}, // 71: rank 10, colour 2
        {7, 12, 176, 0, 15, 21, 176, 22, 7, 9, 2}, // 72: rank 11, colour 2
        {7, 12, 176, 0, 15, 21, 176, 22, 7, 9, 2}, // 73: rank 11, colour 2
        {7, 12, 192, 0, 15, 21, 192, 22, 7, 9, 2}, // 74: rank 12, colour 2
        {7, 12, 192, 0, 15, 21, 192, 22, 7, 9, 2}, // 75: rank 12, colour 2
        {7, 12, 0, 0, 15, 21, 0, 22, 7, 9, 3}, // 76: rank 0, colour 3
        {7, 12, 16, 0, 15, 21, 16, 22, 7, 9, 3}, // 77: rank 1, colour 3
        {7, 12, 16, 0, 15, 21, 16, 22, 7, 9, 3}, // 78: rank 1, colour 3
        {7, 12, 32, 0, 15, 21, 32, 22, 7, 9, 3}, // 79: rank 2, colour 3
        {7, 12, 32, 0, 15, 21, 32, 22, 7, 9, 3}, // 80: rank 2, colour 3
        {7, 12, 48, 0, 15, 21, 48, 22, 7, 9, 3}, // 81: rank 3, colour 3
        {7, 12, 48, 0, 15, 21, 48, 22, 7, 9, 3}, // 82: rank 3, colour 3
        {7, 12, 64, 0, 15, 21, 64, 22, 7, 9, 3}, // 83: rank 4, colour 3
        {7, 12, 64, 0, 15, 21, 64, 22, 7, 9, 3}, // 84: rank 4, colour 3
        {7, 12, 80, 0, 15, 21, 80, 22, 7, 9, 3}, // 85: rank 5, colour 3
        {7, 12, 80, 0, 15, 21, 80, 22, 7, 9, 3}, // 86: rank 5, colour 3
        {7, 12, 96, 0, 15, 21, 96, 22, 7, 9, 3}, // 87: rank 6, colour 3
        {7, 12, 96, 0, 15, 21, 96, 22, 7, 9, 3}, // 88: rank 6, colour 3
        {7, 12, 112, 0, 15, 21, 112, 22, 7, 9, 3}, // 89: rank 7, colour 3
        {7, 12, 112, 0, 15, 21, 112, 22, 7, 9, 3}, // 90: rank 7, colour 3
        {7, 12, 128, 0, 15, 21, 128, 22, 7, 9, 3}, // 91: rank 8, colour 3
        {7, 12, 128, 0, 15, 21, 128, 22, 7, 9, 3}, // 92: rank 8, colour 3
        {7, 12, 144, 0, 15, 21, 144, 22, 7, 9, 3}, // 93: rank 9, colour 3
        {7, 12, 144, 0, 15, 21, 144, 22, 7, 9, 3}, // 94: rank 9, colour 3
        {7, 12, 160, 0, 15, 21, 160, 22, 7, 9, 3}, // 95: rank 10, colour 3
        {7, 12, 160, 0, 15, 21, 160, 22, 7, 9, 3}, // 96: rank 10, colour 3
        {7, 12, 176, 0, 15, 21, 176, 22, 7, 9, 3}, // 97: rank 11, colour 3
        {7, 12, 176, 0, 15, 21, 176, 22, 7, 9, 3}, // 98: rank 11, colour 3
        {7, 12, 192, 0, 15, 21, 192, 22, 7, 9, 3}, // 99: rank 12, colour 3
        {7, 12, 192, 0, 15, 21, 192, 22, 7, 9, 3}, // 100: rank 12, colour 3
        {7, 12, 208, 0, 15, 21, 208, 22, 7, 9, 4}, // 101: rank 13, colour 4
        {7, 12, 208, 0, 15, 21, 208, 22, 7, 9, 4}, // 102: rank 13, colour 4
        {7, 12, 208, 0, 15, 21, 208, 22, 7, 9, 4}, // 103: rank 13, colour 4
        {7, 12, 208, 0, 15, 21, 208, 22, 7, 9, 4}, // 104: rank 13, colour 4
        {7, 12, 224, 0, 15, 21, 224, 22, 7, 9, 4}, // 105: rank 14, colour 4
        {7, 12, 224, 0, 15, 21, 224, 22, 7, 9, 4}, // 106: rank 14, colour 4
        {7, 12, 224, 0, 15, 21, 224, 22, 7, 9, 4}, // 107: rank 14, colour 4
        {7, 12, 224, 0, 15, 21, 224, 22, 7, 9, 4}, // 108: rank 14, colour 4
        {7, 12, 208, 0, 15, 21, 208, 22, 7, 9, 0}, // 109: rank 13, colour 0
        {7, 12, 208, 0, 15, 21, 208, 22, 7, 9, 1}, // 110: rank 13, colour 1
        {7, 12, 208, 0, 15, 21, 208, 22, 7, 9, 2}, // 111: rank 13, colour 2
        {7, 12, 208, 0, 15, 21, 208, 22, 7, 9, 3}, // 112: rank 13, colour 3
        {7, 12, 224, 0, 15, 21, 224, 22, 7, 9, 0}, // 113: rank 14, colour 0
        {7, 12, 224, 0, 15, 21, 224, 22, 7, 9, 1}, // 114: rank 14, colour 1
        {7, 12, 224, 0, 15, 21, 224, 22, 7, 9, 2}, // 115: rank 14, colour 2
        {7, 12, 224, 0, 15, 21, 224, 22, 7, 9, 3}, // 116: rank 14, colour 3
    };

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
