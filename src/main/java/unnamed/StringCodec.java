package unnamed;

/**
 * Turns downloaded bytes into text.
 */
public final class StringCodec {

    private StringCodec() {
    }

    /** UTF-8 text of len bytes from off; undecodable bytes become '?'. */
    public static String decode(byte[] data, int off, int len) {
        try {
            return new String(data, off, len, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(data, off, len);
        }
    }
}
