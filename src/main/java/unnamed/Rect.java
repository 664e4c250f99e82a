/*
 * An integer rectangle stored as left, top, width and height, plus static helpers that test
 * overlap and containment and draw filled, outlined or rounded boxes on an LCDUI Graphics. The
 * instance methods pass the rectangle's own fields to those static helpers. applyClip and readClip
 * move the bounds between a rectangle and a Graphics clip, and unionWith grows a rectangle to
 * cover another one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.ImageKeyIndex;
import multime.MultiME;

public class Rect {
    protected int left;
    protected int top;
    protected int width;
    protected int height;

    static {
        MultiME.classLoaded("fv");
    }

    public Rect() {
    }

    public Rect(int x, int y, int w, int h) {
        setBounds(x, y, w, h);
    }

    public final void setBounds(int x, int y, int w, int h) {
        this.left = x;
        this.top = y;
        this.width = w;
        this.height = h;
    }

    public final void copyFrom(Rect other) {
        left = other.left;
        top = other.top;
        width = other.width;
        height = other.height;
    }

    public void setPosition(int x, int y) {
        left = x;
        top = y;
    }

    public final void translate(int dx, int dy) {
        left += dx;
        top += dy;
    }

    public final void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int x) {
        this.left = x;
    }

    public int getRight() {
        return left + width;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return top + height;
    }

    public int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * The edges are inclusive, so rectangles that only touch count as overlapping: (0,0,10,10) and
     * (10,0,5,5) give true because 0+10 >= 10.
     */
    public static boolean overlaps(int x1, int y1, int w1, int h1,
            int x2, int y2, int w2, int h2) {
        return x1 + w1 >= x2
                && y1 + h1 >= y2
                && x1 <= x2 + w2
                && y1 <= y2 + h2;
    }

    /**
     * Inclusive on every side, so for (0,0,10,10) the point (10,10) is inside, unlike inRect,
     * which excludes the far edges.
     */
    public static boolean pointInside(int left, int top, int width,
            int height, int x, int y) {
        return x >= left && y >= top && x <= left + width && y <= top + height;
    }

    /**
     * A color of -1 keeps the color already set on the Graphics.
     */
    public static void fillRect(Graphics graphics, int x, int y, int w, int h,
            int color) {
        if (color != -1) {
            graphics.setColor(color);
        }
        graphics.fillRect(x, y, w, h);
    }

    public static void fillRoundRect(Graphics graphics, int x, int y, int w,
            int h, int arcW, int arcH, int color) {
        graphics.setColor(color);
        graphics.fillRoundRect(x, y, w, h, arcW, arcH);
    }

    /**
     * In LCDUI, drawRect covers one pixel more than its width and height, so passing w-1 and h-1
     * makes the outline cover exactly w by h pixels.
     */
    public static void drawRect(Graphics graphics, int x, int y, int w, int h,
            int color) {
        if (color != -1) {
            graphics.setColor(color);
        }
        graphics.drawRect(x, y, w - 1, h - 1);
    }

    public final boolean intersects(Rect other) {
        return overlaps(left, top, width, height, other.left, other.top,
                other.width, other.height);
    }

    public final boolean containsPoint(int x, int y) {
        return pointInside(left, top, width, height, x, y);
    }

    public final void fill(Graphics graphics, int color) {
        fillRect(graphics, left, top, width, height, color);
    }

    /**
     * Draws with the rectangle's own bounds, a 10-pixel arc and a fixed grey; the x, y and w
     * arguments are not read.
     */
    public final void fillRounded(Graphics graphics, int x, int y, int w) {
        fillRoundRect(graphics, left, top, width, height, 10, 10, 0x888888);
    }

    public final void drawOutline(Graphics graphics, int color) {
        drawRect(graphics, left, top, width, height, color);
    }

    /** The outline moved out by -dx and -dy on every side. */
    public final void drawOutline(Graphics graphics, int dx, int dy, int color) {
        drawRect(graphics, left + dx, top + dy, width - 2 * dx, height - 2 * dy, color);
    }

    /** Whether (px, py) lies in the rectangle from corner (x1, y1) up to, not including, (x2, y2). */
    public static boolean inRect(int x1, int y1, int x2, int y2, int px, int py) {
        return px >= x1 && py >= y1 && px < x2 && py < y2;
    }

    /**
     * Like fillRounded, this ignores its x, y and w arguments and draws a lighter grey outline
     * inside the rectangle's own bounds.
     */
    public final void drawRounded(Graphics graphics, int x, int y, int w) {
        graphics.setColor(0xBBBBBB);
        graphics.drawRoundRect(left, top, width - 1, height - 1, 10, 10);
    }

    public final void applyClip(Graphics graphics) {
        ImageKeyIndex.setClip(graphics, left, top, width, height);
    }

    /**
     * Copies the current clip of graphics into rect, so the clip can be restored later with
     * applyClip.
     */
    public static void readClip(Graphics graphics, Rect rect) {
        rect.setBounds(graphics.getClipX(), graphics.getClipY(),
                graphics.getClipWidth(), graphics.getClipHeight());
    }

    /**
     * The size arguments are worked out before anything changes, and the position is set last, so
     * both max terms still see the original left and top. (0,0,10,10) joined with (5,5,10,10)
     * gives (0,0,15,15).
     */
    public final void unionWith(Rect other) {
        int unionLeft = Math.min(left, other.left);
        int unionTop = Math.min(top, other.top);
        setSize(Math.max(left + width, other.left + other.width) - unionLeft,
                Math.max(top + height, other.top + other.height) - unionTop);
        setPosition(unionLeft, unionTop);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("fv");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
