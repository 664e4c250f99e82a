/*
 * Maps numeric ids to the program's user-visible strings; each id constant is an index into one
 * array, so get(id) returns the text stored at that position.
 */
package galaxy;

/**
 * The program's user-visible strings, looked up by number.
 */
public final class TextDirectory {

    public static final int CLOSE = 0;
    public static final int PRIMARY_TYPE3 = 1;
    public static final int PRIMARY_TYPE4 = 2;
    public static final int PRIMARY_TYPE5 = 3;
    public static final int PRIMARY_TYPE6 = 4;
    public static final int PRIMARY_TYPE8 = 5;
    public static final int PRIMARY_TYPE9 = 6;
    public static final int PRIMARY_TYPE12 = 7;
    public static final int PRIMARY_TYPE14 = 8;
    public static final int PRIMARY_TYPE15 = 9;
    public static final int PRIMARY_TYPE16 = 10;
    public static final int PRIMARY_TYPE19 = 11;
    public static final int SECONDARY_TYPE6 = 12;
    public static final int SECONDARY_TYPE11 = 13;
    public static final int SECONDARY_TYPE18 = 14;
    public static final int SECONDARY_TYPE19 = 15;
    public static final int IO_ERROR = 16;

    /**
     * Entry n is the text for id n, so this order must match the constants; for example,
     * SECONDARY_TYPE6 = 12 gives "Cancel".
     */
    private static final String[] TEXTS = {
        "Close", "Select", "Go", "Send", "Menu", "Chat", "Save", "Next", "Open", "Reply",
        "Retry", "Yes", "Cancel", "Exit", "Back", "No", "I/O error"
    };

    private TextDirectory() {
    }

    public static String get(int id) {
        // An id outside 0..16 throws ArrayIndexOutOfBoundsException, since there is no fallback
        // text.
        return TEXTS[id];
    }
}
