/*
 * Keeps a form check box's name, value and ticked state, lays it out as a square one medium-font
 * line high, and draws a tick when ticked; activate flips the state and asks the owner to repaint,
 * so getValue follows each toggle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A check box of a form; activating it ticks or unticks it. A ticked box sends its value.
 */
public final class CheckBoxElement extends Widget implements Listener {

    private final String name;
    private final String value;
    private boolean checked;
    private boolean focused;

    public CheckBoxElement(String name, String value, Browser browser) {
        super(browser);
        this.name = name;
        this.value = value;
    }

    String getName() {
        return name;
    }

    /** The value sent: the box's value when ticked, else null. */
    String getValue() {
        // A ticked box with no value of its own still sends "1", so only an unticked box yields
        // null.
        return checked ? (value == null ? "1" : value) : null;
    }

    protected void layoutItems(int x, int y, int width) {
        int size = FontFactory.getFontHeight(2);
        bounds.setBounds(x, y, size, size);
    }

    protected void paint(Graphics g) {
        bounds.fill(g, 0xffffff);
        bounds.drawOutline(g, focused ? Palette.highlight : 0x404040);
        if (checked) {
            g.setColor(0);
            int l = bounds.getLeft();
            int t = bounds.getTop();
            int s = bounds.getWidth();
            // The tick is two strokes inside the square; for a 16-pixel box at 0,0 they run from
            // 3,8 to 7,12 and on to 12,3.
            g.drawLine(l + 3, t + s / 2, l + s / 2 - 1, t + s - 4);
            g.drawLine(l + s / 2 - 1, t + s - 4, l + s - 4, t + 3);
        }
    }

    public void onFocus() {
        focused = true;
    }

    public void onBlur() {
        focused = false;
    }

    public void activate() {
        checked = !checked;
        owner.requestRepaint();
    }
}
