package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Lines of text shown centred above a bottom edge on a light background, and the stacking tables
 * of pers pictures: how high a body is where the head rests (baseHeights, by body number - 1), and
 * how much higher a head is drawn on it (topOffsets, by head number - 1).
 */
final class TextLayout {

    static final int[] baseHeights = new int[51];
    static final int[] topOffsets = new int[49];
    private static final int FONT = 0;

    static {
        for (int i = 0; i < baseHeights.length; i++) {
            baseHeights[i] = 28;
        }
    }

    private final String[] lines;

    private TextLayout(String[] lines) {
        this.lines = lines;
    }

    static TextLayout create(String[] lines) {
        return new TextLayout(lines);
    }

    private int width() {
        int w = 0;
        for (int i = 0; i < lines.length; i++) {
            w = Math.max(w, FontFactory.getFont(FONT).stringWidth(lines[i]));
        }
        return w;
    }

    void drawBackground(Graphics g, int cx, int bottom) {
        int h = lines.length * FontFactory.getFontHeight(FONT);
        g.setColor(0xfffff0);
        int w = width();
        g.fillRect(cx - w / 2 - 2, bottom - h - 2, w + 4, h + 2);
    }

    void drawText(Graphics g, int cx, int bottom) {
        int lh = FontFactory.getFontHeight(FONT);
        g.setColor(0);
        for (int i = 0; i < lines.length; i++) {
            FontFactory.drawString(g, lines[i], cx, bottom - (lines.length - i) * lh - 1, Graphics.TOP | Graphics.HCENTER, FONT);
        }
    }

    /** The text does not change once made. */
    void update() {
    }
}
