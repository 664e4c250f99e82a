package unnamed;

import galaxy.LoadProgress;

/**
 * Design units: object views are laid out for a screen 240 units wide and scaled to the real one.
 */
public final class Units {

    private static final int DESIGN_WIDTH = 240;

    private Units() {
    }

    public static int toPixels(int units) {
        return LoadProgress.screenWidth <= 0 ? units : units * LoadProgress.screenWidth / DESIGN_WIDTH;
    }

    /** Whether a and b fall in the same one of n classes. */
    public static boolean matches(char a, char b, int n) {
        return a % n == b % n;
    }
}
