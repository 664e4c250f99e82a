package unnamed;

import java.util.Vector;

/**
 * The last steps of start-up loading, and the markup of rating pictures.
 */
public final class ResourceLoader {

    /** Icon ids of a lit and an unlit rating star. */
    private static final int STAR_ON = 1000;
    private static final int STAR_OFF = 1001;
    private static final int STARS = 5;

    private ResourceLoader() {
    }

    /** Runs after the main pack is read: the skin's parts and the icons come next. */
    public static void finishLoading() {
        BodyParts.load();
        IconSet.load();
        Pointer.closeIcon = new Picture(BodyParts.image(BodyParts.CLOSE_ICON));
    }

    /** One img tag a star for a rating of ic out of five: ic lit stars, then unlit ones. */
    public static Vector getRatingImages(int ic) {
        Vector v = new Vector();
        for (int i = 0; i < STARS; i++) {
            v.addElement("<img src=\"" + (i < ic ? STAR_ON : STAR_OFF) + "\"/>");
        }
        return v;
    }
}
