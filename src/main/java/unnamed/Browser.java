package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import galaxy.Device;
import galaxy.LoadProgress;
import galaxy.Log;
import galaxy.TextDirectory;

/**
 * The page window: it fetches a page, shows it in its HtmlView with the SoftKeyBar below,
 * and turns keys and taps into focus moves, scrolling and link activation. Dialogs (ConfirmDialog)
 * are Browsers too; the one open on top of a window gets its keys and taps first.
 */
public class Browser {

    public int viewX;
    public int viewY;
    public int viewHeight;
    /** -1 a tap missed, 0 it selected something new, 1 it hit the selection again. */
    public int clickState;
    protected HtmlView scrollView;
    protected HtmlView htmlView;
    public static int topMargin;
    public static int leftMargin;
    public static int margin = 4;
    protected SoftKeyBar messageBar;
    protected int width;
    protected int height;
    protected int left;
    protected int top;
    protected int contentTop;
    protected int contentHeight;
    protected boolean modal;
    protected boolean shown;
    protected Rect closeButton = new Rect();
    /** The device's key and pointer input, shared by every window. */
    protected static final KeyBuffer keys = new KeyBuffer();
    protected static final PointerState pointer = new PointerState();

    private HttpRequest request;
    private String requestUrl;
    private final Vector history = new Vector();
    private OptionPicker picker;
    private ConfirmDialog dialog;
    private LinkElement confirmedLink;
    private final Device device;
    private final KeyUtil2 keyUtil;
    private String listAction;
    private Icon listChoice;

    public Browser(Device device, KeyUtil2 keyUtil, InputHandler input) {
        this.device = device;
        this.keyUtil = keyUtil;
        width = LoadProgress.screenWidth;
        height = LoadProgress.screenHeight;
        if (!(this instanceof ConfirmDialog)) {
            messageBar = new SoftKeyBar(width, height, false);
            viewHeight = messageBar.getTop();
        } else {
            viewHeight = height;
        }
        contentHeight = viewHeight;
        htmlView = new HtmlView(this);
        scrollView = htmlView;
    }

    /** The p1 value sent with each request: the height of the screen. */
    public static int getP1() {
        return LoadProgress.screenHeight;
    }

    public static Font getFont(int id) {
        return FontFactory.getFont(id);
    }

    /** Queues a picture of the page for HtmlView.loadPendingImages; "+" marks one to store. */
    public static void loadImage(LinkElement link, HtmlView view, boolean store) {
        view.pendingImages.addElement((store ? "+" : "") + link.getImageUrl());
    }

    public static KeyBuffer getKeys() {
        return keys;
    }

    public static PointerState getPointer() {
        return pointer;
    }

    public int getViewWidth() {
        return width - leftMargin - ScrollBar.getWidth() - (this instanceof ConfirmDialog ? 2 * margin : 2);
    }

    /** True while a page is being fetched. */
    public boolean isBusy() {
        return request != null;
    }

    public void requestRepaint() {
        if (galaxy.Game.game != null) {
            galaxy.Game.game.repaint();
        }
    }

    /** A dialog's page fills its box below the title. */
    public void setSize(int w, int h) {
        width = w;
        height = h;
        viewHeight = h - Strings.titleHeight() - 2 * margin;
    }

    /** Shows the window. */
    public void activate() {
        shown = true;
        htmlView.startRefresh();
        showSoftKeys();
    }

    public void close(boolean keepHistory) {
        shown = false;
        htmlView.stopRefresh();
    }

    /** 0: the window may close; -1 when it is not shown. */
    public int checkCloseAllowed() {
        return shown ? 0 : -1;
    }

    /** Shows a page from markup, without fetching. */
    public void loadHtml(String html) {
        HtmlView view = new HtmlView(this);
        view.loadPage(html, null);
        show(view);
    }

    /** Fetches url (after the page's hlink values are put in) and shows it; a form sends its fields. */
    public void load(String url, boolean withForm) {
        send(url, withForm, null, null, null);
    }

    /** Sends the page's fields, and the button's name=param and cmd, to href. */
    void submit(String href, String name, String param, String cmd, String action) {
        if (this instanceof ConfirmDialog && action != null) {
            if (action.equals("confirm_yes")) {
                ((ConfirmDialog) this).setResultOk();
            } else if (action.equals("confirm_no")) {
                ((ConfirmDialog) this).setResultCancel();
            }
            return;
        }
        if (href != null) {
            send(href, true, name, param, cmd);
        }
    }

    private void send(String url, boolean withForm, String name, String param, String cmd) {
        url = resolve(htmlView.expandVariables(url));
        Log.sout("browser.load " + url);
        if (request != null) {
            request.cancel();
        }
        request = new HttpRequest();
        request.setUrl(url);
        requestUrl = url;
        if (withForm) {
            Vector fields = htmlView.elements == null ? new Vector() : htmlView.elements;
            for (int i = 0; i < fields.size(); i++) {
                Object f = fields.elementAt(i);
                if (f instanceof InputElement) {
                    request.addFormField(((InputElement) f).getName(), ((InputElement) f).getText());
                } else if (f instanceof CheckBoxElement && ((CheckBoxElement) f).getValue() != null) {
                    request.addFormField(((CheckBoxElement) f).getName(), ((CheckBoxElement) f).getValue());
                } else if (f instanceof Icon && ((Icon) f).getValue() != null) {
                    request.addFormField(((Icon) f).getName(), ((Icon) f).getValue());
                }
            }
            if (name != null) {
                request.addFormField(name, param == null ? "" : param);
            }
            if (cmd != null) {
                request.addFormField("cmd", cmd);
            }
            request.endMultipart();
        }
        request.start();
    }

    /** url against the address of the page shown: absolute, from the host's root, or beside it. */
    private String resolve(String url) {
        String base = htmlView.getUrl();
        if (base == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (url.startsWith("/")) {
            int slash = base.indexOf('/', 8);
            return (slash < 0 ? base : base.substring(0, slash)) + url;
        }
        return base.substring(0, base.lastIndexOf('/') + 1) + url;
    }

    /** The fetched page, or the error page when the fetch failed. */
    private void pageArrived() {
        byte[] data = request.takeResponse();
        String url = requestUrl;
        request = null;
        htmlView.stopRefresh();
        HtmlView view = new HtmlView(this);
        if (data == null) {
            Log.sout("browser.load failed " + url);
            view.loadPage("<p>" + TextDirectory.get(TextDirectory.IO_ERROR) + "</p>", url);
            messageBar.setTexts(TextDirectory.get(TextDirectory.PRIMARY_TYPE16), TextDirectory.get(TextDirectory.SECONDARY_TYPE18));
            show(view);
            return;
        }
        if (history.isEmpty() || !url.equals(history.lastElement())) {
            history.addElement(url);
        }
        view.loadPage(StringCodec.decode(data, 0, data.length), url);
        showSoftKeys();
        show(view);
        htmlView.startRefresh();
    }

    /** Puts a laid-out page in the window. */
    private void show(HtmlView view) {
        htmlView = view;
        scrollView = view;
        requestRepaint();
    }

    private void showSoftKeys() {
        if (messageBar != null) {
            messageBar.showWithTexts(TextDirectory.get(TextDirectory.PRIMARY_TYPE3), TextDirectory.get(TextDirectory.SECONDARY_TYPE18));
        }
    }

    /** Asks text first, then follows the link on yes. */
    void confirm(LinkElement link, String text, String yes, String no) {
        confirmedLink = link;
        openDialog().setupConfirm(text, yes, no, null, null, true);
    }

    /** Shows a link's hint in an OK dialog. */
    void showHint(String hint) {
        confirmedLink = null;
        ConfirmDialog d = openDialog();
        d.setMode(2);
        d.showHtml(hint);
        d.layoutDialog();
        d.activate();
    }

    /** Offers a title menu's list (items split by '|'); the choice is loaded as lst_action + value. */
    void showList(String title, String list, String action) {
        String[] items = galaxy.ImageKeyIndex.split(list == null ? "" : list, '|');
        listAction = action;
        listChoice = new Icon(title, items, items, null, this);
        listChoice.bounds.setBounds(0, viewHeight / 2, width, 0);
        openPicker(listChoice);
    }

    private ConfirmDialog openDialog() {
        dialog = new ConfirmDialog(width - 20, viewHeight - 20, device, keyUtil, null, messageBar);
        dialog.setOwner(this);
        return dialog;
    }

    /** Opens the drop-down list of a select element. */
    void openPicker(Icon select) {
        picker = new OptionPicker(this);
        picker.open(select, FontFactory.createRenderer(0));
        requestRepaint();
    }

    /** Opens the text entry for an input field. */
    void editText(String name, String text, int maxLength, boolean phone) {
        galaxy.Game.ui.editText(this, name, text, maxLength, phone);
    }

    /** The text entered for the focused input field. */
    public void setInputText(String text) {
        htmlView.setInputText(text);
        requestRepaint();
    }

    /** One tick: the fetch, the dialog or list on top, keys, taps and pictures. -1 when hidden. */
    public int update() {
        if (!shown) {
            return -1;
        }
        if (request != null && request.isFinished()) {
            pageArrived();
        }
        if (dialog != null) {
            updateDialog();
            return 0;
        }
        int key = keys.getKey();
        if (picker != null) {
            updatePicker(key);
        } else {
            if (key != 0) {
                handleKey(key);
            }
            handleTouch();
        }
        if (htmlView.elements != null && htmlView.loadPendingImages()) {
            requestRepaint();
        }
        return 0;
    }

    private void updateDialog() {
        dialog.checkCloseAllowed();
        if (dialog.update() == 2) {
            boolean yes = dialog.getCloseState() == 2;
            dialog.close(false);
            dialog = null;
            keys.clear();
            showSoftKeys();
            if (yes && confirmedLink != null) {
                confirmedLink.follow();
            }
            confirmedLink = null;
        }
    }

    private void updatePicker(int key) {
        boolean chosen = false;
        if (key == KeyUtil2.UP) {
            picker.moveUp();
        } else if (key == KeyUtil2.DOWN) {
            picker.moveDown();
        } else if (KeyUtil2.isFireKey(key) || KeyUtil2.isSelectKey(key)) {
            picker.select();
            chosen = true;
        } else if (KeyUtil2.isBackKey(key)) {
            picker.close();
        }
        if (pointer.isReleased()) {
            picker.handleClick(pointer.getCurX(), pointer.getCurY());
            picker.confirm();
            chosen = clickState >= 0;
            picker.close();
        }
        if (!picker.isOpen()) {
            picker = null;
            if (chosen && listChoice != null) {
                load(listAction + listChoice.getSelectedIndex(), false);
            }
            listChoice = null;
        }
        requestRepaint();
    }

    protected void handleKey(int key) {
        int step = viewHeight / 4;
        boolean failed = messageBar != null && TextDirectory.get(TextDirectory.PRIMARY_TYPE16).equals(messageBar.getPrimaryText());
        if (key == KeyUtil2.UP) {
            htmlView.focusPrevious(step);
        } else if (key == KeyUtil2.DOWN) {
            htmlView.focusNext(step);
        } else if (key == KeyUtil2.LEFT) {
            htmlView.pageUp();
        } else if (key == KeyUtil2.RIGHT) {
            htmlView.pageDown();
        } else if (KeyUtil2.isFireKey(key) || KeyUtil2.isSelectKey(key)) {
            if (failed) {
                load(requestUrl, false);
            } else {
                htmlView.activateFocused(false);
            }
        } else if (KeyUtil2.isBackKey(key) && history.size() > (failed ? 0 : 1)) {
            if (!failed) {
                history.removeElementAt(history.size() - 1);
            }
            load((String) history.lastElement(), false);
        }
    }

    /** A drag scrolls the page; a tap selects, a second tap on the selection activates it. */
    public int handleTouch() {
        if (!pointer.isDirty()) {
            return 0;
        }
        int dx = pointer.deltaX();
        int dy = pointer.deltaY();
        if (pointer.isPressed() && (pointer.isFrozen() || Math.abs(dx) > 4 || Math.abs(dy) > 4)) {
            htmlView.scrollTo(-dx, -dy, false);
            pointer.lockX(true);
            pointer.lockY(true);
        } else if (pointer.isReleased()) {
            int x = pointer.getCurX();
            int y = pointer.getCurY();
            int button = messageBar == null ? -1 : messageBar.pressedButton(x, y);
            if (messageBar != null) {
                messageBar.resetButtons();
            }
            if (button == 0) {
                handleKey(KeyUtil2.SOFT_LEFT);
            } else if (button == 1) {
                handleKey(KeyUtil2.SOFT_RIGHT);
            } else if (htmlView.clickAt(x, y) || clickState == 1) {
                if (clickState == 1) {
                    htmlView.activateFocused(true);
                }
            }
            HtmlView.releasePressed();
        }
        return 0;
    }

    /** Paints the page, the scroll bars, the soft keys and whatever is open on top. */
    public int paint(Graphics g) {
        if (!shown) {
            return -1;
        }
        g.setColor(0xffffff);
        g.fillRect(left, contentTop, width, contentHeight);
        htmlView.paintContent(g);
        g.setClip(0, 0, LoadProgress.screenWidth, LoadProgress.screenHeight);
        htmlView.paintScrollBars(g);
        if (messageBar != null) {
            messageBar.paint(g);
            int y = messageBar.getTop() + messageBar.getHeight() / 2;
            g.setColor(0xffffff);
            if (messageBar.getPrimaryText() != null) {
                FontFactory.drawString(g, messageBar.getPrimaryText(), LoadProgress.screenWidth / 4, y, Graphics.BASELINE | Graphics.HCENTER, 0);
            }
            if (messageBar.getSecondaryText() != null) {
                FontFactory.drawString(g, messageBar.getSecondaryText(), LoadProgress.screenWidth * 3 / 4, y, Graphics.BASELINE | Graphics.HCENTER, 0);
            }
        }
        if (picker != null) {
            picker.paint(g);
        }
        if (dialog != null) {
            dialog.paint(g);
        }
        return 0;
    }
}
