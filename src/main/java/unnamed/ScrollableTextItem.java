/*
 * Shows a block of wrapped text in a fixed box and scrolls it by whole lines. setText asks the
 * text box for the total line count and for how many lines fit the height. paint uses
 * scrollOffset, the index of the first shown line, to decide which arrows to draw, hands the text
 * to TextBox.drawWrapped and can draw a proportional scroll bar. handleKey keeps scrollOffset
 * between 0 and totalLines minus visibleLines and asks the shared screen for a sound.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollableTextItem extends Component
{
    public BitmapFont font;
    public TextBox textBox;

    public boolean centered;
    public boolean scrollable;
    public int scrollBorderColor;
    public int scrollBgColor;
    public int scrollFgColor;
    public int scrollX;
    public int scrollY;
    public int scrollWidth;
    public int scrollHeight;

    public int textColor;
    public int scrollOffset;
    public int padding;

    public String text;
    public int totalLines;
    public int visibleLines;

    public boolean pagedScroll;
    public boolean useImageArrows;
    public boolean alwaysShowArrows;

    public Image arrowImage;
    public int arrowWidth;
    public int arrowHeight;
    public int upArrowX;
    public int upArrowY;
    public int downArrowX;
    public int downArrowY;
    public int upArrowSrcX;
    public int upArrowSrcY;
    public int downArrowSrcY;
    public boolean drawArrowsAsLines;

    public int soundId;
    public int highlightLine;
    public boolean wrapEnabled;

    public ScrollableTextItem(String text, BitmapFont font, TextBox textBox, int x, int y, int width, int height, boolean centered)
    {
        super(x, y, width, height);

        padding = 4;
        drawArrowsAsLines = true;

        this.font = font;
        this.textBox = textBox;
        this.centered = centered;
        textColor = 0xFF000000;
        pagedScroll = false;
        wrapEnabled = true;
        soundId = -1;
        // Called last because it reads font, textBox, width and height, which must
        // already be set.
        setText(text);
    }

    /**
     * Resets scrolling to the first line; totalLines comes from wrapping the text at width, and
     * visibleLines from how many font lines fit in height.
     */
    private void setText(String text)
    {
        this.text = text;
        scrollOffset = 0;
        totalLines = textBox.lineCount(font, text, width);
        visibleLines = TextBox.maxLines(font, height, 0);
    }

    public final void paint(Graphics g)
    {
        if (!enabled) return;

        int up, down;
        font.color = textColor;

        up = 0;
        down = 0;
        // An arrow appears only where more text lies in that direction: up when lines are hidden
        // above, down when scrollOffset + visibleLines < totalLines; alwaysShowArrows draws both
        // regardless.
        if (scrollOffset > 0) up = 1;
        if (scrollOffset + visibleLines < totalLines) down = 1;

        if (up != 0 || alwaysShowArrows)
        {
            if (useImageArrows)
            {
                // Here upArrowX and upArrowY select the source area in arrowImage, while
                // upArrowSrcX and upArrowSrcY are the screen position; the down arrow below reuses
                // upArrowSrcX as its screen x.
                BaseCanvas.drawRegion(g, arrowImage, upArrowX, upArrowY, arrowWidth, arrowHeight, 0, upArrowSrcX, upArrowSrcY, Graphics.TOP|Graphics.LEFT);
            }
            else if (drawArrowsAsLines)
            {
                // Centred over the box, with its tip two paddings above top.
                drawArrow(g, -23, left + (width >> 1), top - (padding << 1));
            }
            else
            {
                drawArrow(g, -23, left + width + (arrowWidth / 2), top);
            }
        }

        if (down != 0 || alwaysShowArrows)
        {
            if (useImageArrows)
            {
                BaseCanvas.drawRegion(g, arrowImage, downArrowX, downArrowY, arrowWidth, arrowHeight, 0, upArrowSrcX, downArrowSrcY, Graphics.TOP|Graphics.LEFT);
            }
            else if (drawArrowsAsLines)
            {
                drawArrow(g, -20, left + (width >> 1), top + height + (padding << 1) - font.lineHeight);
            }
            else
            {
                drawArrow(g, -20, left + width + (arrowWidth / 2), top + height - 1);
            }
        }

        int x = left;
        int mode = 0;
        if (centered)
        {
            // When centred, x is the box's middle and the text box is told to centre each line on
            // it.
            x += width >> 1;
            // centering flag passed to the text box
            mode = 65536;
        }
        textBox.drawWrapped(g, font, text, x, top, width, height, scrollOffset, mode, wrapEnabled);

        // draw scroll bar
        if (scrollable)
        {
            g.setColor(scrollBgColor);
            g.fillRect(scrollX, scrollY, scrollWidth, scrollHeight);
            g.setColor(scrollBorderColor);
            g.drawRect(scrollX, scrollY, scrollWidth, scrollHeight);
            // The thumb height is visibleLines/totalLines of the bar rounded up, kept between 2
            // and scrollHeight; 5 visible of 12 lines in a 40-pixel bar gives (200 + 11) / 12 =
            // 17, and scrollOffset 3 puts it 3 * 40 / 12 = 10 pixels down.
            int h = (visibleLines * scrollHeight + totalLines - 1) / totalLines;
            if (h < 2) h = 2;
            if (h > scrollHeight) h = scrollHeight;
            int offset = scrollOffset * scrollHeight / totalLines;
            g.setColor(scrollFgColor);
            g.fillRect(scrollX + 1, scrollY + offset, scrollWidth - 1, h);
        }
    }

    public final int handleKey(int key)
    {
	    switch (key)
	    {
		    // UP
		    case -23:
                if (scrollOffset > 0)
                {
			        if (!pagedScroll)
                    { // one line
                        scrollOffset--;
                    }
                    else
                    { // page up
                        // A page moves visibleLines - 1 so that one line stays on screen; with 5
                        // visible lines, offset 6 becomes 2 and offset 3 clamps to 0.
                        scrollOffset -= visibleLines - 1;
                        if (scrollOffset < 0) scrollOffset = 0;
                    }

        		    // Component.screen is static and must be set before any key reaches this item.
        		    screen.requestSound(soundId, 1);
			        return Component.REPAINT; // repaint
                }
                else
                {
			        return Component.NONE;
                }

		    // DOWN
		    case -20:
                if (scrollOffset + visibleLines < totalLines)
                {
			        if (!pagedScroll)
                    { // one line
                        scrollOffset++;
                    }
                    else
                    { // page down
                        scrollOffset += visibleLines - 1;
                        // Clamped so the last page ends on the last line: with 12 lines and 5
                        // visible, offset 4 would become 8 and is pulled back to 7.
                        if (scrollOffset + visibleLines > totalLines) scrollOffset = totalLines - visibleLines;
                    }

        		    screen.requestSound(soundId, 1);
			        return Component.REPAINT; // repaint
                }
                else
                {
			        return Component.NONE;
                }

		    // Number keys 2 and 8 (codes from BaseCanvas.mapKey) are left to the caller, as are
		    // all other keys.
		    case 34:
		    case 40:
			    return Component.NOT_HANDLED; // not handled
	    }

	    return Component.NOT_HANDLED; // not handled
    }
}
