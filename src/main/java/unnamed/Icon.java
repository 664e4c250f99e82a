package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The select element of a form: it shows the chosen option and opens the drop-down list on
 * activation. sel names the chosen option by its value or by its index.
 */
public final class Icon extends Widget implements Listener {

    private final String name;
    private final String[] items;
    private final String[] values;
    private int selected;
    private boolean focused;

    public Icon(String name, String[] items, String[] values, String sel, Browser browser) {
        super(browser);
        this.name = name;
        this.items = items;
        this.values = values;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && values[i].equals(sel)) {
                selected = i;
                return;
            }
        }
        int index = galaxy.ImageKeyIndex.parseInt(sel);
        selected = index >= 0 && index < items.length ? index : 0;
    }

    public String[] getItems() {
        return items;
    }

    public int getSelectedIndex() {
        return selected;
    }

    public void setSelected(int index) {
        selected = index;
        owner.requestRepaint();
    }

    String getName() {
        return name;
    }

    /** The chosen option's value, or null when there are no options. */
    String getValue() {
        return values.length == 0 ? null : values[selected];
    }

    protected void layoutItems(int x, int y, int width) {
        bounds.setBounds(x, y, getPrefWidth() > 0 ? getPrefWidth() : width, FontFactory.getFontHeight(2) + 6);
    }

    protected void paint(Graphics g) {
        bounds.fill(g, 0xffffff);
        bounds.drawOutline(g, focused ? Palette.highlight : 0x808080);
        if (items.length > 0 && items[selected] != null) {
            g.setColor(0);
            FontFactory.drawString(g, items[selected], bounds.getLeft() + 3, bounds.getTop() + 3, 0, 2);
        }
        galaxy.ImageKeyIndex.draw(g, BodyParts.image(BodyParts.selectArrow), bounds.getRight() - 2,
                bounds.getTop() + bounds.getHeight() / 2, Graphics.RIGHT | Graphics.VCENTER);
    }

    public void onFocus() {
        focused = true;
    }

    public void onBlur() {
        focused = false;
    }

    /** Opens the drop-down list of the options. */
    public void activate() {
        owner.openPicker(this);
    }
}
