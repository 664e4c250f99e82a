package galaxy;

/**
 * Device and host facts: the server hosts to rotate through, the screen width sent to the server
 * and the touch state.
 */
public final class Device {

    /** "host[:port]" entries, or null for no rotation. */
    public static String[] hosts;
    public static int hostIndex;
    public static int width;
    public static int p2Value;
    public static boolean touchScreen;
    private static boolean touchEnabled = true;
    private static boolean keysLocked;

    public static boolean softKeysLocked() {
        return keysLocked;
    }

    public static boolean isTouchEnabled() {
        return touchEnabled && touchScreen;
    }

    public static void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Vertical centre of the screen, where popups are placed. */
    public static int getCenterY(Object popup) {
        return LoadProgress.screenHeight / 2;
    }
}
