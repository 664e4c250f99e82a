/*
 * A singly linked chain of characters, each node carrying an int code, with a head and a size
 * counter that every node shares. setNext links nodes and grows the counter, and the first link
 * made while the counter is zero makes its node the head. matchChain then walks the chain from any
 * node, comparing it against a string. reset and staticSuperCleaningRoutine both drop the head and
 * zero the counter.
 */
package unnamed;

import multime.MultiME;

public final class CharNode {
    private char ch;
    private int code;
    private CharNode next;
    private static CharNode head;
    private static int size;

    static {
        MultiME.classLoaded("fy");
    }

    public CharNode(char ch, int code) {
        this.ch = ch;
        this.code = code;
    }

    /**
     * The head is fixed only while size is zero, so after reset the next node linked becomes the
     * new head.
     */
    public final void setNext(CharNode next) {
        this.next = next;
        if (size == 0) {
            head = this;
            size++;
        }
        size++;
    }

    public final CharNode getNext() {
        return next;
    }

    public final char getChar() {
        return ch;
    }

    public final int getCode() {
        return code;
    }

    /**
     * Walks from start one node per character and returns the node that matched the last
     * character; a chain a→b→c with text "ab" returns the b node. A mismatch, or a chain that ends
     * before the text does, gives null. It also gives null, without walking, when the shared size
     * is below the text length.
     */
    public static CharNode matchChain(CharNode start, String text) {
        int limit = text.length();
        if (size < limit) {
            return null;
        }

        CharNode current = start;
        int index = 0;
        boolean matched = true;
        while (current != null) {
            if (current.ch != text.charAt(index)) {
                matched = false;
                break;
            }
            index++;
            if (index >= limit) {
                break;
            }
            current = current.next;
        }

        return matched ? current : null;
    }

    public static CharNode getHead() {
        return head;
    }

    public static void reset() {
        head = null;
        size = 0;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("fy");
    }

    public static void staticSuperCleaningRoutine() {
        head = null;
        size = 0;
    }
}
