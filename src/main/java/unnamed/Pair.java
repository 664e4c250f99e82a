/*
 * Holds one key and its value, both fixed at construction and read back through static accessors
 * that take the pair.
 */
package unnamed;

/**
 * One key=value pair of a Props.
 */
final class Pair {

    private final String key;
    private final String value;

    Pair(Props owner, String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * A null pair throws NullPointerException here and in getValue.
     */
    static String getKey(Pair pair) {
        return pair.key;
    }

    static String getValue(Pair pair) {
        return pair.value;
    }
}
