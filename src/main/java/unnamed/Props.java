/*
 * Parses a block of text into Pair entries and answers lookups on them. The constructor splits on
 * CRLF, skips blank lines and stores the key before the first = of each line; getValue scans in
 * insertion order, so with duplicate keys the first one wins. getIntValue and parseIntList pass
 * the text to ImageKeyIndex for number parsing.
 */
package unnamed;

import java.util.Vector;

import galaxy.ImageKeyIndex;
import multime.MultiME;

/**
 * Holds key=value pairs parsed from CRLF-separated lines. Keys and lookup names are lowercased, so
 * matching ignores case.
 */
public final class Props {

    private Vector pairs = new Vector();

    static {
        MultiME.classLoaded("iv");
    }

    public Props() {
    }

    public Props(String text) {
        text = text.trim();
        try {
            int index = 0;

            // Each pass cuts text at index, so index counts from the start of the remaining text;
            // after a blank line it is 2, which skips the CRLF.
            while (index < text.length()) {
                text = text.substring(index);

                int next = text.indexOf("\r\n");
                if (next == 0) {
                    index = 2;
                    continue;
                }
                if (next == -1) {
                    next = text.length();
                }
                String str = text.substring(0, next).trim();
                if (!str.equals("")) {
                    // A non-blank line without = makes substring throw; the catch ends parsing and
                    // keeps the pairs already read.
                    int p = str.indexOf("=");
                    Pair pair = new Pair(
                            this,
                            str.substring(0, p).trim().toLowerCase(),
                            str.substring(p + 1, (str.length() - 1))
                    );
                    pairs.addElement(pair);
                }
                index = next + 2;
            }
        } catch (Exception e) {
        }
    }

    public final String getValue(String name) {
        name = name.toLowerCase();
        for (int i = 0; i < pairs.size(); i++) {
            Pair pair = (Pair) pairs.elementAt(i);
            if (Pair.getKey(pair).equals(name)) {
                return Pair.getValue(pair);
            }
        }
        return null;
    }

    /**
     * Returns -1 when the key is absent, which cannot be told apart from a stored -1.
     */
    public final int getIntValue(String name) {
        String value = getValue(name);
        if (value != null) {
            return ImageKeyIndex.parseInt(value);
        }
        return -1;
    }

    /**
     * Splits on commas; null input gives null.
     */
    public static int[] parseIntList(String str) {
        if (str == null) {
            return null;
        }
        return ImageKeyIndex.parseInts(str, ',');
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("iv");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
