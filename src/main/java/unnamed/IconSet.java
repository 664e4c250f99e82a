package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Icons with the image ids 1000..1999, read from the pack /res/_neo/icons (id 1000 + n is entry n).
 */
public final class IconSet {

    private static MenuItem[] icons = new MenuItem[0];

    private IconSet() {
    }

    /** Reads the icons pack; ResourceLoader runs it once the main pack is loaded. */
    static void load() {
        Image[] images = ResourceManager.loadImagesFromResource("/res/_neo/icons", true);
        icons = new MenuItem[images == null ? 0 : images.length];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = new MenuItem(String.valueOf(1000 + i), images[i], 1);
        }
    }

    /** The icon with this id, or null when the pack has none. */
    public static MenuItem getIconById(int id) {
        int n = id - 1000;
        return n >= 0 && n < icons.length ? icons[n] : null;
    }
}
