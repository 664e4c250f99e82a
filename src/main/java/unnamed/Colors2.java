package unnamed;

/**
 * Colour of the selected row of a drop-down list.
 */
final class Colors2 {
    static final int SELECTED = 0x9bb5e6;
}
