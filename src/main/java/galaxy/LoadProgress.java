package galaxy;

import javax.microedition.lcdui.Canvas;

/**
 * Loading progress, load modes and the screen's size. step() and tick() repaint the screen so
 * that long work shows its progress.
 */
public final class LoadProgress {

    public static int screenWidth;
    public static int screenHeight;
    public static boolean isLowEnd;
    public static int progress;
    /** The canvas that step() and tick() repaint; set by the start. */
    static Canvas screen;
    private static int total;
    private static int done;
    private static boolean jarMode;
    private static boolean skipping;
    /** Set by the start once every start-up load has ended. */
    static volatile boolean loaded;

    private LoadProgress() {
    }

    public static void setTotal(int count) {
        total = count;
        done = 0;
    }

    public static void advance(int count) {
        done += count;
    }

    /** Percent loaded, 0..100. */
    static int percent() {
        return total <= 0 ? 0 : Math.min(100, done * 100 / total);
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static boolean isJarMode() {
        return jarMode;
    }

    public static boolean isSkipping() {
        return skipping;
    }

    public static void step() {
        if (screen != null) {
            screen.repaint();
        }
        Thread.yield();
    }

    public static void tick() {
        step();
    }
}
