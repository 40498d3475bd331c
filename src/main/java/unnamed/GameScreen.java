/*
 * Abstract game canvas that owns a state machine, a six-slot timer loop, a sound thread and
 * guarded redraws, while subclasses supply the states, key handling, drawing and destroy work. Key
 * presses and timer ticks both pass through handleKey. It waits for any draw in progress, lets an
 * open soft-key menu act, and hands the key to handleGameKey, redrawing when that returns true.
 * Worker threads are started by startThread with a command that run reads: 0 runs the timer loop,
 * 2 the sound loop, 3 draws and runs runBody, and other values go to runCommand. updateLock and
 * soundLock carry wait/notify wakeups, and destroy wakes the waiters so their loops can end.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameScreen extends BaseCanvas implements CommandListener, Runnable {

    public int width, height;

    public Graphics graphics = null;

    public boolean menuOpen = false, loaded,
            suspended;

    public TextBox textBox;
    public BitmapFont[] fonts;
    public int errorCode;
    public static int lastError;
    public static int loadProgress;
    public int loadSteps;
    public boolean splashDone;
    /**
     * savedState and savedPrevState start at -1 and are passed to onTimer when the soft-key menu
     * closes.
     */
    public int savedState = -1, savedPrevState = -1, state, prevState;
    /**
     * Written by startThread for the new thread to read; run sets it back to -1 as the handshake.
     */
    public int threadCommand = -1;
    private int lastKey = -2;

    public boolean destroyed = false;

    public long lastTick;
    /**
     * Six timer slots: timers holds the milliseconds accumulated, timerPeriods the firing period
     * (100 ms until startTimer sets one), and timerActive whether the slot runs.
     */
    public int[] timers;
    public int[] timerPeriods;
    public boolean[] timerActive;
    /**
     * The slot that fired last; handleKey reads it when it receives -4.
     */
    public int timerIndex;
    public boolean paused = false;

    public int soundCount = 1, soundCommand;
    
    public int mode;
    
    public SoftKeyMenu softKeys;


    private boolean ready = true;
    private Object threadLock = new Object();
    /**
     * Count wakeups that arrive while the matching loop is busy, so a notify sent before the loop
     * waits is not lost.
     */
    private int updatePending = 0, soundPending = 0;

    /**
     * True while draw runs inside redraw; handleKey waits on graphics until it clears, and redraw
     * skips any call that overlaps.
     */
    public boolean drawing = false;

    public GameScreen(MIDlet m) {
        midlet = m;
        paused = false;
        width = getWidth() + 0;
        height = getHeight() + 22;
        lastTick = System.currentTimeMillis();
        timers = new int[6];
        timerPeriods = new int[6];
        timerActive = new boolean[6];
        for (int i = 0; i < 6; i++) {
            timers[i] = 0;
            timerPeriods[i] = 100;
            timerActive[i] = false;
        }
        state = -1;
        prevState = -1;
        softKeys = new SoftKeyMenu();
        mode = 1;
        // Shares this screen with Component as a static, so components such as SoftKeyMenu can
        // reach it to request sounds.
        Component.screen = this;
    }

    /**
     * exitState runs for the old state before the state changes, and enterState runs for the new
     * one; with retain, the old state is first kept in prevState. Example: from state 2,
     * setState(5, true) leaves prevState at 2 and calls exitState(2), then enterState(5).
     */
    public final void setState(int s, boolean retain) {
        if (retain) {
            prevState = state;
        }
        exitState(state);
        state = s;
        enterState(state);
    }

    abstract public void exitState(int state);

    abstract public void enterState(int state);

    public void onTimer(int timerIndex, int period) {
    }

    public final void commandAction(Command c, Displayable d) {
    }

    /**
     * Exceptions from mapping or handling a key are swallowed, so the platform key thread keeps
     * running.
     */
    public final void keyPressed(final int raw) {
        try {
            int real = mapKey(raw);
            handleKey(real);
        } catch (Exception e) {
        }
    }

    public final void handleKey(int keyCode) {
        // Waits in 300 ms slices, releasing the graphics lock each time, until redraw has
        // finished; the notifyAll in redraw ends a wait early.
        synchronized (graphics) {
            while (drawing) {
                try {
                    if (drawing) {
                        graphics.wait(300);
                    }
                } catch (Exception e) {
                }  
            }
        }
               
         
        if (menuOpen) {
            int handle;
            // A result of -3 from the menu destroys the screen. A result of -2 closes the menu,
            // passes the saved state pair to onTimer, redraws and drops the key. Any other result
            // lets the key go on to the checks below.
            if ((handle = softKeys.handleKey(keyCode)) == -3) {
                destroy(true);
            } else if (handle == -2) {
                menuOpen = false;
                onTimer(savedState, savedPrevState);
                redraw();
                return;
            }
        }

        // -4 is sent by the timer loop when a timer fires
        if (keyCode == -4) {

            // Ticks from slot 1 trigger a garbage collection and then still reach handleGameKey.
            if (timerIndex == 1) {
                System.gc();
            }

            // Now we handle timers..
            if (timerIndex == 3) {
                
                // A tick from slot 3 forces a redraw once the canvas is shown, then stops the
                // slot. While the canvas is hidden the slot keeps firing, and the tick goes no
                // further. drawing is cleared first so redraw does not skip.
                if(isShown()) {
                    drawing = false;
                    redraw();
                    stopTimer(3);
                }

                return;
            }
        }

        // Every other key, and any tick from a slot other than 3, goes to the subclass.
        if (handleGameKey(keyCode)) {
            redraw();
        }
    }

    abstract public boolean handleGameKey(int keyCode);

    public void setSoftKeys(int right, int left) {
    }

    public final Thread startThread(int command) {
        Thread thread;
        // Holds threadLock while the new thread starts, and waits until run has copied
        // threadCommand and reset it to -1. Without this handshake, a second startThread could
        // overwrite the command before the first thread read it.
        synchronized (threadLock) {
            thread = new Thread(this);
            threadCommand = command;
            thread.start();
            while (threadCommand != -1) {
                try {
                    threadLock.wait();
                } catch (Exception e) {
                }
            }
        }
        return thread;
    }

    public final void run() {
        int command;
        // Copies the command and wakes the waiting starter before running, because the loops below
        // may not return until destroy.
        synchronized (threadLock) {
            command = threadCommand;
            threadCommand = -1;
            threadLock.notify();
        }
        switch (command) {
            case 3:
                redraw();
                startLoop();
                return;

            case 0:
                timerLoop();
                return;

            case 2:
                soundLoop();
                return;

            // Command 1 ends the thread at once.
            case 1:
                return;
        }

        runCommand(command);
    }

    public abstract void runCommand(int command);

    // ---------------Timer and input stuff----------------------------
    public Object updateLock = new Object();
    public Object soundLock = new Object();
    public Object drawLock = new Object();
    public Thread soundThread;
    public Thread loopThread = null;

    /**
     * Runs until destroyed. It adds elapsed wall time to each active slot and calls handleKey(-4)
     * for each slot that reaches its period. While paused, only slot 3 keeps counting.
     */
    public final void timerLoop() {
        try {
            while (!destroyed) {

                // First, find out how many milliseconds elapsed.
                int changed = 0;
                int tick = 0;
                long elapsed = System.currentTimeMillis() - lastTick;
                // lastTick moves by exactly the measured elapsed time, so no milliseconds are lost
                // between passes.
                lastTick += elapsed;

                // Now, given the timer intervals, check how long to sleep until.
                long closest = 1000;
                // closest starts at 1000, so the loop sleeps at most one second before checking
                // again.
                for (int i = 0; i < 6; i++) {
                    if (!paused || i == 3) {
                        if (timerActive[i]) {
                            changed = 1;
                            // Increment timer
                            timers[i] += elapsed;

                            if (timers[i] >= timerPeriods[i]) {
                                // Subtracting the period instead of zeroing keeps the overshoot: a
                                // 100 ms slot at 130 ms fires and restarts at 30 ms. A slot fires
                                // at most once per pass; extra periods fire on the following
                                // passes, which skip the sleep because tick is set.
                                timers[i] -= timerPeriods[i];
                                timerIndex = i;
                                handleKey(-4);
                                tick = 1;
                            } else {
                                if (timerPeriods[i] - timers[i] < closest) {
                                    closest = timerPeriods[i] - timers[i];
                                }
                            }
                        }
                    }
                }

                // With no active slot, or only paused ones, the loop blocks until startTimer,
                // resumeTimers or destroy notifies it; updatePending covers a notify that came
                // before the wait.
                if (changed == 0) {
                    synchronized (updateLock) {
                        if (updatePending == 0 && !destroyed) {
                            try {
                                updateLock.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                        updatePending--;
                    }
                } else {
                    // Now, sleep until the closest timer.
                    if (tick == 0 && closest > 0) {
                        try {
                            Thread.sleep(closest);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Cleared on exit, so a later startTimer or startLoop starts a new loop thread.
        loopThread = null;
    }

    /**
     * Starts the loop thread on first use, then arms slot index from zero with a period of t ms.
     * lastTick is reset so time before this call is not counted, and updatePending plus notify
     * wake a loop that is blocked with no active slots.
     */
    public final void startTimer(int index, int t) {
        if (loopThread == null) {
            loopThread = startThread(0);
        }
        synchronized (updateLock) {
            timerActive[index] = true;
            timerPeriods[index] = t;
            timers[index] = 0;
            lastTick = System.currentTimeMillis();
            updatePending++;
            updateLock.notify();
        }
    }

    /**
     * Clears the pause. Only if some slot is active, it resets lastTick so the paused interval is
     * not added to the slots, and wakes the loop once.
     */
    public void resumeTimers() {
        synchronized (updateLock) {
            paused = false;

            for (int i = 0; i < 6; i++) {
                if (timerActive[i]) {
                    lastTick = System.currentTimeMillis();
                    updatePending++;
                    updateLock.notify();
                    break;
                }
            }
        }
    }

    public final void pause() {
        paused = true;
    }

    public final void stopTimer(int index) {
        timerActive[index] = false;
    }

    public final void soundLoop() {
        while (!destroyed) {
            // A command of -2 stops the playing sound, and -1 means there is nothing to play.
            if (soundCommand == -2) {
                stopSound();
            } else if (soundCommand != -1) {
                playSound(soundCommand, soundCount);
              
            }
            
           
            synchronized (soundLock) {
                // A request made while the sound played has set soundPending, and its command is
                // kept; destroy may have come while the sound played, so no wait follows it.
                if (soundPending == 0 && !destroyed) {
                    soundCommand = -1;
                    try {
                        soundLock.wait();
                    } catch (InterruptedException e) {
                    }
                }                
                // Reset after each wake, so the next pass plays the command left by requestSound.
                soundPending = 0;
            }
        }
    }

    /**
     * Ignored unless sounds are loaded, soundId is non-negative, count is non-zero and
     * soundLevel is positive. Each accepted request then sleeps 30 ms.
     */
    public final void requestSound(int soundId, int count) {
       
        try {
            if(!BaseCanvas.soundsLoaded) {
                return;
            } else if(soundId < 0) {
                return;
            } else if(count == 0) {
                return;
            } else if(BaseCanvas.soundLevel <= 0) {
                return;
            }
            // The first accepted request starts the sound thread with its command already set.
            // Later requests replace the command and wake the loop, and soundPending marks a
            // request made while the loop was busy.
            if (soundThread == null) {
                this.soundCommand = soundId;
                this.soundCount = count;
                soundThread = startThread(2);
            } else {
                synchronized (soundLock) {
                    this.soundCommand = soundId;
                    this.soundCount = count;
                    soundPending = 1;
                    soundLock.notify();
                }
                Thread.yield();
            }
            
            try {
                Thread.sleep(30);
            } catch(Exception e) {}
        } catch(Throwable t) {}
    }

    abstract public void runBody() throws Throwable;

    /**
     * Runs in the thread started with command 3, after its redraw. It makes sure the timer thread
     * exists and runs the subclass body; if the body throws, it copies errorCode into lastError.
     * It then sends key -5 through handleKey.
     */
    public final void startLoop() {
        if (loopThread == null) {
            loopThread = startThread(0);
        }
        try {
            runBody();
        } catch (Throwable throwable) {
            lastError = errorCode;
        }
        handleKey(-5);
    }

    /**
     * Repeated calls do nothing once destroyed is set. A conditional call with the menu closed
     * only opens the soft-key menu. An unconditional call, or one with the menu already open, sets
     * destroyed under updateLock, notifies the timer, sound and draw locks so waiting loops see
     * the flag, then calls onDestroy.
     */
    public final void destroy(boolean unconditional) {
        if (destroyed) {
            return;
        }

        if (unconditional || menuOpen) {
            synchronized (updateLock) {
                destroyed = true;
                updateLock.notify();
            }
            synchronized (soundLock) {
                soundLock.notify();
            }
            synchronized (drawLock) {
                drawLock.notify();
            }
            onDestroy();
        } else {
            menuOpen = true;
        }
    }

    abstract public void onDestroy();

    public final void redraw() {
        // A redraw requested while one runs is dropped, not queued.
        if (drawing) {
            return;
        }

        synchronized (graphics) {
            drawing = true;
            try {
                draw();
            } catch (Exception e) {
            }
            drawing = false;
            graphics.notifyAll();
        }
        // Flushed outside the lock: the host may show the frame on the key thread, which waits
        // for the lock in handleKey.
        try {
            flushGraphics();
        } catch (Exception e) {
        }
    }

    public final void paint(Graphics parent) {
        super.paint(parent);
    }

    abstract public void draw();

    public final void showNotify() {
        // Redraws on return to view only after startLoop has recorded a failure in lastError;
        // drawing is cleared so the redraw is not skipped.
        if (lastError > 0) {
            drawing = false;
            redraw();
        }
    }

    public final void hideNotify() {
    }
}
