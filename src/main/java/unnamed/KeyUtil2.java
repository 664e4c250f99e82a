package unnamed;

/**
 * Key classification. Keys travel as bits: digit n is 1 << n, then up 1024, down 2048, left 4096,
 * right 8192, fire 16384, the left soft key 32768, pound 65536 (delete), star 131072 (confirm) and
 * the right soft key 262144.
 */
public final class KeyUtil2 {

    public static final int UP = 1024;
    public static final int DOWN = 2048;
    public static final int LEFT = 4096;
    public static final int RIGHT = 8192;
    public static final int FIRE = 16384;
    public static final int SOFT_LEFT = 32768;
    public static final int POUND = 65536;
    public static final int STAR = 131072;
    public static final int SOFT_RIGHT = 262144;

    /** The right soft key: back, close, no. */
    public static boolean isBackKey(int key) {
        return key == SOFT_RIGHT;
    }

    /** The left soft key: select, yes. */
    public static boolean isSelectKey(int key) {
        return key == SOFT_LEFT;
    }

    public static boolean isFireKey(int key) {
        return key == FIRE;
    }

    /** The bit of a phone key: digits, star, pound and the soft keys (-6 left, -7 right); else 0. */
    public static int fromKeyCode(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            return 1 << (keyCode - '0');
        }
        return keyCode == '*' ? STAR : keyCode == '#' ? POUND : keyCode == -6 ? SOFT_LEFT : keyCode == -7 ? SOFT_RIGHT : 0;
    }
}
