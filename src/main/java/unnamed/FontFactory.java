/*
 * Maps the page's font numbers 0 to 5 to proportional system fonts, creating each on first use and
 * keeping it in FONTS; the height, width and drawing helpers all go through getFont.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The page fonts over the system fonts: 0 small, 1 small bold, 2 medium, 3 medium bold, 4 large,
 * 5 large bold; other numbers give medium.
 */
public final class FontFactory {

    private static final Font[] FONTS = new Font[6];

    private FontFactory() {
    }

    static Font getFont(int id) {
        if (id < 0 || id >= FONTS.length) {
            // Out-of-range numbers fall back to 2, which keeps the cache index inside the array.
            id = 2;
        }
        if (FONTS[id] == null) {
            // Example: id 3 is below 4, so medium size, and being odd, bold.
            int size = id < 2 ? Font.SIZE_SMALL : id < 4 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE;
            FONTS[id] = Font.getFont(Font.FACE_PROPORTIONAL, id % 2 == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, size);
        }
        return FONTS[id];
    }

    public static int getFontHeight(int font) {
        return getFont(font).getHeight();
    }

    public static int getCharWidth(char c, int font) {
        return getFont(font).charWidth(c);
    }

    public static void drawString(Graphics g, String s, int x, int y, int anchor, int font) {
        g.setFont(getFont(font));
        // An anchor of 0 stands for top-left.
        g.drawString(s, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    public static TextRenderer createRenderer(int color) {
        return new TextRenderer(color);
    }
}
