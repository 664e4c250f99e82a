package unnamed;

/**
 * Finds the first <img .. src=".."> tag in a run of text.
 */
final class ImageTagParser {

    private static final int IMAGE_SIZE = 16;

    /** {the tag, its offset, its src} for the first img tag with a src, or null. */
    static String[] findImage(String s) {
        int at = s.indexOf("<img");
        int end = at < 0 ? -1 : s.indexOf('>', at);
        if (end < 0) {
            return null;
        }
        String tag = s.substring(at, end + 1);
        int src = tag.indexOf("src=\"");
        int srcEnd = src < 0 ? -1 : tag.indexOf('"', src + 5);
        if (srcEnd < 0) {
            return null;
        }
        return new String[] {tag, String.valueOf(at), tag.substring(src + 5, srcEnd)};
    }

    /** Inline pictures are drawn as squares of this size. */
    static int getImageSize() {
        return IMAGE_SIZE;
    }
}
