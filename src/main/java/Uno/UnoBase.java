/*
 * Runs the MIDlet lifecycle. The first startApp builds the game screen, shows it, enters state 0
 * and draws it. Later startApp calls resume the screen's timers unless an exit was requested, then
 * redraw. pauseApp and destroyApp pass on to the screen, and quit ends the MIDlet.
 */
package Uno;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.UnoGameScreen;

public class UnoBase extends MIDlet {

    public boolean started;
    public UnoGameScreen screen;

    public UnoBase() {
    }

    public final void pauseApp() {
        if (screen != null) {
            screen.pause();
        }

    }

    public final void startApp() throws MIDletStateChangeException {
        // started stays true from here on, so a resume after pauseApp reuses the existing screen
        // instead of building a new one.
        if (!started) {
            started = true;
            screen = new UnoGameScreen(this);
            Display.getDisplay(this).setCurrent(screen);
            screen.setState(0, false);
            screen.redraw();
        } else if (screen != null) {
            if (!screen.exitRequested)
                screen.resumeTimers();

            screen.redraw();
        }
    }

    public final void destroyApp(boolean unconditional) {
        if (screen != null) {
            screen.destroy(true);
        }
    }

    public final void quit() {
        notifyDestroyed();
    }


}
