package game;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test support: starts the MIDlet in MicroEmulator inside the test JVM, presses the phone's keys
 * and reads the game's public fields, which live in the emulator's MIDlet class loader.
 */
public class Phone {

    /** Raw key codes the emulator's phone sends. */
    public static final int OK = -22, BACK = -21, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = '*', POUND = '#';

    /** All that the stand-ins print (a line for each sound and each vibration). */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        final PrintStream out = System.out;
        System.setOut(new PrintStream(out, true) {
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                synchronized (printed) {
                    printed.write(b, off, len);
                }
            }
        });
    }

    public MIDlet midlet;
    public Object screen;

    /** A phone with no saved records: the splash, then the sound question. */
    public static Phone start() throws Exception {
        return start(null);
    }

    private static Phone start(RecordStoreManager records) throws Exception {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        String classes = new File("target/classes").getAbsoluteFile().toURI().toString();
        Headless.main(new String[] {"--device", "org/microemu/device/default/phone.xml", "-cp", classes, "Uno.UnoBase"});
        // The game reads its records only when the 3 s splash ends, so the stores of the earlier
        // run can stand in for the new empty ones here.
        if (records != null) ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(records);
        Phone phone = new Phone();
        waitFor(() -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m == null || m == before || !m.getClass().getName().equals("Uno.UnoBase")) return false;
            phone.midlet = m;
            phone.screen = m.getClass().getField("screen").get(m);
            return phone.screen != null;
        }, 10000);
        return phone;
    }

    /** Ends this MIDlet and starts it again on the same record stores, as a phone would. */
    public Phone restart() throws Exception {
        RecordStoreManager records = MIDletBridge.getRecordStoreManager();
        stop();
        return start(records);
    }

    public void stop() throws Exception {
        set("workPending", false);
        set("running", false);
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
    }

    public boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Starts a fresh phone, answers NO to sound and plays as guest: the main menu. */
    public static Phone guestAtMainMenu() throws Exception {
        Phone phone = start();
        phone.waitState(1, 10000);
        phone.keys(BACK, DOWN, OK, OK);
        phone.waitState(5, 2000);
        return phone;
    }

    /** Starts a fresh phone, answers NO to sound and makes the profile "Maxine": the main menu. */
    public static Phone profileAtMainMenu() throws Exception {
        Phone phone = start();
        phone.waitState(1, 10000);
        phone.keys(BACK);
        phone.createProfile("Maxine");
        return phone;
    }

    /** From login with no profile: creates one and answers YES to "Always play as": the main menu. */
    public void createProfile(String name) throws Exception {
        keys(OK);
        waitState(3, 2000);
        type(name);
        keys(OK, OK);
        waitState(5, 2000);
    }

    /** Multi-tap entry: each letter's key pressed as often as it needs, waiting out the 1 s timeout between two letters on one key. */
    public void type(String text) throws Exception {
        String[] keyMap = {" ", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
        int last = -1;
        for (char c : text.toUpperCase().toCharArray()) {
            for (int digit = 0; digit < 10; digit++) {
                int taps = keyMap[digit].indexOf(c) + 1;
                if (taps == 0) continue;
                if (digit == last) Thread.sleep(1200);
                for (int i = 0; i < taps; i++) key('0' + digit);
                last = digit;
            }
        }
    }

    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public void waitState(int state, long millis) throws Exception {
        waitFor(() -> state() == state, millis);
    }

    /** Waits until the screen's field holds the value (numbers compared by value). */
    public void waitUntil(String field, Object value) throws Exception {
        waitFor(() -> {
            Object now = get(field);
            return now instanceof Number ? ((Number) now).intValue() == ((Number) value).intValue() : value.equals(now);
        }, 30000);
    }

    public int state() throws Exception {
        return (Integer) get("state");
    }

    /** Presses a key and waits until the phone's event thread has handled it. */
    public void key(int raw) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(raw);
        final CountDownLatch handled = new CountDownLatch(1);
        display.getDisplay().callSerially(new Runnable() {
            public void run() {
                handled.countDown();
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (!handled.await(20, TimeUnit.MILLISECONDS) && !ended()) assertTrue("key not handled", System.currentTimeMillis() < end);
    }

    public void keys(int... raw) throws Exception {
        for (int k : raw) key(k);
    }

    public Object get(String name) throws Exception {
        return get(screen, name);
    }

    public void set(String name, Object value) throws Exception {
        screen.getClass().getField(name).set(screen, value);
    }

    public int getInt(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    /** A public field of any of the game's objects, or a static one of a class given by name. */
    public Object get(Object target, String name) throws Exception {
        if (target instanceof String) {
            Field f = midlet.getClass().getClassLoader().loadClass((String) target).getField(name);
            return f.get(null);
        }
        return target.getClass().getField(name).get(target);
    }

    public void setStatic(String className, String name, Object value) throws Exception {
        midlet.getClass().getClassLoader().loadClass(className).getField(name).set(null, value);
    }

    /** From the main menu: Play, New Game, then waits for the engine's first deal. */
    public void newGame() throws Exception {
        keys(OK, OK);
        waitFor(() -> getInt("aiStage") == 3, 10000);
    }

    /** The engine's player p. */
    public Object ai(int p) throws Exception {
        return ((Object[]) get("aiPlayers"))[p];
    }

    /** Player p's hand as the table shows it. */
    public Object table(int p) throws Exception {
        return ((Object[]) get("players"))[p];
    }

    public int count(Object player) throws Exception {
        return (Integer) get(player, "cardCount");
    }

    public byte[] cards(Object player) throws Exception {
        return java.util.Arrays.copyOf((byte[]) get(player, "cards"), count(player));
    }

    /** Gives the engine's player p these cards. */
    public void setHand(int p, int... cards) throws Exception {
        Object player = ai(p);
        byte[] hand = (byte[]) get(player, "cards");
        java.util.Arrays.fill(hand, (byte) 0);
        for (int i = 0; i < cards.length; i++) hand[i] = (byte) cards[i];
        player.getClass().getField("cardCount").set(player, cards.length);
    }

    /** Waits for player p's turn on the table, dismissing any pass-device prompt on the way. */
    public void waitTurn(int p) throws Exception {
        waitFor(() -> {
            if (Boolean.TRUE.equals(get("passDevicePrompt"))) key('5');
            // The soft keys are set when the table is drawn after the turn packet.
            return getInt("messageType") == 3 && getInt("playerTurn") == p && !(Boolean) get("passDevicePrompt") && getInt("leftSoftKey") >= 8;
        }, 40000);
    }

    /** Moves the table's cursor onto the card. */
    public void pick(int card) throws Exception {
        byte[] hand = cards(table(getInt("humanIndex")));
        int index = 0;
        while (hand[index] != card) index++;
        key('7');
        for (int i = 0; i < index; i++) key(RIGHT);
    }

    /** Card id of colour 0-3 and rank 0-12: the first of its kind. */
    public static int card(int color, int rank) {
        return 1 + color * 25 + (rank == 0 ? 0 : 2 * rank - 1);
    }

    /** What the stand-ins printed since the last call. */
    public static String printed() {
        synchronized (printed) {
            String text = printed.toString();
            printed.reset();
            return text;
        }
    }
}
