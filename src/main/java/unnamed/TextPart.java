package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One part of a LineLayout line: a run of text in a font, or an inline object view (its alt text
 * shows while the view loads). x is where the part starts in the line.
 */
public final class TextPart {

    private final String text;
    private final int font;
    private final ViewRequest view;
    private final int x;
    private int widthLimit = -1;

    public TextPart(String text, int font, int x) {
        this.text = text == null ? "" : text;
        this.font = font;
        this.view = null;
        this.x = x;
    }

    public TextPart(ViewRequest view, String alt, int x) {
        this.text = alt == null ? "" : alt;
        this.font = 2;
        this.view = view;
        this.x = x;
    }

    /** Text wider than limit pixels is cut; a negative limit draws it all. */
    public void setWidthLimit(int limit) {
        widthLimit = limit;
    }

    public String getText() {
        return text;
    }

    /** Draws the part from lineX, vertically centred on centerY. */
    public void paint(Graphics g, int lineX, int centerY) {
        paint(g, lineX, centerY, false, 0);
    }

    /** As paint, but with typing true only the first chars characters of the text show. */
    public void paint(Graphics g, int lineX, int centerY, boolean typing, int chars) {
        if (view != null && view.getView() != null) {
            view.getView().paint(g, lineX + x, centerY + view.getHeight() / 2);
            return;
        }
        String s = typing ? text.substring(0, Math.max(0, Math.min(chars, text.length()))) : text;
        Rect saved = new Rect();
        Rect.readClip(g, saved);
        if (widthLimit >= 0) {
            g.clipRect(lineX + x, 0, widthLimit, Integer.MAX_VALUE / 2);
        }
        TextMetrics.draw(g, s, lineX + x, centerY, 2, font);
        saved.applyClip(g);
    }
}
