/*
 * Tests that check the card rules by driving a running game and reading engine fields by name.
 * They cover which cards the human may play, the two sort orders of the hand, what skip, reverse,
 * draw two and wild draw four do to the next seat, that refilling an empty draw pile neither loses
 * nor doubles a card, and that a new sound starts at once at the current level. Each test starts
 * its own phone at the main menu and starts a game. It then overwrites hands with setHand and sets
 * aiTurn so the turn lands on a known seat before any key is pressed.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;


import org.junit.Test;

/** The rules the table and its engine rest on: playable cards, sorting, action cards, the reshuffle, sounds. */
public class GameRulesTest extends PhoneTest {

    /**
     * Selects the card and returns the engine's cardPlayable flag, which the assertions read as 1
     * for playable and 0 for refused.
     */
    private int playable(int card) throws Exception {
        phone.pick(card);
        return phone.getInt("cardPlayable");
    }

    /**
     * Checks that neighbouring cards in the human's shown hand never fall in a two-part key:
     * rank*256+colour when byRank, else colour*256+rank. Colour is at most 4 and rank at most 14,
     * so the lower part never reaches 256; for example rank 3 colour 4 gives 772, below rank 4
     * colour 0 at 1024. Equal keys pass, so the two copies of a rank may sit side by side.
     */
    private void assertSorted(boolean byRank) throws Exception {
        byte[] rank = (byte[]) phone.get("unnamed.CardData", "cardRank");
        byte[] color = (byte[]) phone.get("unnamed.CardData", "cardColor");
        byte[] hand = phone.cards(phone.table(0));
        for (int i = 1; i < hand.length; i++) {
            int a = hand[i - 1], b = hand[i];
            int keyA = byRank ? rank[a] * 256 + color[a] : color[a] * 256 + rank[a];
            int keyB = byRank ? rank[b] * 256 + color[b] : color[b] * 256 + rank[b];
            assertTrue(keyA <= keyB);
        }
    }

    @Test
    public void theHumansHandPlaysOnRankOrColourAndSortsByEither() throws Exception {
        phone = Phone.guestAtMainMenu();
        phone.newGame();
        int color = phone.getInt("aiTopColor"), rank = phone.getInt("aiTopRank");
        // sameRank changes only the colour, and sameColor takes rank 5 or 6 so it never shares the
        // top rank. neither moves the colour by 2 and takes rank 7 or 8, so it matches in neither.
        // For example, top colour 3 and rank 5 give sameRank 0/5, sameColor 3/6 and neither 1/7.
        int sameRank = card((color + 1) % 4, rank);
        int sameColor = card(color, rank == 5 ? 6 : 5);
        int neither = card((color + 2) % 4, rank == 7 ? 8 : 7);
        // The dealt order is sorted neither way, because the wild 105 (colour 4, rank 14) comes
        // first, so both sort checks below have work to do.
        phone.setHand(0, 105, sameRank, neither, card(3, 12), 101, sameColor, card(0, 0));
        phone.set("aiTurn", 0);
        phone.waitTurn(0);
        assertSorted(false);
        // The '0' key switches the shown hand from colour order to rank order.
        phone.key('0');
        assertSorted(true);

        assertEquals(1, playable(sameRank));
        assertEquals(1, playable(sameColor));
        assertEquals(0, playable(neither));
        assertEquals(1, playable(105));
        // Wild draw four only without a card of the top colour.
        assertEquals(0, playable(101));
        // The hand is rewritten in place to three cards with none of the top colour: sameRank has
        // another colour and neither has colour+2. Setting cardCount to 3 makes that the whole
        // hand, and wild draw four then becomes playable.
        Object hand = phone.table(0);
        byte[] cards = (byte[]) phone.get(hand, "cards");
        cards[0] = (byte) sameRank;
        cards[1] = (byte) neither;
        cards[2] = 101;
        hand.getClass().getField("cardCount").set(hand, 3);
        assertEquals(1, playable(101));
    }

    @Test
    public void actionCardsActOnTheNextSeat() throws Exception {
        phone = Phone.guestAtMainMenu();
        // All four seats are human, so every action card is played from the keys.
        phone.set("humanPlayers", new boolean[] {true, true, true, true});
        phone.newGame();
        int c = phone.getInt("aiTopColor");
        int skip = card(c, 10), reverse = card(c, 11), drawTwo = card(c, 12);
        phone.setHand(0, skip, card(c, 1));
        phone.setHand(1, drawTwo, card(c, 2));
        phone.setHand(2, reverse, card(c, 3));
        phone.setHand(3, 101, card((c + 1) % 4, 4));
        phone.set("aiTurn", 0);

        phone.waitTurn(0);
        phone.pick(skip);
        phone.key(OK);
        // Skip from seat 0 passes over seat 1, which keeps its two cards, and play goes on to seat
        // 2.
        phone.waitTurn(2);
        assertEquals(2, phone.count(phone.ai(1)));

        phone.pick(reverse);
        phone.key(OK);
        // Reverse from seat 2 turns play back to seat 1, and aiDirection reads 1 after one
        // reversal.
        phone.waitTurn(1);
        assertEquals(1, phone.getInt("aiDirection"));

        phone.pick(drawTwo);
        phone.key(OK);
        // Going backwards, the draw two from seat 1 hits seat 0. Seat 0 takes two cards on top of
        // its one left, making 3, and loses its turn, so seat 3 plays next.
        phone.waitTurn(3);
        assertEquals(3, phone.count(phone.ai(0)));

        phone.pick(101);
        phone.key(OK);
        // UP chooses colour 0 in the wild prompt. Seat 2 then takes four cards on its one, making
        // 5, and is skipped back to seat 1. The discard becomes 109 + 0.
        phone.key(UP);
        phone.waitTurn(1);
        assertEquals(5, phone.count(phone.ai(2)));
        assertEquals(109, phone.getInt("discardId"));
        assertEquals(0, phone.getInt("aiTopColor"));
    }

    @Test
    public void anEmptyDrawPileIsReshuffledWithNoCardLostOrDoubled() throws Exception {
        phone = Phone.guestAtMainMenu();
        phone.newGame();
        phone.set("aiTurn", 0);
        phone.waitTurn(0);
        // With deckPos at 108 the pile from deckPos to 107 is empty, so the draw that BACK causes
        // must reshuffle before seat 0 can reach 8 cards.
        phone.set("deckPos", 108);
        phone.key(BACK);
        waitFor(() -> phone.count(phone.ai(0)) == 8, 5000);
        // Tallies every id from 1 to 108 across the rest of the deck, the four hands and the top
        // discard, and each must appear exactly once. A played wild of 109-116 counts as its
        // source card by subtracting 8: 109-112 become 101-104 and 113-116 become 105-108.
        int[] seen = new int[109];
        byte[] deck = (byte[]) phone.get("deck");
        for (int i = phone.getInt("deckPos"); i < 108; i++) seen[deck[i]]++;
        for (int p = 0; p < 4; p++) for (byte card : phone.cards(phone.ai(p))) seen[card]++;
        int top = phone.getInt("discardId");
        seen[top > 108 ? top - 8 : top]++;
        for (int card = 1; card <= 108; card++) assertEquals("card " + card, 1, seen[card]);
    }

    @Test
    public void aSoundAskedForWhileAnotherPlaysStartsAtOnceAtItsLevel() throws Exception {
        phone = Phone.guestAtMainMenu();
        // soundPlayer is a private field of BaseCanvas, so it is reached by reflection and its
        // playSound(int, int) is called directly.
        java.lang.reflect.Field field = phone.midlet.getClass().getClassLoader().loadClass("unnamed.BaseCanvas").getDeclaredField("soundPlayer");
        field.setAccessible(true);
        Object audio = field.get(phone.screen);
        java.lang.reflect.Method play = audio.getClass().getMethod("playSound", int.class, int.class);
        phone.setStatic("unnamed.BaseCanvas", "soundLevel", 2);
        // The output printed so far is read and thrown away, so the final check sees only the two
        // sounds below.
        Phone.printed();
        assertEquals(true, play.invoke(audio, 2, 1));
        phone.setStatic("unnamed.BaseCanvas", "soundLevel", 4);
        assertEquals(true, play.invoke(audio, 3, 1));
        // The printed level is soundLevel times 20: level 2 gives 40 and level 4 gives 80. The
        // second sound is printed at its own level even though it was asked for right after the
        // first.
        assertEquals("sound: audio/amr, 6 bytes, level 40\nsound: audio/amr, 6 bytes, level 80\n", Phone.printed());
    }
}
