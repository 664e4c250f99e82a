package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A scroll indicator: vertical, or horizontal when made with 1. Its thumb shows which part of the
 * total is visible.
 */
public final class ScrollBar {

    private static final int WIDTH = 6;
    private final boolean horizontal;
    private int x;
    private int y;
    private int length;
    private int visible;
    private int total;
    private int position;

    public ScrollBar() {
        this(0);
    }

    public ScrollBar(int orientation) {
        horizontal = orientation == 1;
    }

    public static int getWidth() {
        return WIDTH;
    }

    public void setGeometry(int x, int y, int length) {
        this.x = x;
        this.y = y;
        this.length = length;
    }

    public void setRange(int visible, int total) {
        this.visible = visible;
        this.total = total;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** How far the view can still move back. */
    public int getPosition() {
        return position;
    }

    /** How far the view can still move on. */
    public int getRemaining() {
        return Math.max(0, total - visible - position);
    }

    /** Draws nothing while everything is visible. */
    public void paint(Graphics g) {
        if (total <= visible || total <= 0) {
            return;
        }
        int thumb = Math.max(WIDTH, length * visible / total);
        int at = (length - thumb) * position / Math.max(1, total - visible);
        g.setColor(0xdddddd);
        fill(g, 0, length);
        g.setColor(0x606060);
        fill(g, at, thumb);
    }

    private void fill(Graphics g, int from, int len) {
        if (horizontal) {
            g.fillRect(x + from, y, len, WIDTH);
        } else {
            g.fillRect(x - WIDTH, y + from, WIDTH, len);
        }
    }
}
