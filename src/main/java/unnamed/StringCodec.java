package unnamed;

/**
 * Turns downloaded bytes into text: UTF-8, as Widget.readUtf8 decodes it.
 */
public final class StringCodec {

    private StringCodec() {
    }

    public static String decode(byte[] data, int off, int len) {
        return Widget.readUtf8(data, off, len);
    }
}
