/*
 * Tests for the menu screens, each driven by the MIDlet's keys: startup and loading, the first-run
 * sound question, login, profile creation, the play-as modes, the main menu and exit, stats and
 * reset, settings saved or dropped, avatars, help, about, the game menu, choosing players, win
 * points, and pause during loading. Screens are named by state numbers read from the running game.
 * Several tests restart the phone to show what was stored.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 1-14 and 21 of shared/JOBS.md, each driven through the MIDlet's own keys. */
public class MenusTest extends PhoneTest {

    /**
     * Row labels of the current menu, as items[row][choice].
     */
    private String[][] rows() throws Exception {
        return (String[][]) phone.get(phone.get("menu"), "items");
    }

    private int selected() throws Exception {
        return (Integer) phone.get(phone.get("menu"), "selectedIndex");
    }

    private int soundLevel() throws Exception {
        // soundLevel is a static field of BaseCanvas.
        return (Integer) phone.get("unnamed.BaseCanvas", "soundLevel");
    }

    @Test
    public void job01Start() throws Exception {
        long started = System.currentTimeMillis();
        phone = Phone.start();
        // States seen in these tests: 0 loading, 1 sound question, 2 login, 3 profile entry, 5
        // main menu, 7 help, 8 stats, 9 settings, 10 about, 11 help topic, 12 table, 13 choose
        // players, 14 seat edit, 15 game menu, 16 win points and 23 avatar choice.
        assertEquals(0, phone.state());
        phone.waitState(1, 10000);
        // Reaching the sound question takes at least three seconds, with all 27 load steps done.
        assertTrue(System.currentTimeMillis() - started >= 3000);
        assertEquals(27, phone.getInt("loadSteps"));
        assertEquals(27, ((Number) phone.get("unnamed.GameScreen", "loadProgress")).intValue());
        assertNotNull(phone.get("defaultAvatar"));
        assertEquals(10, ((Number) phone.get(((Object[]) phone.get("fonts"))[0], "lineHeight")).intValue());
    }

    @Test
    public void job02FirstRunSoundQuestion() throws Exception {
        phone = Phone.start();
        phone.waitState(1, 10000);
        // OK answers the question with level 1, and the answer is stored, so a restart goes
        // straight to login at level 1. On a fresh start, BACK answers with level 0.
        phone.keys(OK);
        assertEquals(2, phone.state());
        assertEquals(1, soundLevel());
        phone = phone.restart();
        phone.waitState(2, 10000);
        assertEquals(1, soundLevel());

        phone.stop();
        phone = Phone.start();
        phone.waitState(1, 10000);
        phone.keys(BACK);
        assertEquals(2, phone.state());
        assertEquals(0, soundLevel());
    }

    @Test
    public void job03Login() throws Exception {
        phone = Phone.start();
        phone.waitState(1, 10000);
        phone.keys(BACK);
        assertEquals("Enter ID", rows()[0][0]);
        assertEquals("Play As Guest", rows()[1][0]);
        phone.createProfile("Maxine");
        // "Ask each time" brings the login back with the profile's name.
        phone.set("playerMode", 2);
        phone.keys(DOWN, DOWN, OK);
        phone = phone.restart();
        phone.waitState(2, 10000);
        assertEquals("Play As Maxine", rows()[0][0]);
        assertEquals("Play As Guest", rows()[1][0]);
        phone.keys(BACK);
        // BACK on the login screen ends the MIDlet.
        assertTrue(phone.ended());
    }

    @Test
    public void job04CreateProfile() throws Exception {
        phone = Phone.start();
        phone.waitState(1, 10000);
        phone.keys(BACK, OK);
        assertEquals(3, phone.state());
        phone.type("Max");
        // "Max" gets an ERROR! dialog, which closes by itself within 2.3 seconds; after "ine" is
        // added the name is accepted.
        phone.keys(OK);
        assertTrue((Boolean) phone.get("dialogShown"));
        assertEquals("ERROR!", phone.get("dialogTitle"));
        Thread.sleep(2300);
        assertFalse((Boolean) phone.get("dialogShown"));
        phone.type("ine");
        // On the avatar row, RIGHT reaches index 0 and LEFT wraps back to 12, which is the avatar
        // stored.
        phone.keys(DOWN, RIGHT, RIGHT);
        assertEquals(0, ((Number) phone.get("avatarIndex")).intValue());
        phone.keys(LEFT, OK);
        assertEquals(4, phone.state());
        assertEquals("Maxine", ((String[]) phone.get("playerNames"))[0]);
        assertEquals(12, ((byte[]) phone.get("avatarIds"))[0]);
    }

    @Test
    public void job05AlwaysPlayAs() throws Exception {
        phone = Phone.profileAtMainMenu();
        // playerMode 1 always plays as the profile, so a restart goes straight to the main menu
        // and not as a guest.
        assertEquals(1, phone.getInt("playerMode"));
        phone = phone.restart();
        phone.waitState(5, 10000);
        assertEquals(Boolean.FALSE, phone.get("isGuest"));

        phone.stop();
        phone = Phone.start();
        phone.waitState(1, 10000);
        phone.keys(BACK, OK);
        phone.type("Maxine");
        // BACK on the question after a new profile sets playerMode 2, and a restart then brings
        // back the login.
        phone.keys(OK, BACK);
        assertEquals(5, phone.state());
        assertEquals(2, phone.getInt("playerMode"));
        phone = phone.restart();
        phone.waitState(2, 10000);
    }

    @Test
    public void job06MainMenu() throws Exception {
        phone = Phone.guestAtMainMenu();
        String[][] rows = rows();
        assertEquals(6, rows.length);
        assertEquals("My Stats", rows[1][0]);
        assertEquals("Exit", rows[5][0]);
        // UP from row 0 wraps to Exit. BACK closes the EXIT GAME dialog, BACK on the main menu
        // opens it again, and OK ends the MIDlet.
        phone.keys(UP, OK);
        assertEquals("EXIT GAME", phone.get("dialogTitle"));
        phone.keys(BACK);
        assertFalse((Boolean) phone.get("dialogShown"));
        assertEquals(5, phone.state());
        phone.keys(BACK);
        assertTrue((Boolean) phone.get("dialogShown"));
        phone.keys(OK);
        assertTrue(phone.ended());
    }

    @Test
    public void job07MyStats() throws Exception {
        phone = Phone.profileAtMainMenu();
        phone.set("gamesPlayed", 4);
        phone.set("gamesWon", 2);
        phone.set("totalScore", 310);
        phone.keys(DOWN, OK);
        assertEquals(8, phone.state());
        assertEquals(4, phone.getInt("gamesPlayed"));
        phone.keys(OK);
        assertEquals("RESET SCORES", phone.get("dialogTitle"));
        // Confirming RESET SCORES zeros all three stats and saves the zeros. The 7 set afterwards
        // is not saved, so a restart shows 0.
        phone.keys(OK);
        assertEquals(0, phone.getInt("gamesPlayed") + phone.getInt("gamesWon") + phone.getInt("totalScore"));
        phone.set("gamesWon", 7);
        phone = phone.restart();
        phone.waitState(5, 10000);
        assertEquals(0, phone.getInt("gamesWon"));

        phone.stop();
        phone = Phone.guestAtMainMenu();
        phone.set("totalScore", 90);
        // As a guest, opening My Stats shows a total score of 0.
        phone.keys(DOWN, OK);
        assertEquals(0, phone.getInt("totalScore"));
    }

    @Test
    public void job08Settings() throws Exception {
        phone = Phone.profileAtMainMenu();
        phone.keys(DOWN, DOWN, OK);
        assertEquals(9, phone.state());
        String[][] rows = rows();
        assertEquals("Sound OFF", rows[0][0]);
        assertEquals("Vibrate ON", rows[1][1]);
        assertEquals("Animation ON", rows[2][1]);
        assertEquals("Ask Each Time", rows[3][2]);
        assertEquals("Change Avatar", rows[4][0]);
        // RIGHT twice makes sound level 2, then row 2 RIGHT changes the animation, and OK saves
        // both to survive a restart.
        phone.keys(RIGHT, RIGHT);
        assertEquals(2, soundLevel());
        phone.keys(DOWN, DOWN, RIGHT, OK);
        assertEquals(5, phone.state());
        phone = phone.restart();
        phone.waitState(5, 10000);
        assertEquals(2, soundLevel());
        assertEquals(1, phone.getInt("animationMode"));

        // Changes made after this point are dropped by BACK, which restores level 2, vibration off
        // and the saved animation mode.
        phone.keys(DOWN, DOWN, OK, RIGHT, DOWN, LEFT);
        assertEquals(3, soundLevel());
        assertEquals(Boolean.TRUE, phone.get("vibrationEnabled"));
        phone.keys(BACK);
        assertEquals(5, phone.state());
        assertEquals(2, soundLevel());
        assertEquals(Boolean.FALSE, phone.get("vibrationEnabled"));
        assertEquals(1, phone.getInt("animationMode"));
    }

    @Test
    public void job09ChangeAvatar() throws Exception {
        phone = Phone.profileAtMainMenu();
        // UP wraps to Change Avatar, row 4. The avatar chosen there is saved when OK returns to
        // settings.
        phone.keys(DOWN, DOWN, OK, UP, OK);
        assertEquals(23, phone.state());
        phone.keys(RIGHT, RIGHT, RIGHT, OK);
        assertEquals(9, phone.state());
        phone = phone.restart();
        phone.waitState(5, 10000);
        assertEquals(1, ((byte[]) phone.get("avatarIds"))[0]);
    }

    @Test
    public void job10Help() throws Exception {
        phone = Phone.guestAtMainMenu();
        phone.keys(DOWN, DOWN, DOWN, OK);
        assertEquals(7, phone.state());
        assertEquals(4, rows().length);
        for (int topic = 0; topic < 4; topic++) {
            phone.keys(OK);
            assertEquals(11, phone.state());
            assertEquals(topic, phone.getInt("selectedIndex"));
            Object text = phone.get("gamePanel");
            if (topic == 0) {
                // In the first topic DOWN twice scrolls two lines and UP scrolls back one.
                phone.keys(DOWN, DOWN);
                assertEquals(2, phone.get(text, "scrollOffset"));
                phone.keys(UP);
                assertEquals(1, phone.get(text, "scrollOffset"));
            }
            // BACK returns to the topic list and DOWN moves on to the next topic.
            phone.keys(BACK, DOWN);
            assertEquals(7, phone.state());
        }
        phone.keys(BACK);
        assertEquals(5, phone.state());
    }

    @Test
    public void job11About() throws Exception {
        phone = Phone.guestAtMainMenu();
        // UP twice from row 0 of the six rows lands on row 4, About.
        phone.keys(UP, UP, OK);
        assertEquals(10, phone.state());
        phone.keys(BACK);
        assertEquals(5, phone.state());
    }

    @Test
    public void job12GameMenu() throws Exception {
        phone = Phone.guestAtMainMenu();
        phone.keys(OK);
        assertEquals(15, phone.state());
        assertEquals("Resume Game", rows()[1][0]);
        assertFalse(((boolean[]) phone.get(phone.get("menu"), "rowEnabled"))[1]);
        // Resume Game is disabled, so DOWN skips from row 0 to row 2.
        phone.keys(DOWN);
        assertEquals(2, selected());
        phone.keys(OK);
        assertEquals(13, phone.state());
        phone.keys(BACK, DOWN, OK);
        assertEquals(16, phone.state());
        // From Win Points, UP twice skips the disabled row back to row 0, which opens the table.
        phone.keys(BACK, UP, UP, OK);
        assertEquals(12, phone.state());
    }

    @Test
    public void job13ChoosePlayers() throws Exception {
        phone = Phone.guestAtMainMenu();
        phone.keys(OK, DOWN, OK);
        assertEquals(13, phone.state());
        // The '2' key opens the edit screen for seat 2 directly.
        phone.keys('2');
        assertEquals(14, phone.state());
        assertEquals(2, ((Number) phone.get("editSlot")).intValue());
        // RIGHT makes the seat human, DOWN moves to the name, and four LEFTs clear it before Sam
        // is typed. DOWN, RIGHT then sets avatar 3, and OK saves the seat.
        phone.keys(RIGHT, DOWN);
        for (int i = 0; i < 4; i++) phone.keys(LEFT);
        phone.type("Sam");
        phone.keys(DOWN, RIGHT, OK);
        assertEquals(13, phone.state());
        assertEquals("Sam", ((String[]) phone.get("playerNames"))[2]);
        assertTrue(((boolean[]) phone.get("humanPlayers"))[2]);
        assertEquals(3, ((byte[]) phone.get("avatarIds"))[2]);
    }

    @Test
    public void job14SelectWinPoints() throws Exception {
        phone = Phone.profileAtMainMenu();
        phone.keys(OK, UP, OK);
        assertEquals(16, phone.state());
        assertEquals(500, phone.getInt("targetScore"));
        // Five RIGHTs raise the target from 500 to 5000, and OK keeps it.
        phone.keys(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(5000, phone.getInt("targetScore"));
        phone.keys(OK);
        assertEquals(15, phone.state());
        phone.keys(OK);
        // Seven LEFTs end at 100, and BACK drops that change, restoring the saved 5000.
        for (int i = 0; i < 7; i++) phone.keys(LEFT);
        assertEquals(100, phone.getInt("targetScore"));
        phone.keys(BACK);
        assertEquals(5000, phone.getInt("targetScore"));
        phone = phone.restart();
        phone.waitState(5, 10000);
        assertEquals(5000, phone.getInt("targetScore"));
    }

    @Test
    public void job21PauseAndResume() throws Exception {
        phone = Phone.start();
        // Pausing during loading holds state 0 for four seconds, and after startApp loading
        // reaches the sound question within four more.
        org.microemu.MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        Thread.sleep(4000);
        assertEquals(0, phone.state());
        org.microemu.MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        phone.waitState(1, 4000);
        // No timer runs on the sound question, so the timer loop waits.
        Thread loop = (Thread) phone.get("loopThread");
        waitFor(() -> loop.getState() == Thread.State.WAITING, 2000);
    }
}
