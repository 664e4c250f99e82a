package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import galaxy.Game;
import galaxy.LoadProgress;
import server.StandInServer;

/**
 * Starts the stand-in server on src/test/resources/www and the program once for all tests, in
 * MicroEmulator without a window, the way the README's start command does, and waits until its
 * loading has ended and the start page is shown.
 */
final class Emulator {

    static StandInServer server;
    private static final ByteArrayOutputStream requests = new ByteArrayOutputStream();

    static synchronized void start() throws Exception {
        if (server == null) {
            server = new StandInServer(new File("src/test/resources/www"), 0, 0);
            server.log = new PrintStream(requests, true);
            server.start();
            System.setProperty("start.url", url("index.html"));
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "galaxy.Game"});
        }
        waitFor(() -> Game.ui != null && LoadProgress.isLoaded() && browser() != null);
    }

    static String url(String page) {
        return "http://127.0.0.1:" + server.httpPort() + "/" + page;
    }

    /** Every request the server has printed so far. */
    static String requests() {
        return new String(requests.toByteArray());
    }

    /** The program's page window. */
    static Browser browser() throws Exception {
        java.lang.reflect.Field f = Game.class.getDeclaredField("browser");
        f.setAccessible(true);
        return (Browser) f.get(Game.ui);
    }

    /** Loads a page in the program's window and waits until it is shown. */
    static HtmlView open(String page) throws Exception {
        inLoop(() -> { browser().load(url(page), false); return null; });
        waitFor(() -> (Boolean) inLoop(() -> url(page).equals(browser().htmlView.getUrl()) && !browser().isBusy()));
        return browser().htmlView;
    }

    /** Posts a key as the canvas does and waits for the main loop to take it. */
    static void press(int key) throws Exception {
        Browser.getKeys().post(key);
        waitFor(() -> Browser.getKeys().getKey() == 0);
        Thread.sleep(60);
    }

    /** A tap as the canvas reports it: press, then release, at (x, y). */
    static void tap(int x, int y) throws Exception {
        synchronized (Browser.getPointer()) {
            Browser.getPointer().setPosition(x, y);
            Browser.getPointer().endDrag();
        }
        Thread.sleep(150);
    }

    /** A drag as the canvas reports it, from (x, y1) to (x, y2). */
    static void drag(int x, int y1, int y2) throws Exception {
        PointerState p = Browser.getPointer();
        synchronized (p) {
            p.setPosition(x, y1);
        }
        Thread.sleep(150);
        synchronized (p) {
            p.moveTo(x, y2);
        }
        Thread.sleep(150);
        synchronized (p) {
            p.endDrag();
        }
    }

    interface Call {
        Object run() throws Exception;
    }

    /** Runs a call between two ticks of the main loop, as the program's own calls run. */
    static Object inLoop(Call c) throws Exception {
        synchronized (Browser.getPointer()) {
            return c.run();
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition c) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (c.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
