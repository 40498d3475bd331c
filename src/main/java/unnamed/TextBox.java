/*
 * Renders bitmap-font text by packing glyph columns into an int buffer, one int per pixel column
 * with bit n as row n, then drawing each run of set bits as a vertical line. drawRun resets the
 * buffer from savedBits, packs the string through drawGlyph and packGlyph, then clips against
 * clipRight, lineLimit and the buffer width before drawing. Mode flags select bold, shadow,
 * underline, strikethrough and alignment. breakIndex finds word-wrap points, which lineCount and
 * drawWrapped use to split long text and draw it line by line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextBox{
    public int clipRight, clipBottom;
    public int maxWidth, maxHeight;
    public int lineLimit;

    private int[] columnBits;
    private int[] savedBits; 
    
    /**
     * clipRight is the right clip edge in screen pixels and maxWidth is the buffer width; lineLimit
     * starts at that width.
     */
    public TextBox(int clipRight, int clipBottom, int maxWidth, int maxHeight) {
        this.clipRight = clipRight;
        this.clipBottom = clipBottom;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        // savedBits is the cleared buffer that is copied into columnBits at the start of each
        // drawRun.
        columnBits = new int[maxWidth];
        savedBits = new int[maxWidth];
        int i;
        for(i = 0; i < maxWidth; i++)
            savedBits[i] = 0;
        lineLimit = maxWidth;
    }


    public final void draw(Graphics g, BitmapFont f, String t, int x, int y, int mode) {
        lineLimit = maxWidth;
        drawRun(g, t, f, x, y, mode);
    }

    public final void draw(Graphics g, BitmapFont f, String t, int x, int y, int mode, int color) {
        // The color stays on the font afterwards, so later draws with this font use it too.
        f.color = color;
        lineLimit = maxWidth;
        drawRun(g, t, f, x, y, mode);
    }

    public final void drawLimited(Graphics g, BitmapFont f, String t, int x, int y, int mode, int lineLimit) {
        // The limit holds only until the next draw or drawCentered call, which resets
        // it to maxWidth.
        this.lineLimit = lineLimit;
        drawRun(g, t,f,  x, y, mode);
    }

    public final void drawCentered(Graphics g, BitmapFont f, String t, int x, int y, int mode) {
        lineLimit = maxWidth;
        // 0x10000: center horizontally
        drawRun(g, t, f, x, y, mode | 0x10000);
    }

    public static int textWidth(BitmapFont f, String t, int mode) {
        return f.stringWidth(t, mode);
    }
    
    /**
     * 
     * @param f The Font that shall be used
     * @param text The Text
     * @param maxWidth The maximum line width
     * @return The amount of lines the given string would be using
     */    
    public final int lineCount(BitmapFont f, String text, int maxWidth) {
        // Counts lines by calling breakIndex from the running offset until the offset reaches the
        // end; empty text still counts as one line. Example: breakIndex returning 5 and then 3 on
        // an 8-character string gives 2 lines.
        int lineCount = 0; // We start with 0 lines
        int length = text.length();
        
        boolean done = false;     
        int strLen; 
        int index = 0;
        
        while (!done) {
            // will be incremented by 1 if done = false
            lineCount++;
            // strLen is set here... 
            strLen = breakIndex(f, text, maxWidth,  index);
            
            index += strLen;
            if(index >= length) {
               done = true; 
            }
        }
        return lineCount;
    }

    public final void drawWrapped(Graphics g, BitmapFont f, String text, int x, int y, int maxWidth, int maxHeight, int firstLine, int mode, boolean bMerge) {

        // maxHeight becomes a line count by integer division: 50 px at lineHeight 12 allows 4
        // lines.
        drawWrappedLines(g, f, text, x, y, maxWidth, firstLine, maxHeight / f.lineHeight, mode, bMerge);
    }

    private void drawWrappedLines(Graphics g, BitmapFont f, String text, int x, int y, int maxWidth, int firstLine, int maxLines, int mode, boolean bMerge) {
        int numLines = lineCount(f, text, maxWidth);
        
        int drawLines = maxLines;
        // Fewer lines are drawn when the text ends early; a firstLine past the end draws nothing.
        if (numLines - firstLine < maxLines) {
            drawLines = numLines - firstLine;
        }
        int breakLine = 0;       
        int index = 0;
        String line;
        
        int lineY = f.lineHeight;
        // Lines before firstLine are still broken, so that index reaches the first visible line,
        // but they are not drawn.
        for (int i = 0; i < drawLines + firstLine; i++) {
            // strLen is set here... 
            breakLine = breakIndex(f, text, maxWidth, index);
            
            if(i >= firstLine){
                // bMerge trims spaces at the ends of a line, such as the spaces a break leaves at
                // the end of a line.
                line = (bMerge) ? text.substring(index, breakLine + index).trim() : text.substring(index, breakLine + index);
                draw(g, f, line, x, y + lineY * (i - firstLine), mode);
            }
            index += breakLine;
        }


    }

    private void drawRun(Graphics g, String t, BitmapFont f, int x, int y, int mode) {
        if (t == null || t.length() == 0) {
            return;
        }

        // 0x100: draw a black shadow first; 0x200 marks that shadow pass
        if ((mode & 0x100)  > 0 && (mode & 0x200)  == 0) {
            int col = f.color;
            f.color = 0xFF000000;
            drawRun(g, t,f, x, y, mode | 0x200);
            mode = mode ^ 0x100;
            f.color = col;
        }

        // Starts from the cleared buffer, so no columns remain from the previous string.
        System.arraycopy(savedBits, 0, columnBits, 0, maxWidth);

        // Alignment uses stringWidth, which includes the gap after each character; example: w 40
        // centered at x 60 starts at x 40.
        int w = f.stringWidth(t, mode);
        int h = f.lineHeight;
        int c = f.color;
        
        // 0x10000: center horizontally
        if ((mode & 0x10000)  > 0) {
            x -= w / 2;
        }

        // 0x80000: align right
        if ((mode & 0x80000)  > 0) {
            x -= w;
        }

        // 0x20000: center vertically
        if ((mode & 0x20000)  > 0) {
            y -= h / 2;
        }

        int X = 0;
        int len = t.length();
        for (int i = 0; i < len; i++) {
            char ch = t.charAt(i);

            if (ch < 32 || ch >= 128) {
                continue;
            }
            
            // Characters that would run past the buffer are skipped, not clipped; narrower ones
            // later in the string may still fit.
            if(X + f.charWidth(ch) + 2 >= maxWidth)
                continue;
            
            X = drawGlyph(ch, X, 0, f, c, mode);
        }
       
        // X is now the packed width, capped at lineLimit before the clip checks.
        if(X > lineLimit)
            X = lineLimit;
        
        // Returns early when the text lies wholly left of 0, starts at or beyond clipRight, or
        // ends above row 0.
        if (x + X < 0) {
            return;
        }

        if (x >= clipRight) {
            return;
        }

        if (y + h< 0) {
            return;
        }
               
        int xDrag = 0;
        int drawX = x;
        // A negative x skips the first -x columns and starts drawing at screen x 0. Example: x -5
        // with X 30 draws buffer columns 5..29 at screen columns 0..24.
        if (x < 0) {
            xDrag = -x;
            drawX = 0;
        }

        // Example: x 100 with clipRight 120 limits X to 20 columns.
        if (x + X > clipRight) {
            X = clipRight- x;
        }

        g.setColor(f.color);

        if(X > lineLimit) {
            X = lineLimit;
        }
        boolean drawing;
        // Each column is scanned top to bottom, and every run of set bits becomes one vertical
        // line from start to row - 1. A run that reaches the bottom row is closed after the loop.
        // Example: bits 0b0110 draw rows 1 to 2.
        for (int i = xDrag; i < X; i++) {
            int bit = 1;          
            drawing = false;

            int start = 0;
            int row = 0;
            int bits = columnBits[i];
            
            if (bits != 0) {
                for (row = 0; row < h; row++) {                   
                    if ((bits & bit) != 0) {
                        if (!drawing) {
                            drawing = true;
                            start = row;
                        }
                    } else if (drawing) {
                        drawing = false;
                        g.drawLine(drawX, y + start, drawX, y + row - 1);
                    }
                    bit <<= 1;
                }
                if (drawing) {
                    g.drawLine(drawX, y + start, drawX, y + row - 1);
                }
            }
            drawX++;
        }

    }

    /**
     * Packs one glyph at buffer column X and returns the next column. The shadow copy is packed
     * first, one row down and one column right (two when bold).
     */
    private int drawGlyph(char ch, int X, int Y, BitmapFont f, int c, int mode) {
        int baseLine = f.baseline;
        // 0x100: shadow, packed one pixel to the lower right
        if ((mode &  0x100) > 0) {
            int shadowX = X;
            int shadowY = Y;
            shadowX++;
            if ((mode & 0x1000000)  > 0) {
                shadowX++;
            }

            shadowY++;
            packGlyph(ch, shadowX, shadowY, f);


        }

        int next = packGlyph(ch, X, Y, f);

        // 0x1000000: bold, the glyph is packed again one pixel to the right
        if ((mode & 0x1000000)  > 0) {
            next = packGlyph(ch, X + 1, Y, f);
        }

        // 0x2000000: underline
        if ((mode & 0x2000000)  > 0) {
            int y = Y + baseLine;
            // Covers X through the returned next column inclusive, so the lines of neighboring
            // characters join across the gap.
            for (int column = X; column <= next; column++) {
                setBit(column, y);
            }
        }

        // 0x4000000: strikethrough
        if ((mode & 0x4000000)  > 0) {
            int y = Y + baseLine / 2;
            for (int column = X; column <= next; column++) {
                setBit(column, y);
            }
        }


        return next;
    }

    /**
     * ORs the glyph's column bits, shifted down by Y rows, into the buffer, and returns X advanced
     * by the width plus one gap pixel plus spacing. A glyph that would leave the buffer vertically
     * or horizontally is not packed, and X comes back unchanged. Example: width 5 and spacing 0 at
     * X 10 return 16.
     */
    private int packGlyph(char ch, int X, int Y, BitmapFont f) {
        int lineHeight = f.lineHeight;
        int spacing = f.spacing;
        int glyph = ch - 32;
        int w = f.charWidth(ch);
        if (Y < 0) {
            return X;
        }

        if (Y + lineHeight >= maxHeight) {
            return X;
        }
        
        if (X < 0) {
            return X;
        }
        
        if (X + w >= maxWidth) {
            return X;
        }

        int i = 0;
        while (i < w) {
            int bit = f.glyphBits[glyph][i] << Y;
            columnBits[X + i] |= bit;
            i++;
        }


        X += w + 1 + spacing;


        return X;
    }

    private void setBit(int x, int y) {
        columnBits[x] |= 1 << y;
    }

    /**
     * Example: height 100, lineHeight 12 and lineSpacing 2 give 100 / 14 = 7 lines.
     */
    public static int maxLines(BitmapFont f, int height, int lineSpacing) { 
        int h = f.lineHeight + lineSpacing;
        return height / h;
    }        
    
  
    /**
     * Returns how many characters from index go on the next line of at most breakWidth pixels,
     * counting glyph widths plus one gap pixel between characters. It breaks after the last space
     * that still fits, after a newline or carriage return, or at the end of the text.
     */
    private static int breakIndex(BitmapFont f, String text, int breakWidth, int index) {
        
        int length = text.length();

        final int SPACE = 32;
          
        // remaining is returned when the rest of the text fits on the line.
        int remaining = length - index;

        int breakIndex = -1;
        int glyph = 0;
        int lineWidth = 0;
        int chIndex = 0;

        boolean lastLine = false;

        while (chIndex < remaining) {
            glyph = text.charAt(chIndex + index);
            glyph -= SPACE;
            
            // '\n' or '\r' ends the line
            if(glyph == -22 || glyph == -19) {
                // lastLine means an earlier space already reached the width, so the newline is
                // left for the next line.
                if (lastLine == true) {
                    return chIndex;
                }
                return chIndex + 1;
            }
          
            // Other control characters, like those past the font's 96 glyphs, take no width.
            if (glyph < 0 || glyph >= 96) {
                chIndex++;
                continue;
            }
            
            lineWidth += f.glyphWidths[glyph];
            if(chIndex != 0)
                lineWidth++;
            
            // A space is a possible break point
            if(glyph == 0) {
                if (lineWidth >= breakWidth) {
                    // A space that reaches the width sets lastLine, so the next visible character
                    // ends the line just before itself and the spaces stay at the end of this
                    // line.
                    lastLine = true;
                } else {
                    // Remember the last space that still fits
                    breakIndex = chIndex;
                }                
            } else {
                                 
                if(lastLine == true) {
                    return chIndex;
                } else if(lineWidth >= breakWidth) {
                    // if we shall break line but can't... then break, after at least one
                    // character so that every line moves on.
                    if(breakIndex == -1)
                        return chIndex == 0 ? 1 : chIndex;
                    
                    // Example: breakWidth 20 with "ab cd", glyphs 4 wide and a space 2 wide, gives
                    // running widths 4, 9, 12, 17, 22. At 'd' the width overflows and 3 is
                    // returned, so "ab " stays on this line and "cd" moves on.
                    return breakIndex + 1;
                }
                     
                
            }
            chIndex += 1;
        }

        return remaining;
    }
}
