/*
 * Holds the bounds, visibility flags and sound ids shared by on-screen widgets, the three codes
 * their key handlers return, and small triangle arrows drawn with lines. The arrow type values are
 * the same direction codes that BaseCanvas.mapKey produces for up, down, left and right. The
 * static screen field is shared by every component, and subclasses call it for sounds while
 * handling keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for all components.  This class handles drawing an arrow.
 */
public abstract class Component
{
    /**
     * Shared by every component; key handlers call requestSound on it, so it must be assigned
     * before input starts.
     */
    public static GameScreen screen;

    public int left;
    public int top;
    public int width;
    public int height;
    public boolean visible;
    public boolean enabled;

    /**
     * Sound ids that subclasses pass to screen.requestSound; the constructor starts both at -1.
     */
    public int cancelSoundId;
    public int errorSoundId;

    /**
     * Return codes of the subclasses' handleKey methods: NOT_HANDLED for a key the component
     * ignores, NONE for a key it consumed without a visible change, and REPAINT when its look
     * changed.
     */
    public static final int NOT_HANDLED = -1;
    public static final int NONE = -2;
    public static final int REPAINT = -3;

    public Component(int left, int top, int width, int height)
    {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        visible = true;
        enabled = true;
        cancelSoundId = errorSoundId = -1;
    }

    /**
     * Draws in black (color 0).
     */
    public final void drawArrow(Graphics g, int type, int x, int y)
    {
        drawArrow(g, type, x, y, 0);
    }

    /**
     * (x, y) is the tip of the arrow, and the three rows behind it are 3, 5 and 7 pixels long, so
     * each arrow spans 7 pixels across and 4 along its direction; any other type sets the color
     * and draws nothing.
     */
    public static void drawArrow(Graphics g, int type, int x, int y, int color)
    {
        g.setColor(color);
        switch (type)
        {
            case -20:
                // draw down arrow
                g.drawLine(x - 3, y - 3, x + 3, y - 3);
                g.drawLine(x - 2, y - 2, x + 2, y - 2);
                g.drawLine(x - 1, y - 1, x + 1, y - 1);
                g.drawLine(x, y, x, y);
                break;

            case -23:
                // draw up arrow
                g.drawLine(x - 3, y + 3, x + 3, y + 3);
                g.drawLine(x - 2, y + 2, x + 2, y + 2);
                g.drawLine(x - 1, y + 1, x + 1, y + 1);
                g.drawLine(x, y, x, y);
                break;

            case -21:
                // draw left arrow
                g.drawLine(x + 3, y - 3, x + 3, y + 3);
                g.drawLine(x + 2, y - 2, x + 2, y + 2);
                g.drawLine(x + 1, y - 1, x + 1, y + 1);
                g.drawLine(x, y, x, y);
                break;

            case -22:
                // draw right arrow
                g.drawLine(x - 3, y - 3, x - 3, y + 3);
                g.drawLine(x - 2, y - 2, x - 2, y + 2);
                g.drawLine(x - 1, y - 1, x - 1, y + 1);
                g.drawLine(x, y, x, y);
                break;
        }
    }
}
