package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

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
        BodyParts.parts = loadItems("/res/_neo/parts", 501);
        IconSet.icons = loadItems("/res/_neo/icons", 1000);
        Pointer.closeIcon = new Picture(BodyParts.image(BodyParts.CLOSE_ICON));
    }

    /** The pictures of a pack without ids, as items labelled firstId, firstId + 1, ... */
    private static MenuItem[] loadItems(String pack, int firstId) {
        Image[] images = ResourceManager.loadImagesFromResource(pack, true);
        MenuItem[] items = new MenuItem[images == null ? 0 : images.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new MenuItem(String.valueOf(firstId + i), images[i], 1);
        }
        return items;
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
