package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Base abstract class that handles inputs.
 */
public abstract class BaseCanvas extends GameCanvas
{
    public MIDlet midlet;

    public static boolean soundsLoaded = false;
    /**
     * A value of 0 or less turns vibration off; vibrate and canVibrate then return false
     * without touching the display.
     */
    public static int vibrateMillis = 500;

    public boolean vibrationEnabled;
    public int animationMode;

    private AudioPlayer soundPlayer;

    public static int soundLevel = 0;

    public boolean exitRequested;

    public static final String[] soundNames = null;

    public BaseCanvas()
    {
        // no key suppression
        super(false);
        setFullScreenMode(true);
        exitRequested = false;
    }

    /**
     * Maps device key codes to internal key values
     * @param keyCode the key identifier
     */
    public final int mapKey(int keyCode)
    {
	    // Digit keys are matched before game actions so that 2, 4, 5, 6 and 8 stay digits on
	    // devices that also report them as directions.
	    switch (keyCode)
	    {
		    case KEY_NUM0:
			    return 32;
		    case KEY_NUM1:
			    return 33;
		    case KEY_NUM2:
			    return 34;
		    case KEY_NUM3:
			    return 35;
		    case KEY_NUM4:
			    return 36;
		    case KEY_NUM5:
			    return 37;
		    case KEY_NUM6:
			    return 38;
		    case KEY_NUM7:
			    return 39;
		    case KEY_NUM8:
			    return 40;
		    case KEY_NUM9:
			    return 41;

            case KEY_STAR:
                return 30;
		    case KEY_POUND:
			    return 31;

            case -21:
                return -2;
            case -22:
                return -1;
	    };
        
	    switch (getGameAction(keyCode))
	    {
		    case UP:
			    return -23;
		    case DOWN:
			    return -20;
		    case LEFT:
			    return -21;
		    case RIGHT:
			    return -22;
		    case FIRE:
                return -24;
	    };

	    return -99;
    }

    /**
     * Draws a region of an image
     */
    public static void drawRegion(Graphics g,
    Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
    {
	    // Same argument order as Graphics.drawRegion: source rectangle, transform, then
	    // destination point and anchor.
	    g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
    }

    // **** Sound Code Begin (utility) ****
    /**
     * Plays a sound.
     */
    public final void playSound(int soundid, int count)
    {
        // soundPlayer exists only after loadSounds has run with a group other than -1.
        soundPlayer.playSound(soundid, count);
    }

    /**
     * Stops all sounds from playing.
     */
    public final void stopSound()
    {
        soundPlayer.stopAll();
    }
    // **** Sound Code End ****

    /**
     * Vibrates the phone for the configured number of milliseconds, if vibrate is turned on.
     */
    public final boolean vibrate()
    {
        if (vibrateMillis <= 0) return false;
        // Display.vibrate returns false when the device cannot vibrate.
        return Display.getDisplay(midlet).vibrate(vibrateMillis);
    }

    /**
     * Answers whether the phone can vibrate, if vibrate is turned on; asking stops any vibration.
     */
    public final boolean canVibrate()
    {
        if (vibrateMillis <= 0) return false;
        // A duration of 0 stops any vibration in progress.
        return Display.getDisplay(midlet).vibrate(0);
    }

    // **** Sound Code Begin ****
    /**
     * Loads AMR sounds.
     * @param group the resource group of the sounds, or -1 to skip loading
     * @param count the total number of sounds to load
     */
    public final void loadSounds(int group, int count)
    {
	    try
	    {		    
            if (group != -1)
            {
                soundPlayer = new AudioPlayer(false, count, true, 2);

                for (int i = 0; i < count; i++)
                {
                    if (soundPlayer.loadSound(group, i, ".amr") == -1)
                    {
                        soundsLoaded = false;
                        return;
                    }
                    GameScreen.loadProgress++;
                }

                soundsLoaded = true;
            }
	    }
	    catch (Throwable e) { }
    }
    // **** Sound Code End ****

}
