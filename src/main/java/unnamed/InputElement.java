package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text field of a form. Activating it opens the text entry; the text comes back through
 * HtmlView.setInputText.
 */
public final class InputElement extends Widget implements Listener {

    private final String name;
    private String text;
    private final boolean phone;
    private final boolean smiles;
    private int maxLength = 100;
    private boolean focused;

    public InputElement(String name, String value, String phone, boolean smiles, Browser browser) {
        super(browser);
        this.name = name;
        this.text = value == null ? "" : value;
        this.phone = phone != null && !phone.equals("0");
        this.smiles = smiles;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    String getName() {
        return name;
    }

    String getText() {
        return text;
    }

    protected void layoutItems(int x, int y, int width) {
        int w = widthPercent > 0 ? width * widthPercent / 100 : getPrefHeight() > 0 ? getPrefHeight() : width;
        bounds.setBounds(x, y, w, FontFactory.getFontHeight(2) + 6);
    }

    protected void paint(Graphics g) {
        bounds.fill(g, 0xffffff);
        bounds.drawOutline(g, focused ? Palette.highlight : 0x808080);
        Rect saved = new Rect();
        Rect.readClip(g, saved);
        g.clipRect(bounds.getLeft() + 2, bounds.getTop(), bounds.getWidth() - 4, bounds.getHeight());
        g.setColor(0);
        FontFactory.drawString(g, text, bounds.getLeft() + 3, bounds.getTop() + 3, 0, 2);
        saved.applyClip(g);
    }

    public void onFocus() {
        focused = true;
    }

    public void onBlur() {
        focused = false;
    }

    /** Opens the text entry, numeric for a phone field. */
    public void activate() {
        owner.editText(name, text, maxLength, phone);
    }
}
