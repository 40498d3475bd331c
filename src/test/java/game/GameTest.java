/*
 * End-to-end tests of the table: playing and drawing a card, choosing a wild colour, the one-card
 * call, the star menu, hand-over and game-over scoring, save and resume, hot-seat passing, and
 * sounds with vibration. Each test starts a phone, usually starts a game with newGame and sets
 * hands, scores or the turn directly. It then presses keys and waits on named engine fields.
 * matching and winHand build a known playable card and a won hand, and waitOverlay waits until a
 * dialog is up and the engine is idling on it.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Jobs 15-20 and 22 of shared/JOBS.md: the table and its engine, driven through the phone's keys. */
public class GameTest extends PhoneTest {

    /** Waits for an overlay, then for the engine to wait on the player's answer to it. */
    private void waitOverlay(String flag) throws Exception {
        phone.waitUntil(flag, true);
        // frameDelay above 1000 is taken as the sign that the engine has stopped animating and is
        // waiting on a key.
        waitFor(() -> phone.getInt("frameDelay") > 1000, 5000);
    }

    /** A number card of the top colour that is not of the top rank. */
    private int matching() throws Exception {
        // Rank 5, or 6 when the top rank is 5, so the card matches the top card by colour only.
        int rank = phone.getInt("aiTopRank");
        return card(phone.getInt("aiTopColor"), rank == 5 ? 6 : 5);
    }

    @Test
    public void job15PlayAHand() throws Exception {
        phone = Phone.guestAtMainMenu();
        phone.newGame();
        // Every seat starts with seven cards.
        for (int p = 0; p < 4; p++) assertEquals(7, phone.count(phone.ai(p)));
        int match = matching();
        // The next colour with rank 7 or 8, so this card matches the top card in neither colour
        // nor rank.
        int other = card((phone.getInt("aiTopColor") + 1) % 4, phone.getInt("aiTopRank") == 7 ? 8 : 7);
        phone.setHand(0, match, 105, other);
        phone.set("aiTurn", 0);
        phone.waitTurn(0);
        phone.pick(match);
        assertEquals(1, phone.getInt("cardPlayable"));
        phone.key(OK);
        phone.waitUntil("discardId", match);
        assertEquals(2, phone.count(phone.table(0)));

        // The computer players take their turns until it comes back to the human.
        phone.waitTurn(0);
        // Either more than two cards were discarded or seat 1's count moved from 7, which shows
        // the computer seats played.
        assertTrue(phone.getInt("discardCount") > 2 || phone.count(phone.ai(1)) != 7);

        int hand = phone.count(phone.table(0));
        int drawn = matching();
        ((byte[]) phone.get("deck"))[phone.getInt("deckPos")] = (byte) drawn;
        // The left soft key shows label 8 before drawing and 10 once a card is drawn. The second
        // BACK ends the turn without playing.
        assertEquals(8, phone.getInt("leftSoftKey"));
        phone.key(BACK);
        phone.waitUntil("leftSoftKey", 10);
        assertEquals(hand + 1, phone.count(phone.table(0)));
        phone.pick(105);
        // After a draw the wild 105 is refused while the drawn card is allowed, so only the drawn
        // card may be played that turn.
        assertEquals(0, phone.getInt("cardPlayable"));
        phone.pick(drawn);
        assertEquals(1, phone.getInt("cardPlayable"));
        phone.key(BACK);
        waitFor(() -> phone.getInt("aiTurn") != 0, 5000);

        phone.waitTurn(0);
        phone.pick(105);
        phone.key(OK);
        assertEquals(Boolean.TRUE, phone.get("wildPrompt"));
        // RIGHT chooses colour 1 in the wild prompt, so the discard becomes 113 + 1 = 114 and
        // aiTopColor becomes 1.
        phone.key(RIGHT);
        phone.waitUntil("discardId", 114);
        assertEquals(1, phone.getInt("aiTopColor"));
    }

    @Test
    public void job16LastButOneCardCall() throws Exception {
        phone = Phone.guestAtMainMenu();
        phone.set("humanPlayers", new boolean[] {true, true, true, true});
        phone.newGame();
        int color = phone.getInt("aiTopColor");
        phone.setHand(0, card(color, 5), card(color, 6));
        phone.setHand(1, card(color, 7), card(color, 8));
        phone.set("aiTurn", 0);
        phone.waitTurn(0);
        // Pressing '1' before playing the second-last card makes the one-card call. The banner
        // type becomes 3, unoFlag is set and the seat cannot be caught.
        phone.key('1');
        phone.pick(card(color, 5));
        phone.key(OK);
        phone.waitUntil("bannerType", 3);
        assertEquals(1, phone.getInt("unoFlag"));
        assertEquals(Boolean.FALSE, phone.get("unoCatchable"));

        phone.waitTurn(1);
        phone.pick(card(color, 7));
        phone.key(OK);
        // Seat 1 plays down to one card without calling, so unoFlag stays 0 and it becomes
        // catchable.
        phone.waitUntil("unoCatchable", true);
        assertEquals(0, phone.getInt("unoFlag"));
        phone.waitTurn(2);
        phone.key('1');
        // When seat 2 presses '1', seat 1 is caught and takes two cards on its one, making 3, and
        // the violation dialog shows.
        waitFor(() -> phone.count(phone.ai(1)) == 3, 10000);
        assertEquals(Boolean.TRUE, phone.get("showUnoViolation"));
    }

    @Test
    public void job17StarMenu() throws Exception {
        phone = Phone.guestAtMainMenu();
        // Two OKs start a game from the main menu, and STAR opens the star menu over the table.
        phone.keys(OK, OK, STAR);
        assertEquals(Boolean.TRUE, phone.get("showStarOptions"));
        String[][] rows = (String[][]) phone.get(phone.get("menu"), "items");
        assertEquals("Sound OFF", rows[0][0]);
        assertEquals("Leave Table", rows[3][0]);
        // Row 1 RIGHT sets animationMode to 1. Row 2 OK opens the controls and OK closes them. Row
        // 3, Leave Table, returns to the main menu, state 5.
        phone.keys(DOWN, RIGHT);
        assertEquals(1, phone.getInt("animationMode"));
        phone.keys(DOWN, OK);
        assertEquals(Boolean.TRUE, phone.get("showControls"));
        phone.keys(OK);
        assertEquals(Boolean.FALSE, phone.get("showControls"));
        phone.keys(DOWN, OK);
        assertEquals(5, phone.state());
    }

    /** Deals the human one matching card and the computers 169 points, and plays it: HAND OVER. */
    private void winHand() throws Exception {
        // The computers hold 50+50 for the two wilds, 20+9 for a skip and a 9, and 0+20+20 for a
        // 0, a reverse and a draw two. That makes 100+29+40 = 169 points, which the human wins by
        // playing its only card with OK.
        phone.setHand(0, matching());
        phone.setHand(1, 105, 101);
        phone.setHand(2, card(0, 10), card(0, 9));
        phone.setHand(3, card(1, 0), card(1, 11), card(1, 12));
        phone.set("aiTurn", 0);
        phone.waitTurn(0);
        phone.key(OK);
        waitOverlay("showHandOver");
    }

    @Test
    public void job18HandOverAndGameOver() throws Exception {
        phone = Phone.guestAtMainMenu();
        // This walk through the game menu sets the target score to 100, so the 169 points of one
        // hand also end the game.
        phone.keys(OK, UP, OK, LEFT, LEFT, OK, BACK);
        assertEquals(100, phone.getInt("targetScore"));
        phone.newGame();
        winHand();
        // The winner's score, rounds and stats all grow by the 169 points from the other hands.
        assertEquals(169, phone.getInt("roundPoints"));
        assertEquals(169, phone.get(phone.table(0), "score"));
        assertEquals(1, phone.getInt("roundsPlayed"));
        assertEquals(1, phone.getInt("roundsWon"));
        assertEquals(169, phone.getInt("totalScore"));
        phone.key(OK);
        waitOverlay("showGameOver");
        assertEquals(0, phone.getInt("gameWinner"));
        assertEquals(169, phone.getInt("winnerScore"));
        assertEquals(1, phone.getInt("gamesPlayed"));
        assertEquals(1, phone.getInt("gamesWon"));

        phone.key(OK);
        // OK after game over starts a new game: once aiStage is 3 and seat 0 holds seven cards
        // again, the scores are back to 0.
        waitFor(() -> phone.getInt("aiStage") == 3 && phone.count(phone.ai(0)) == 7, 10000);
        assertEquals(0, phone.get(phone.ai(0), "score"));
        winHand();
        phone.key(OK);
        waitOverlay("showGameOver");
        // BACK from the second game over goes to the main menu, and gamesPlayed counts both games.
        phone.key(BACK);
        assertEquals(5, phone.state());
        assertEquals(2, phone.getInt("gamesPlayed"));
    }

    @Test
    public void job19SaveAndResume() throws Exception {
        phone = Phone.profileAtMainMenu();
        phone.newGame();
        phone.set("aiTurn", 0);
        Object second = phone.ai(1);
        // Seat 1's score is set to 40 so the check after restart shows the score was saved with
        // the hands.
        second.getClass().getField("score").set(second, 40);
        phone.waitTurn(0);
        byte[][] hands = new byte[4][];
        for (int p = 0; p < 4; p++) hands[p] = phone.cards(phone.ai(p));
        // The deck is cloned because the live array is read again after restart.
        byte[] deck = ((byte[]) phone.get("deck")).clone();
        int deckPos = phone.getInt("deckPos"), discard = phone.getInt("discardId");

        phone = phone.restart();
        phone.waitState(5, 10000);
        phone.keys(OK);
        // Resume Game, row 1 of the game menu, is enabled after restart, and DOWN, OK picks it.
        assertTrue(((boolean[]) phone.get(phone.get("menu"), "rowEnabled"))[1]);
        phone.keys(DOWN, OK);
        phone.waitTurn(0);
        for (int p = 0; p < 4; p++) assertArrayEquals(hands[p], phone.cards(phone.ai(p)));
        assertArrayEquals(deck, (byte[]) phone.get("deck"));
        assertEquals(deckPos, phone.getInt("deckPos"));
        assertEquals(discard, phone.getInt("discardId"));
        assertEquals(40, phone.get(phone.table(1), "score"));
        // The human's shown hand is compared as a sorted multiset, because the table keeps it in
        // display order rather than the stored order.
        byte[] shown = phone.cards(phone.table(0));
        Arrays.sort(shown);
        Arrays.sort(hands[0]);
        assertArrayEquals(hands[0], shown);
    }

    @Test
    public void job20HotSeat() throws Exception {
        phone = Phone.guestAtMainMenu();
        // These keys make seat 1 human from the choose-players screen; the next keys start a game.
        phone.keys(OK, DOWN, OK, '1', RIGHT, OK);
        assertTrue(((boolean[]) phone.get("humanPlayers"))[1]);
        phone.keys(BACK, UP, OK);
        waitFor(() -> phone.getInt("aiStage") == 3, 10000);
        phone.set("aiTurn", 1);
        // When the turn reaches the second human, the pass-device prompt appears and the table
        // shows that seat's hand, not seat 0's.
        phone.waitUntil("passDevicePrompt", true);
        assertEquals(1, phone.getInt("humanIndex"));
        byte[] hand = phone.cards(phone.ai(1));
        byte[] shown = phone.cards(phone.table(1));
        Arrays.sort(hand);
        Arrays.sort(shown);
        assertArrayEquals(hand, shown);
        // '5' dismisses the pass-device prompt.
        phone.key('5');
        assertEquals(Boolean.FALSE, phone.get("passDevicePrompt"));
    }

    @Test
    public void job22SoundsAndVibration() throws Exception {
        phone = Phone.guestAtMainMenu();
        // Three RIGHTs in settings raise the sound, and the level 60 checked later is 3 steps of
        // 20.
        phone.keys(DOWN, DOWN, OK, RIGHT, RIGHT, RIGHT);
        // Clears the printed output so the check below sees only what DOWN, RIGHT, OK prints.
        Phone.printed();
        phone.keys(DOWN, RIGHT, OK);
        assertTrue(Phone.printed().contains("vibrate: 500 ms"));
        phone.keys(UP, UP);
        phone.newGame();
        phone.set("aiTurn", 0);
        phone.waitTurn(0);
        // The short sleep lets the turn's sound and vibration reach the printed output.
        Thread.sleep(200);
        String printed = Phone.printed();
        assertTrue(printed, printed.contains("sound: audio/amr, 6 bytes, level 60"));
        assertTrue(printed, printed.contains("vibrate: 500 ms"));
    }
}
