package galaxy;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Parsing, image key ids, clipping and drawing helpers shared by the program.
 */
public final class ImageKeyIndex {

    private static final Random RANDOM = new Random();
    private static final int[] savedClip = new int[4];

    private ImageKeyIndex() {
    }

    /** Decimal value of s, or 0 when s is null or not a number. */
    public static int parseInt(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The numeric id of an image key, or 0 when the key is not a number. */
    public static int getKeyId(String key) {
        if (key == null || key.length() == 0) {
            return 0;
        }
        for (int i = 0; i < key.length(); i++) {
            if (key.charAt(i) < '0' || key.charAt(i) > '9') {
                return 0;
            }
        }
        return parseInt(key);
    }

    /** s with every occurrence of find replaced by repl. */
    public static String replace(String s, String find, String repl) {
        if (s == null || find == null || find.length() == 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        int from = 0;
        int at;
        while ((at = s.indexOf(find, from)) >= 0) {
            sb.append(s.substring(from, at)).append(repl);
            from = at + find.length();
        }
        return sb.append(s.substring(from)).toString();
    }

    public static void saveClip(Graphics g) {
        savedClip[0] = g.getClipX();
        savedClip[1] = g.getClipY();
        savedClip[2] = g.getClipWidth();
        savedClip[3] = g.getClipHeight();
    }

    public static void restoreClip(Graphics g) {
        g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }

    public static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, LoadProgress.screenWidth, LoadProgress.screenHeight);
    }

    /** "1,2;3,4" with rows ';' and cells ',' gives {{1,2},{3,4}}. */
    public static int[][] parseGrid(String s, char rowSep, char cellSep) {
        String[] rows = split(s, rowSep);
        int[][] grid = new int[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            grid[i] = parseInts(rows[i], cellSep);
        }
        return grid;
    }

    /** "#rrggbb" (hex) or a decimal number; 0 when it is neither. */
    public static int parseColor(String s) {
        if (s == null) {
            return 0;
        }
        s = s.trim();
        try {
            return s.startsWith("#") ? Integer.parseInt(s.substring(1), 16) : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int[] parseInts(String s, char sep) {
        String[] parts = split(s, sep);
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = parseInt(parts[i]);
        }
        return values;
    }

    /** The pieces of s between separators; null when s is null. */
    public static String[] split(String s, char sep) {
        if (s == null) {
            return null;
        }
        Vector parts = new Vector();
        int from = 0;
        int at;
        while ((at = s.indexOf(sep, from)) >= 0) {
            parts.addElement(s.substring(from, at));
            from = at + 1;
        }
        parts.addElement(s.substring(from));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static String[] splitLines(String s) {
        return split(replace(s, "\r", ""), '\n');
    }

    /** A random value in min..max, both included. */
    public static int randomInt(int min, int max) {
        return max <= min ? min : min + random(max - min + 1);
    }

    /** A random value in 0..n-1. */
    public static int random(int n) {
        return n <= 0 ? 0 : (RANDOM.nextInt() & 0x7fffffff) % n;
    }

    /** Whether s matches pattern, where '*' stands for any run of characters and '?' for one. */
    public static boolean matches(String pattern, String s) {
        return matchesFrom(pattern, 0, s, 0);
    }

    private static boolean matchesFrom(String p, int pi, String s, int si) {
        if (pi == p.length()) {
            return si == s.length();
        }
        char c = p.charAt(pi);
        if (c == '*') {
            for (int k = si; k <= s.length(); k++) {
                if (matchesFrom(p, pi + 1, s, k)) {
                    return true;
                }
            }
            return false;
        }
        return si < s.length() && (c == '?' || c == s.charAt(si)) && matchesFrom(p, pi + 1, s, si + 1);
    }

    /** A rectangle outline; a non-zero fill colour also fills it first. */
    public static void drawBox(Graphics g, int x, int y, int w, int h, int color, int fill) {
        if (fill != 0) {
            g.setColor(fill);
            g.fillRect(x, y, w, h);
        }
        drawFrame(g, x, y, w, h, color);
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void draw(Graphics g, Image img, int x, int y, int anchor) {
        if (img != null) {
            g.drawImage(img, x, y, anchor);
        }
    }

    /** Draws img cut to w pixels of width. */
    public static void draw(Graphics g, Image img, int x, int y, int w, int anchor) {
        if (img == null) {
            return;
        }
        saveClip(g);
        int top = (anchor & Graphics.VCENTER) != 0 ? y - img.getHeight() / 2
                : (anchor & Graphics.BOTTOM) != 0 ? y - img.getHeight() : y;
        g.clipRect(x, top, w, img.getHeight());
        g.drawImage(img, x, y, anchor);
        restoreClip(g);
    }

    /** Repeats img from x across w pixels. */
    public static void drawTiled(Graphics g, Image img, int x, int y, int w, int anchor, int unused) {
        if (img == null || img.getWidth() <= 0) {
            return;
        }
        saveClip(g);
        g.clipRect(x, y, w, img.getHeight());
        for (int dx = 0; dx < w; dx += img.getWidth()) {
            g.drawImage(img, x + dx, y, Graphics.TOP | Graphics.LEFT);
        }
        restoreClip(g);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
