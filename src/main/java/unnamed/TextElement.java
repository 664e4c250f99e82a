package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A run of text in one font and colour (Widget.color), wrapped over as many lines as the width
 * it is laid out in needs. Runs of white space show as one space.
 */
public class TextElement extends Widget {

    private String text;
    private final int font;
    private String[] lines = new String[0];

    public TextElement(String text, int font, Browser browser) {
        super(browser);
        this.font = font;
        this.text = collapse(text == null ? "" : text);
    }

    private static String collapse(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > ' ') {
                sb.append(c);
            } else if (sb.length() == 0 || sb.charAt(sb.length() - 1) != ' ') {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    public final int getFontSize() {
        return font;
    }

    /** Width of the text up to its first space. */
    public final int getFirstWordWidth() {
        int space = text.indexOf(' ', 1);
        return FontFactory.getFont(font).stringWidth(space < 0 ? text : text.substring(0, space));
    }

    public final void trimLeading() {
        while (text.startsWith(" ")) {
            text = text.substring(1);
        }
    }

    public final String getText() {
        return text;
    }

    /** The text is laid out as one block, so no part of it is left for another line. */
    public final boolean hasMoreLines() {
        return false;
    }

    protected void layoutItems(int x, int y, int width) {
        lines = TextMetrics.wrap(text, Math.max(1, width), Integer.MAX_VALUE, font);
        int w = 0;
        for (int i = 0; i < lines.length; i++) {
            w = Math.max(w, FontFactory.getFont(font).stringWidth(lines[i]));
        }
        bounds.setBounds(x, y, w, lines.length * FontFactory.getFontHeight(font));
    }

    protected void paint(Graphics g) {
        paintText(g, color);
    }

    /** Draws the lines from the top left of the bounds; an underline marks a link. */
    protected final void paintText(Graphics g, int textColor) {
        int lh = FontFactory.getFontHeight(font);
        for (int i = 0; i < lines.length; i++) {
            g.setColor(textColor);
            FontFactory.drawString(g, lines[i], bounds.getLeft(), bounds.getTop() + i * lh, 0, font);
        }
    }

    /** Line height of this text. */
    protected final int lineHeight() {
        return FontFactory.getFontHeight(font);
    }

    /** Widths of the laid-out lines, for underlining. */
    protected final int lineWidth(int i) {
        return FontFactory.getFont(font).stringWidth(lines[i]);
    }

    protected final int lineCount() {
        return lines.length;
    }
}
