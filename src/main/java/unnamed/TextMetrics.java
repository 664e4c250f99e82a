package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galaxy.LoadProgress;

/**
 * Text heights, drawing and wrapping, and the screen metrics that sizes are taken from.
 */
public final class TextMetrics {

    private TextMetrics() {
    }

    /** 3 is the screen height (the base of percentage heights); any other number its width. */
    public static int getMetric(int which) {
        return which == 3 ? LoadProgress.screenHeight : LoadProgress.screenWidth;
    }

    public static int heightFor(int font) {
        return FontFactory.getFontHeight(font);
    }

    /** Black text; align 0 from the top left, 1 centred on x, 2 centred on y, 4 centred on both. */
    public static void draw(Graphics g, String s, int x, int y, int align, int font) {
        g.setColor(0);
        int anchor = (align & 5) != 0 ? Graphics.HCENTER : Graphics.LEFT;
        FontFactory.drawString(g, s, x, (align & 6) != 0 ? y - heightFor(font) / 2 : y, Graphics.TOP | anchor, font);
    }

    /** s broken into lines of at most width pixels in font, at most maxLines of them. */
    public static String[] wrap(String s, int width, int maxLines, int font) {
        Vector lines = new Vector();
        String rest = s == null ? "" : s;
        while (rest.length() > 0 && lines.size() < maxLines) {
            int n = fitting(rest, width, font);
            lines.addElement(rest.substring(0, n).trim());
            rest = rest.substring(n).trim();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** How many leading characters of s fit in width, ending at a space; a first word too wide is kept whole. */
    static int fitting(String s, int width, int font) {
        javax.microedition.lcdui.Font f = FontFactory.getFont(font);
        int n = 0;
        while (n < s.length() && f.substringWidth(s, 0, n + 1) <= width) {
            n++;
        }
        if (n == s.length()) {
            return n;
        }
        int space = s.lastIndexOf(' ', n);
        if (space > 0) {
            return space + 1;
        }
        int next = s.indexOf(' ', Math.max(1, n));
        return next < 0 ? s.length() : next + 1;
    }
}
