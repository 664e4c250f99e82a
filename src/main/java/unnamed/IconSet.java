package unnamed;

/**
 * Icons with the image ids 1000..1999, read from the pack /res/_neo/icons (id 1000 + n is entry n).
 */
public final class IconSet {

    /** Set by ResourceLoader once the main pack is loaded. */
    static MenuItem[] icons = new MenuItem[0];

    private IconSet() {
    }

    /** The icon with this id, or null when the pack has none. */
    public static MenuItem getIconById(int id) {
        int n = id - 1000;
        return n >= 0 && n < icons.length ? icons[n] : null;
    }
}
