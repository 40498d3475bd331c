/*
 * Provides a single-line text entry box typed with the number keys, either one tap per digit or
 * multi-tap letters. handleKey edits text and tracks the key being cycled (pendingKey) and its
 * press count (pressCount). Every edit rearms a one-second java.util.Timer whose TimeoutTask
 * clears pendingKey, so the next press of the same key starts a new character. paint draws the
 * box, the text limited to the field and a cursor after it. Component.screen must be set before
 * keys arrive, since edits request sounds from it.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public class TextField extends Component
{
    public String text;

    public BitmapFont font;
    public TextBox textBox;

    public int borderColor;
    public int backColor;
    public int fontColor;
    public int cursorColor;

    public int textX;
    public int textY;
    public int textWidth;
    public int padding;

    public int maxLength;
    public int charLimit;
    public int inputMode;

    public int pendingKey;
    public int pressCount;
    public int clickSoundId;

    public boolean showCursor;
    public boolean useTimer;
    public Timer timer;
    public TimeoutTask timerTask;

    /**
     * Row i lists the characters cycled by number key i in press order, and each row ends with the
     * digit itself, which one-tap mode picks directly.
     */
    public static final char keyMap[][] =
    {
        {'0'},
        {'1'},
        {'A', 'B', 'C', '2'},
        {'D', 'E', 'F', '3'},
        {'G', 'H', 'I', '4'},
        {'J', 'K', 'L', '5'},
        {'M', 'N', 'O', '6'},
        {'P', 'Q', 'R', 'S', '7'},
        {'T', 'U', 'V', '8'},
        {'W', 'X', 'Y', 'Z', '9'}
    };

    /**
     * inputMode 1 enters the key's digit, 2 lower-cases letters after the first. charLimit limits
     * typed characters.
     */
    public TextField(int inputMode, int maxLength, int charLimit, BitmapFont font, TextBox textBox, int x, int y, int width, int height)
    {
        super(x, y, width, height);

        padding = 4;
        showCursor = true;
        useTimer = true;

        text = "";

        this.font = font;
        this.textBox = textBox;
        borderColor = 0x00000000;
        backColor = 0x00FFFFFF;
        fontColor = 0xFF000000;
        cursorColor = 0xFF666666;

        // Text sits padding pixels in from the left and is centred vertically: with height 20 and
        // a 12-pixel line, textY is top + 10 - 6 = top + 4.
        textX = left + padding;
        textWidth = width - padding;
        textY = top + (height >> 1) - (font.lineHeight >> 1);

        this.maxLength = maxLength;
        this.charLimit = charLimit;

        this.inputMode = inputMode;

        // -99 means no key is being cycled; it is the same code BaseCanvas.mapKey gives unmapped
        // keys.
        pendingKey = -99;
        timer = new Timer();
        timerTask = new TimeoutTask(this);

        clickSoundId = -1;
    }

    public final void paint(Graphics g)
    {
        if (!enabled) return;

        // clear background
        g.setColor(backColor);
        g.fillRect(left, top, width, height);

        // draw rectangle
        g.setColor(borderColor);
        g.drawRect(left, top, width, height);

        font.color = fontColor;

        if (text.length() > 0)
        {
            // draw text
            textBox.drawLimited(g, font, text, textX, textY, 0, textWidth);
        }

        if (showCursor)
        {
            int x = textX;
            if (pendingKey != -99 || text.length() == charLimit)
            {
                x += TextBox.textWidth(font, text, 0);
            }
            else
            {
                x += TextBox.textWidth(font, text, 0);
            }

            // The cursor is skipped once it would reach the right edge of the text area, and while
            // the field is not visible.
            if (x >= left + textWidth || !visible) return;
            g.setColor(cursorColor);
            g.drawLine(x, top + 1, x, top + 1 + (font.lineHeight - 5));
        }
    }

    public final int handleKey(int key)
    {
        if (!visible) return Component.NOT_HANDLED;
        int count = text.length();

	    switch (key)
	    {
		    // Fire or the -1 key ends any multi-tap cycle; only when the text has reached
		    // maxLength does it play the cancel sound and ask for a repaint.
		    case -24:
		    case -1:
                pendingKey = -99;
                pressCount = 0;

                if (count < maxLength)
                {
                    return NONE; // handled
                }
                else
                {
        		    screen.requestSound(cancelSoundId, 1);
			        return Component.REPAINT; // repaint
                }

		    // Right only commits the pending character: it falls through to the shared tail, which
		    // rearms the timer, clears pendingKey and plays the click.
		    case -22:
			    break;

		    // Left deletes the last character and then takes the same tail.
		    case -21:
                if (count > 0)
                {
                    text = text.substring(0, count - 1);
                }
			    break;

		    case -3:
                if (useTimer)
                {
                    // A cancelled java.util.Timer cannot schedule again, and a TimerTask runs at
                    // most once, so both are replaced before every restart.
                    timerTask = null;
                    timer.cancel();
                    timer = null;
                    timer = new Timer();
                    timerTask = new TimeoutTask(this);
                    timer.schedule(timerTask, 1000);
                }

                pendingKey = -99;
                pressCount = 0;

                if (count > 0)
                {
                    text = text.substring(0, count - 1);

        		    screen.requestSound(clickSoundId, 1);
			        return Component.REPAINT; // repaint
                }
                else
                {
        		    screen.requestSound(errorSoundId, 1);
			        return Component.NONE;
                }

		    case -2:
        	    screen.requestSound(errorSoundId, 1);
			    return Component.REPAINT; // repaint

		    case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
                // Turns key codes 32 to 41 into the digit 0 to 9 that indexes keyMap.
                key -= 32;

                if (useTimer)
                {
                    timerTask = null;
                    timer.cancel();
                    timer = null;
                    timer = new Timer();
                    timerTask = new TimeoutTask(this);
                    timer.schedule(timerTask, 1000);
                }

                if (inputMode == 1)
                { // 1-tap
                    if (count >= charLimit)
                    {
                        return Component.NONE; // handled
                    }
                    pressCount = keyMap[key].length - 1;
                }
                else if (pendingKey != key)
                { // first press of key or selecting a key
                    // The limit only blocks new characters; repeat presses replace the last
                    // character, so they are still allowed.
                    if (count >= charLimit)
                    {
                        return Component.NONE; // handled
                    }
                    pendingKey = key;
                    pressCount = 0;
                }
                else // subsequent presses -- erase the previous character
                {
                    // Repeat presses of the same key within the timeout cycle through its row and
                    // wrap around: key 7 gives P, Q, R, S, 7, then P again, each replacing the
                    // previous character.
                    pressCount++;
                    if (pressCount >= keyMap[key].length)
                    {
                        pressCount = 0;
                    }
                    text = text.substring(0, count - 1);
                }

                char buffer;

                buffer = keyMap[key][pressCount];

                if (buffer >= 'A' && buffer <= 'Z')
                {
                    // Only the first character stays upper case. count is the length before this
                    // press, and a repeat press on one-character text has already removed that
                    // character, leaving length 0. Pressing 2 twice on an empty field therefore
                    // gives B, and a later 3 gives d.
                    if (inputMode == 2 && ((count > 1 || (count == 1 && text.length() == 1))))
                    {
                        buffer += 'a' - 'A';
                    }
                }

                StringBuffer sb = new StringBuffer(text);
                sb.append(buffer);
                text = sb.toString();

        		screen.requestSound(clickSoundId, 1);
                
			    return Component.REPAINT; // repaint

		    default:
			    return Component.NOT_HANDLED; // not handled
	    }

        if (useTimer)
        {
            timerTask = null;
            timer.cancel();
            timer = null;
            timer = new Timer();
            timerTask = new TimeoutTask(this);
            timer.schedule(timerTask, 1000);
        }

        pendingKey = -99;
        pressCount = 0;

        screen.requestSound(clickSoundId, 1);
        return Component.REPAINT; // repaint
    }
}
