package unnamed;

import galaxy.Game;
import galaxy.LoadProgress;

/**
 * Starts the program once for all tests, in MicroEmulator without a window, the way the README's
 * start command does, and waits until its loading has ended.
 */
final class Emulator {

    private static boolean started;

    static synchronized void start() throws InterruptedException {
        if (!started) {
            started = true;
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "galaxy.Game"});
        }
        for (int i = 0; i < 200 && !(Game.ui != null && LoadProgress.isLoaded()); i++) {
            Thread.sleep(50);
        }
    }
}
