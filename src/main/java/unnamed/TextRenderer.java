package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.ImageKeyIndex;

/**
 * Draws text in one colour and font; its static helpers tidy label and option texts.
 */
public final class TextRenderer {

    private final int color;
    private int font = 2;

    TextRenderer(int color) {
        this.color = color;
    }

    /** Option text as shown: entities &lt; &gt; &quot; &amp; become their characters. */
    public static String convert(String s) {
        if (s == null) {
            return null;
        }
        s = ImageKeyIndex.replace(s, "&lt;", "<");
        s = ImageKeyIndex.replace(s, "&gt;", ">");
        s = ImageKeyIndex.replace(s, "&quot;", "\"");
        return normalize(ImageKeyIndex.replace(s, "&amp;", "&"));
    }

    /** A label on one line: line breaks and runs of spaces become one space, ends trimmed. */
    public static String normalize(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        boolean space = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c <= ' ') {
                space = sb.length() > 0;
            } else {
                if (space) {
                    sb.append(' ');
                }
                space = false;
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void setFont(int font) {
        this.font = font;
    }

    /** align 0 left, 1 centre, 2 right of x; y is the top. */
    public void draw(Graphics g, String s, int x, int y, int align) {
        g.setColor(color);
        FontFactory.drawString(g, s, x, y, Graphics.TOP | (align == 1 ? Graphics.HCENTER : align == 2 ? Graphics.RIGHT : Graphics.LEFT), font);
    }

    public int getHeight() {
        return FontFactory.getFontHeight(font);
    }
}
