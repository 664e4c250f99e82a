package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Popup colours, the height of a popup's title and its frame.
 */
final class Strings {

    static final int BACKGROUND_COLOR = 0x3a5a9a;
    static final int FOREGROUND_COLOR = 0xffffff;
    static int frameColor = 0x404040;

    static int titleHeight() {
        return FontFactory.getFontHeight(3) + 6;
    }

    /** The frame of a popup; style 0 is a plain outline, others a double one. */
    static void drawFrame(Graphics g, int x, int y, int w, int h, int style) {
        Rect.drawRect(g, x, y, w, h, frameColor);
        if (style != 0) {
            Rect.drawRect(g, x + 1, y + 1, w - 2, h - 2, frameColor);
        }
    }
}
