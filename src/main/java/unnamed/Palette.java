package unnamed;

/**
 * Colour of the frame around a selected page element.
 */
final class Palette {
    static final int highlight = 0x2050c0;
}
