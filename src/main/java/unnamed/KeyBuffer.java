package unnamed;

/**
 * The key waiting to be handled, as a KeyUtil2 bit; 0 when there is none. A buffer made to give
 * each key once clears it as it is read.
 */
public final class KeyBuffer {

    private final boolean once;
    private int key;

    public KeyBuffer() {
        this(false);
    }

    public KeyBuffer(boolean once) {
        this.once = once;
    }

    public synchronized void post(int key) {
        this.key = key;
    }

    public synchronized int getKey() {
        int k = key;
        if (once) {
            key = 0;
        }
        return k;
    }

    public synchronized void clear() {
        key = 0;
    }

    /** Clears the key only while it is still the one that was handled. */
    public synchronized void clear(int handled) {
        if (key == handled) {
            key = 0;
        }
    }
}
