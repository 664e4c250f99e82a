package galaxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.PointerState;
import unnamed.ResourceManager;

/**
 * The program's start: a MIDlet whose canvas runs the main loop. It first reads the bundled pack
 * while it paints the loading progress, starts the record-store image cache, then shows the
 * program's first screen.
 */
public final class Game extends MIDlet implements Runnable {

    /** The running program and its canvas. */
    public static Game ui;
    public static Canvas game;

    private final PointerState pointer = new PointerState();
    private volatile boolean running;

    protected void startApp() {
        if (ui != null) {
            return;
        }
        ui = this;
        game = new Screen();
        LoadProgress.screen = game;
        Display.getDisplay(this).setCurrent(game);
        running = true;
        new Thread(this).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    public void run() {
        LoadProgress.screenWidth = game.getWidth();
        LoadProgress.screenHeight = game.getHeight();
        Device.width = game.getWidth();
        Device.touchScreen = game.hasPointerEvents();
        ResourceManager.loadResources();
        ResourceManager.initRmsDownloader();
        LoadProgress.loaded = true;
        while (running) {
            pointer.applyTarget();
            ResourceManager.onDownloadComplete();
            if (pointer.isDirty()) {
                pointer.flushPointer();
            }
            game.repaint();
            ImageKeyIndex.sleep(50);
        }
    }

    /** The canvas: the loading progress, then the first screen. */
    private final class Screen extends Canvas {

        protected void paint(Graphics g) {
            int w = getWidth();
            int h = getHeight();
            g.setColor(0xffffff);
            g.fillRect(0, 0, w, h);
            g.setColor(0);
            if (!LoadProgress.loaded) {
                int barW = w * 2 / 3;
                int x = (w - barW) / 2;
                g.drawRect(x, h / 2 - 6, barW, 12);
                g.fillRect(x, h / 2 - 6, barW * LoadProgress.percent() / 100, 12);
            }
        }

        protected void pointerPressed(int x, int y) {
            pointer.setPosition(x, y);
        }

        protected void pointerDragged(int x, int y) {
            pointer.moveTo(x, y);
        }

        protected void pointerReleased(int x, int y) {
            pointer.endDrag();
        }
    }
}
