package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The bar of a pulsing portal element: how tall it grows, by how much a tick, and its drawing.
 */
final class Pulse {

    static int maxHeight = 20;
    static int step = 2;

    /** Fills the bar from x1 to x2 across top..bottom, barW wide, centred, in colour r:g:b. */
    static void paintBar(Graphics g, int x1, int x2, int top, int bottom, int barW, int r, int gr, int b) {
        g.setColor(r & 255, gr & 255, b & 255);
        int y = top + (bottom - top - barW) / 2;
        g.fillRect(x1, y, Math.max(0, x2 - x1), barW);
    }
}
