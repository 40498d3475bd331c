/*
 * Loads a proportional bitmap font for the 96 characters from 32 to 127 out of a packed resource
 * stream, and measures text with it. The constructor opens the stream, load parses a six-byte
 * header and then 96 glyphs, and the stream is closed afterwards. The text renderer then reads the
 * public arrays directly. Each glyph is kept as one int per pixel column, with bit 0 as the top
 * row.
 */
package unnamed;

import java.io.InputStream;

public class BitmapFont {

    public int[][] glyphBits;
    public int[] glyphWidths;
    public int spacing;
    private int extraPixels;
    public int lineHeight, baseline;
    public int color;
    private InputStream stream;
    
    public BitmapFont(int filegroup, int index) {
        try {
            // If opening fails, stream stays null and load leaves every glyphBits entry null and
            // every width zero; closing a null stream throws, and the catch swallows it.
            stream = ResourceLoader.openStream(filegroup, index);
        } catch (Exception e) {
        }
        load();
        try {
            stream.close();
        } catch (Exception e) {
        }
    }

    private void load() {
        if(stream != null) {
            spacing = 0;
            extraPixels = 0;
            color = 0xFF000000;

            try {            
                // The first two header bytes are skipped
                stream.read();
                stream.read();
                int lineHeightLow = stream.read();
                int lineHeightHigh = stream.read();
                // Little-endian 16-bit value: a low byte of 0x10 and a high byte of 0x01 give 256
                // + 16 = 272.
                lineHeight = (lineHeightHigh << 8) + lineHeightLow;
               
                int baselineLow = stream.read();
                int baselineHigh = stream.read();
                baseline = (baselineHigh << 8) + baselineLow;
            } catch (Exception e) {
            }
        }

        glyphBits = new int[96][];
        glyphWidths = new int[96];

        int codeNum = 0;
        int index = 0;
          
        if (stream != null) {
            try {
                
                /**
                 * Every character (96 in all) starts with one byte:
                 *  2 bits giving the number of extra bytes per column
                 *  6 bits specifying the width of the character
                 * The next bytes specify the pixel columns of the character,
                 * low byte first
                 */
                
                for (codeNum = 0; codeNum < 96; codeNum++) {
                    // Read first byte. The two leftmost bits specify 
                    // the number of extra bytes per column
                    int firstByte = stream.read();
                    // Example: a first byte of 0x85 gives depth 2, which is three bytes per
                    // column, and a width of 5.
                    int depth = (firstByte & 0xC0) >> 6;
                    
                    // Char width written in 6 bits
                    int w = firstByte & 0x3F;
                    
                    glyphWidths[codeNum] = w;
                    
                    int b0 = 0;
                    int b1 = 0;
                    int b2 = 0; 
                    int b3 = 0;
           
                    int[] codeBits = new int[w];

                    for (index = 0; index < w; index++) {
                        b0 = stream.read();
                        if (depth > 0) {
                            b1 = stream.read();
                        }
                        if (depth > 1) {
                            b2 = stream.read();
                        }
                        if (depth > 2) {
                            b3 = stream.read();
                        }                       
                        // Higher bytes stay zero when depth is lower, so a depth-0 column is just
                        // its one byte; a column holds at most 32 rows.
                        codeBits[index] = (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
                    }
                    glyphBits[codeNum] = codeBits;
                }
            } catch (Exception e) {               
            }
        }
    }

    public final int charWidth(int ch) {
        int charWidth = 0;
        // Characters outside 32..127 measure zero instead of indexing outside the table.
        if (ch >= 32 && ch <= 127) {
            charWidth = glyphWidths[ch - 32];
        } 
        
        return charWidth;
    }


    public final int stringWidth(String text, int mode) {
       
        int length = text.length();
        if(length == 0)
            return 0;
        
        // Each character adds a gap of one pixel, or two when bold.
        extraPixels = 1;
        // 0x1000000: bold
        if ((mode & 0x1000000) != 0)
            extraPixels = 2;
        
        int width = 0;
        
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            int index = ch - 32;
            if (index < 0 || index >= 96) {
                continue;
            }
            int charWidth = glyphWidths[index];
            
            // Characters outside the table add nothing. Example: widths 3 and 4 with spacing 0,
            // not bold, give (3+1) + (4+1) plus the trailing 1 = 10.
            width += charWidth + spacing + extraPixels;
        }
        
        width += spacing + extraPixels;
                
        return width;
    }
}
