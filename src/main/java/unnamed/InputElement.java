/*
 * Holds a form field's name and text and draws them through a ListItem whose full height sets the
 * element's height. activate hands the name, text, length limit and phone flag to the owner for
 * editing, and setText stores new text and passes it on to the field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text field of a form. Activating it opens the text entry; the text comes back through
 * HtmlView.setInputText.
 */
public final class InputElement extends Widget implements Listener, ItemOwner {

    private final String name;
    private String text;
    private final boolean phone;
    private int maxLength = 100;
    private boolean focused;
    /** The captioned field the input draws through. */
    private final ListItem field = new ListItem(this);

    public InputElement(String name, String value, String phone, boolean smiles, Browser browser) {
        super(browser);
        this.name = name;
        this.text = value == null ? "" : value;
        // Only a missing phone attribute or "0" leaves the field non-numeric.
        this.phone = phone != null && !phone.equals("0");
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        field.setText(this.text);
    }

    String getName() {
        return name;
    }

    String getText() {
        return text;
    }

    protected void layoutItems(int x, int y, int width) {
        // Example: width 200 and widthPercent 50 give 100; without a percentage the preferred
        // width is used, then the full width.
        int w = widthPercent > 0 ? width * widthPercent / 100 : getPrefWidth() > 0 ? getPrefWidth() : width;
        field.arrange(w);
        // The field is arranged to the width before the text goes in, and its fullHeight plus 3
        // becomes the element's height.
        field.setText(text);
        bounds.setBounds(x, y, w, field.fullHeight + 3);
    }

    protected void paint(Graphics g) {
        // The field's place is set on each paint, since a later layout can move the bounds.
        field.setPosition(bounds.getLeft(), bounds.getTop());
        g.setColor(0);
        field.drawItem(g, focused);
        if (focused) {
            Rect b = field.getBounds();
            Rect.drawRect(g, b.getLeft(), b.getTop() + 3, b.getWidth(), b.getHeight(), Palette.highlight);
        }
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
