package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * A font drawn from glyph strips stored in packed images. Each glyph has its
 * own width.
 **/
public final class BitmapFont extends Font {

    // Packed images holding the glyphs.
    private Image[] glyphImages;
    // Array of y offsets for each glyph image.
    private int[] glyphOffsetY;
    // Array of widths of glyphs:
    private int[] glyphWidths;
    // An image in the set to which a particular character is pointing.
    private int[] glyphImageIndex;
    // Starting x of each glyph within its packed image.
    private int[] glyphSourceX;
    // Delta flag, logged when loading.
    private static boolean useDelta;
    // The pen position while rendering.
    private static int penX;
    private int baseline;
    private int ascent, descent, spacing = 0, glyphCount;
    /**
     * Shared by all instances. It holds only the bytes of the image being read and is cleared once
     * loading ends.
     */
    private static byte fontRawData[];
    private int[] imageHeights;

    static {
        MultiME.classLoaded("jo");
        useDelta = true;
    }

    /**
     * Load the font file.
     * @param path   	The directory of the font
     * @param name  	File base name
     */
    public final void load(String path, String name) {

        InputStream resStream;
        DataInputStream dStream;
        int i;
        int imageOffset;

        resStream = MultiME.getResourceAsStream(getClass(), path + name, "jo");
        dStream = new DataInputStream(resStream);
        galaxy.Log2.sout("font.file = " + path + name + ", useDelta = " + useDelta);

        try {
            imageOffset = 0;

            // Header value, not used:
            dStream.readInt();

            // Glyph arrays are sized to Font.getMaxGlyphs(). The total number of characters across
            // all images must not exceed it.
            int maxChars = Font.getMaxGlyphs();

            glyphImageIndex = new int[maxChars];
            glyphWidths = new int[maxChars];
            glyphSourceX = new int[maxChars];

            // Line height:
            ascent = dStream.readByte();
            if (useDelta) {
                ascent = this.ascent;
            }
            // Width of characters that have no glyph:
            descent = dStream.readByte();

            // Distance between glyphs in the text:
            spacing = dStream.readByte();

            // Offset down from the top of line:
            baseline = dStream.readByte();

            if (useDelta) {
                baseline = baseline;
            }

            // The value in the file is read but the image count of the base
            // font is used:
            glyphCount = dStream.readByte();

            // The byte is still read to keep the stream position, but glyphTotal decides how many
            // images follow.
            glyphCount = glyphTotal;

            glyphImages = new Image[glyphCount];
            glyphOffsetY = new int[glyphCount];
            imageHeights = new int[glyphCount];

            // Each image's glyphs take consecutive indices. For example if the first image has 10
            // chars, they get 0..9 and the next image starts at 10.
            for (i = 0; i < glyphCount; i++) {
                int index = readGlyph(dStream, i, imageOffset, false);
                imageOffset = index;
            }

            dStream.close();

        } catch (Exception e) {
        }

        try {
            dStream.close();
            resStream.close();
        } catch (IOException ex) {
        }

        fontRawData = null;
        System.gc();
    }

    /**
     * Read one packed image with the glyphs it contains.
     *
     * @param offset Index that needs to be assigned to the first glyph loaded
     * here.
     * @return the index following the last glyph loaded here.
     */
    private int readGlyph(DataInputStream dStream, int image, int offset,
            boolean proportional) throws IOException {

        int i, refd, width;

        // Each image record holds a string of its chars, one width byte per char, a Y offset byte,
        // an int byte count, then the encoded image.
        String chars = galaxy.Draw.readString(dStream);

        refd = chars.length();

        // Starting position of the glyph in the packed image:
        int sourceX = 0;

        for (i = 0; i < refd; i++) {
            width = dStream.readByte();
            glyphWidths[offset] = width;
            glyphSourceX[offset] = sourceX;
            // Assign the image id (in the glyphImages) to the char:
            glyphImageIndex[offset] = image;

            // Glyphs are packed left to right. For example widths 5 and 7 give source X values 0
            // and 5.
            sourceX += width;

            offset++;
        }

        glyphOffsetY[image] = dStream.readByte();

        int imageSize = dStream.readInt();
        fontRawData = new byte[imageSize];
        dStream.readFully(fontRawData, 0, imageSize);
        glyphImages[image] = Image.createImage(fontRawData, 0, imageSize);
        imageHeights[image] = glyphImages[image].getHeight();
        return offset;
    }

    /**
     * Draw the text aligned at the given point and return its drawn width.
     **/
    public final int drawString(Graphics gc, String text, int x, int y, int align) {
        if (text == null) {
            return 0;
        }
        final int len = text.length();
        if (len == 0) {
            return 0;
        }
        // Align codes move the start point. Codes 1 and 4 center X, 3, 6 and 7 right-align, 2, 4
        // and 7 center Y on ascent, and 5 and 6 put the text above y. For example a 40 px wide
        // text with align 1 at x=100 starts at 80.
        switch (align) {
            case 1:
                x -= stringWidth(text) / 2;
                break;

            case 2:
                y -= ascent / 2;
                break;

            case 3:
                x -= stringWidth(text);
                break;

            case 4:
                x -= stringWidth(text) / 2;
                y -= ascent / 2;
                break;

            case 5:
                y -= ascent;
                break;

            case 6:
                x -= stringWidth(text);
                y -= ascent;
                break;

            case 7:
                x -= stringWidth(text);
                y -= ascent / 2;
                break;

            default:
                break;
        }

        int i, j, start, glyphNumber;
        char c;
        penX = x;

        // glyphNumber equals i, so each pass of the inner loop draws exactly one character.
        for (i = 0; i < len; i += glyphNumber - start, i++) {
            c = text.charAt(i);
            start = i;
            glyphNumber = i;
            for (j = i; j <= glyphNumber; j++) {
                c = text.charAt(j);
                // Does the font have the required char?
                if ((glyphIndex = glyphChars.indexOf(c)) >= 0) {
                    imageIndex = glyphImageIndex[glyphIndex];

                    gc.drawRegion(glyphImages[imageIndex],
                            glyphSourceX[glyphIndex], 0,
                            glyphWidths[glyphIndex], imageHeights[imageIndex], 0,
                            penX, y + baseline + glyphOffsetY[imageIndex], 0);

                    penX += glyphWidths[glyphIndex];
                } else {
                    penX += descent; // Not found that char, meaning
                    // white space.
                }
                penX += spacing;
            }
            penX = penX;
        }

        // The returned width includes the spacing added after the last character, the same as
        // stringWidth.
        return penX - x;
    }

    /**
     * Static scratch values shared by every instance.
     */
    private static int glyphIndex, imageIndex;

    public final int charWidth(char ch) {
        // Spacing is included so stringWidth matches the pen advance in drawString.
        if ((glyphIndex = glyphChars.indexOf(ch)) != -1) {
            return glyphWidths[glyphIndex] + spacing;
        }

        return this.descent + spacing; // Not found that char, return width as
        // of white space.
    }

    /**
     * Get width of the defined string when drawn using this font.
     **/
    public final int stringWidth(String s) {
        if (s == null) {
            return 0;
        }
        int len = s.length();
        if (len == 0) {
            return 0;
        }
        int w = 0;
        for (int i = 0; i < len; i++) {
            w += charWidth(s.charAt(i));
        }
        return w;
    }

    public final int getLineHeight() {
        return ascent;
    }

    public final void setLeading(int ignore) {
        // Do nothing.
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("jo");
        useDelta = true;
    }

    public static void staticSuperCleaningRoutine() {
        penX = 0;
        glyphIndex = 0;
        imageIndex = 0;
        fontRawData = null;
        useDelta = false;
    }
}
