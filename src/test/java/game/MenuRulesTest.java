/*
 * Tests that check rules under the menu screens. They cover multi-tap letter entry, the
 * twelve-character profile name limit, refusing an empty seat name, option cycling that skips
 * disabled choices, and how many lines the text box breaks a string into. The tests read the name
 * input's text, the menu's indices and screen state numbers.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

/** The rules the menu jobs rest on: multi-tap entry, list moving, line breaking, name lengths. */
public class MenuRulesTest extends PhoneTest {

    /**
     * The text now in the name input.
     */
    private String typed() throws Exception {
        return (String) phone.get(phone.get("nameInput"), "text");
    }

    @Test
    public void multiTapCyclesLettersThenDigitAndEndsALetterAfterOneSecond() throws Exception {
        phone = Phone.start();
        phone.waitState(1, 10000);
        phone.keys(BACK, OK);
        // Key 2 cycles A, B, C and the digit 2, then back to A.
        String[] cycle = {"A", "B", "C", "2", "A"};
        for (String expected : cycle) {
            phone.keys('2');
            assertEquals(expected, typed());
        }
        // Waiting more than a second ends the letter, so the next '2' starts a new one. Two
        // presses give b, and '7' is a different key, so it ends the b at once and starts p; LEFT
        // then deletes the p.
        Thread.sleep(1200);
        phone.keys('2', '2', '7');
        assertEquals("Abp", typed());
        phone.keys(LEFT);
        assertEquals("Ab", typed());
    }

    @Test
    public void profileNamesTakeTwelveCharactersAtMost() throws Exception {
        phone = Phone.start();
        phone.waitState(1, 10000);
        phone.keys(BACK, OK);
        phone.type("Maxine");
        phone.type("Maxinex");
        // Only twelve characters are kept, so the final x of the second word is dropped, and OK
        // then accepts the name.
        assertEquals("Maxinemaxine", typed());
        phone.keys(OK);
        assertEquals(4, phone.state());
    }

    @Test
    public void seatNamesMayNotBeEmpty() throws Exception {
        phone = Phone.guestAtMainMenu();
        // Six LEFTs delete the seat's name down to empty. Confirming then leaves the screen at
        // state 14, and only after typing Ann does OK return to state 13.
        phone.keys(OK, DOWN, OK, '1', DOWN);
        for (int i = 0; i < 6; i++) phone.keys(LEFT);
        assertEquals("", typed());
        phone.keys(DOWN, DOWN, OK);
        assertEquals(14, phone.state());
        phone.keys(DOWN);
        phone.type("Ann");
        phone.keys(OK);
        assertEquals(13, phone.state());
        assertEquals("Ann", ((String[]) phone.get("playerNames"))[1]);
    }

    @Test
    public void optionCyclingSkipsDisabledOptions() throws Exception {
        phone = Phone.guestAtMainMenu();
        // UP twice from row 0 of the five-row settings menu wraps to row 4 and then lands on row
        // 3.
        phone.keys(DOWN, DOWN, OK, UP, UP);
        Object menu = phone.get("menu");
        assertEquals(3, phone.get(menu, "selectedIndex"));
        // The profile choice of the play-as row, as when there is no profile name.
        ((boolean[][]) phone.get(menu, "optionEnabled"))[3][1] = false;
        // With choice 1 disabled, RIGHT moves from choice 0 to 2 and LEFT moves from 2 back to 0.
        phone.keys(RIGHT);
        assertEquals(2, ((int[]) phone.get(menu, "optionIndex"))[3]);
        phone.keys(LEFT);
        assertEquals(0, ((int[]) phone.get(menu, "optionIndex"))[3]);
    }

    @Test(timeout = 60000)
    public void textBreaksAfterTheLastSpaceThatFitsAndAtNewlines() throws Exception {
        phone = Phone.guestAtMainMenu();
        Object textBox = phone.get("textBox");
        Object font = ((Object[]) phone.get("fonts"))[1];
        // lineCount(font, text, width) is called by reflection, and wordWidth is the full width of
        // "Play Play".
        Method lineCount = textBox.getClass().getMethod("lineCount", font.getClass(), String.class, int.class);
        int wordWidth = (Integer) font.getClass().getMethod("stringWidth", String.class, int.class).invoke(font, "Play Play", 0);
        assertEquals(1, lineCount.invoke(textBox, font, "Play Play", 200));
        // At 4 px below the full width, "Play Play" breaks at the space into two lines, and three
        // words give three lines.
        assertEquals(2, lineCount.invoke(textBox, font, "Play Play", wordWidth - 4));
        assertEquals(3, lineCount.invoke(textBox, font, "Play Play Play", wordWidth - 4));
        // A newline always breaks, an empty string still counts one line, and a tab is not a break
        // point.
        assertEquals(2, lineCount.invoke(textBox, font, "Pl\nay", 200));
        assertEquals(1, lineCount.invoke(textBox, font, "", 200));
        assertEquals(1, lineCount.invoke(textBox, font, "Play\tPlay", 200));
        // At width 1 with no space, "PP" takes one character per line.
        assertEquals(2, lineCount.invoke(textBox, font, "PP", 1));
    }
}
