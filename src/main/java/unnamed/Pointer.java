package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of popups drawn over the screen (NumericKeypad): a framed box with an optional title and a
 * close icon, its own keys, and hit testing of taps.
 */
public class Pointer {

    /** The close icon of popup titles; set once the skin is loaded. */
    public static Picture closeIcon;

    protected int boxX;
    protected int boxY;
    protected int boxWidth;
    protected int boxHeight;
    protected int totalHeight;
    protected int border = 3;
    /** 0 inactive; otherwise the subclass's result of the last key. */
    protected int state;
    protected int font = 2;
    protected String title;
    protected final KeyBuffer keys = new KeyBuffer(true);

    public Pointer(KeyUtil2 keyUtil) {
    }

    public final void post(int key) {
        keys.post(key);
    }

    protected final int titleHeight() {
        return title == null ? 0 : Strings.titleHeight();
    }

    /** Makes the popup active once its box is set. */
    protected void updateLayout() {
        state = 1;
    }

    /** Draws the box and title; -1 while inactive, 1 when a title was drawn, else 0. */
    public int paint(Graphics g) {
        if (state == 0) {
            return -1;
        }
        Rect.fillRect(g, boxX, boxY, boxWidth, boxHeight, 0xf0f0f0);
        Strings.drawFrame(g, boxX, boxY, boxWidth, boxHeight, 0);
        if (title == null) {
            return 0;
        }
        Rect.fillRect(g, boxX + 1, boxY + 1, boxWidth - 2, titleHeight(), Strings.BACKGROUND_COLOR);
        g.setColor(Strings.FOREGROUND_COLOR);
        FontFactory.drawString(g, title, boxX + border + 3, boxY + 3, 0, font);
        if (closeIcon != null) {
            closeIcon.draw(g, boxX + boxWidth - border, boxY + 1 + titleHeight() / 2, Graphics.RIGHT | Graphics.VCENTER);
        }
        return 1;
    }

    /** -1 outside the box or while inactive, 2 on the close icon, 0 elsewhere in the box. */
    public int getKeyAt(int x, int y) {
        if (state == 0 || !Rect.inRect(boxX, boxY, boxX + boxWidth, boxY + boxHeight, x, y)) {
            return -1;
        }
        int closeLeft = boxX + boxWidth - border - (closeIcon == null ? 0 : closeIcon.getWidth());
        return title != null && y < boxY + titleHeight() && x >= closeLeft ? 2 : 0;
    }

    /** -1 while inactive, else 0; the subclass then reads its key. */
    public int processKeys() {
        return state == 0 ? -1 : 0;
    }
}
