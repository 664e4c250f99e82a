package galaxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.Browser;
import unnamed.HttpRequest;
import unnamed.KeyUtil2;
import unnamed.ResourceManager;

/**
 * The program's start: a MIDlet whose canvas runs the main loop. It first reads the bundled pack
 * while it paints the loading progress, starts the record-store image cache, then opens the
 * Browser on the start page. The start page is the setting Start-URL (application property) or
 * start.url (system property); the server's pictures, object views and socket fallback are then
 * taken from the same host.
 */
public final class Game extends MIDlet implements Runnable, CommandListener {

    /** The running program and its canvas. */
    public static Game ui;
    public static Canvas game;

    private Browser browser;
    private volatile boolean running;
    private TextBox textBox;
    private Browser textOwner;

    protected void startApp() {
        if (ui != null) {
            if (textBox == null) {
                Display.getDisplay(this).setCurrent(game);
            }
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

    /** The start page: the setting, or the server's root. */
    private String startUrl() {
        String url = getAppProperty("Start-URL");
        if (url == null) {
            url = System.getProperty("start.url");
        }
        if (url != null) {
            int end = url.indexOf('/', 8);
            String host = url.substring(7, end < 0 ? url.length() : end);
            ResourceManager.setServer(host);
            HttpRequest.setSocketHost(host.indexOf(':') < 0 ? host : host.substring(0, host.indexOf(':')));
        }
        return url == null ? "http://server.example/" : url;
    }

    public void run() {
        LoadProgress.screenWidth = game.getWidth();
        LoadProgress.screenHeight = game.getHeight();
        Device.width = game.getWidth();
        Device.touchScreen = game.hasPointerEvents();
        ResourceManager.loadResources();
        ResourceManager.initRmsDownloader();
        browser = new Browser(new Device(), new KeyUtil2(), null);
        browser.activate();
        browser.load(startUrl(), false);
        LoadProgress.loaded = true;
        while (running) {
            // Pointer events wait while a tick handles and flushes the ones before them.
            synchronized (Browser.getPointer()) {
                Browser.getPointer().applyTarget();
                ResourceManager.onDownloadComplete();
                int key = Browser.getKeys().getKey();
                browser.update();
                Browser.getKeys().clear(key);
                if (Browser.getPointer().isDirty()) {
                    Browser.getPointer().flushPointer();
                }
            }
            game.repaint();
            ImageKeyIndex.sleep(50);
        }
    }

    /** Opens the page of a pers element: its name with the chosen head and body. */
    public void openBrowser(String target, int head, int body, boolean fixedHead, boolean fixedBody, boolean resizable) {
        browser.load(target + "?head=" + head + "&body=" + body, false);
    }

    /** The text entry for an input field; its text goes back to the window that asked. */
    public void editText(Browser owner, String name, String text, int maxLength, boolean phone) {
        textOwner = owner;
        textBox = new TextBox(name == null ? "" : name, text, Math.max(maxLength, text.length()),
                phone ? TextField.PHONENUMBER : TextField.ANY);
        textBox.addCommand(new Command("OK", Command.OK, 1));
        textBox.addCommand(new Command(TextDirectory.get(TextDirectory.SECONDARY_TYPE6), Command.CANCEL, 2));
        textBox.setCommandListener(this);
        Display.getDisplay(this).setCurrent(textBox);
    }

    /** Current text entry, or null. */
    public TextBox getTextBox() {
        return textBox;
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            textOwner.setInputText(textBox.getString());
        }
        textBox = null;
        Display.getDisplay(this).setCurrent(game);
    }

    /** The canvas: the loading progress, then the browser. */
    private final class Screen extends Canvas {

        protected void paint(Graphics g) {
            int w = getWidth();
            int h = getHeight();
            if (LoadProgress.loaded && browser != null && browser.paint(g) != -1) {
                return;
            }
            g.setColor(0xffffff);
            g.fillRect(0, 0, w, h);
            g.setColor(0);
            int barW = w * 2 / 3;
            int x = (w - barW) / 2;
            g.drawRect(x, h / 2 - 6, barW, 12);
            g.fillRect(x, h / 2 - 6, barW * LoadProgress.percent() / 100, 12);
        }

        protected void keyPressed(int keyCode) {
            int bit = KeyUtil2.fromKeyCode(keyCode);
            if (bit == 0) {
                int action = getGameAction(keyCode);
                bit = action == UP ? KeyUtil2.UP : action == DOWN ? KeyUtil2.DOWN : action == LEFT ? KeyUtil2.LEFT
                        : action == RIGHT ? KeyUtil2.RIGHT : action == FIRE ? KeyUtil2.FIRE : 0;
            }
            Browser.getKeys().post(bit);
        }

        protected void pointerPressed(int x, int y) {
            synchronized (Browser.getPointer()) {
                Browser.getPointer().setPosition(x, y);
            }
        }

        protected void pointerDragged(int x, int y) {
            synchronized (Browser.getPointer()) {
                Browser.getPointer().moveTo(x, y);
            }
        }

        protected void pointerReleased(int x, int y) {
            synchronized (Browser.getPointer()) {
                Browser.getPointer().endDrag();
            }
        }
    }
}
