/*
 * Lays out its children at their full height, then shrinks itself to a fixed box and clips their
 * painting to it. When the children are taller than the box and dy is non-zero, each hasChanges
 * call shifts them up by dy and wraps them back once they have moved past their own height.
 * activate loads the action, if there is one, through the owner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A scrollbox: a box of fixed size whose content, when taller than the box, moves up by dy
 * pixels a tick and starts again from the bottom. A clickable box loads its action when
 * activated.
 */
public final class Focusable extends Widget implements Listener {

    private final int boxWidth;
    private final int boxHeight;
    private final int dy;
    private final String action;
    private final boolean clickable;
    private boolean focused;
    private int contentHeight;
    private int scrolled;

    public Focusable(Browser browser, int w, int h, int dy, String action, boolean clickable) {
        super(browser);
        this.boxWidth = w;
        this.boxHeight = h;
        this.dy = dy;
        this.action = action;
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public int getInnerWidth() {
        return boxWidth > 0 ? boxWidth : super.getInnerWidth();
    }

    protected void layoutItems(int x, int y, int width) {
        int w = boxWidth > 0 ? boxWidth : width;
        setPrefWidth(w);
        super.layoutItems(x, y, w);
        // Read before setBounds below replaces the height with boxHeight; the children have just
        // been placed afresh, so the scroll count restarts at 0.
        contentHeight = bounds.getHeight();
        scrolled = 0;
        bounds.setBounds(x, y, w, boxHeight);
    }

    public boolean hasChanges() {
        boolean changed = super.hasChanges();
        if (dy == 0 || contentHeight <= boxHeight) {
            return changed;
        }
        int step = dy;
        scrolled += dy;
        if (scrolled > contentHeight) {
            // Example: content 100, box 40, dy 10; once scrolled reaches 110 the step becomes 10 -
            // 140 = -130 and scrolled becomes -30, so the children move down and their top sits 30
            // pixels below the box top.
            step -= contentHeight + boxHeight;
            scrolled -= contentHeight + boxHeight;
        }
        for (int i = 0; i < childCount; i++) {
            children[i].shiftBy(0, -step);
        }
        return true;
    }

    protected void paint(Graphics g) {
        Rect saved = new Rect();
        Rect.readClip(g, saved);
        g.clipRect(bounds.getLeft(), bounds.getTop(), bounds.getWidth(), bounds.getHeight());
        super.paint(g);
        // The old clip goes back before the outline, so drawing after this widget is not held to
        // the box.
        saved.applyClip(g);
        if (focused) {
            bounds.drawOutline(g, Palette.highlight);
        }
    }

    public void onFocus() {
        focused = true;
    }

    public void onBlur() {
        focused = false;
    }

    public void activate() {
        if (action != null) {
            owner.load(action, false);
        }
    }
}
