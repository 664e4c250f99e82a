/*
 * Builds one page link of a kind fixed by the constructor: text drawn through TextElement, a still
 * or animated picture taken from the image cache, or a button. Activation shows the confirm dialog
 * through the owner when a confirm text is set; otherwise follow calls the owner to submit, load,
 * show a hint or show a list. hasChanges is polled to pick up a picture once it arrives and to
 * step animation frames, and the focus and press bits in state choose the look in paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.ImageKeyIndex;

/**
 * A link on a page: a text link (with an href, a hint or a title menu), a picture (still or
 * animated, a link when it has a target), or a button that submits the page's fields. The pieces
 * of one link share a link id.
 */
public class LinkElement extends TextElement implements Listener {

    private static final int TEXT = 0;
    private static final int IMAGE = 1;
    private static final int ANIMATION = 2;
    private static final int BUTTON = 3;
    private static final int LINK_COLOR = 0x0000cc;

    /** 0 idle; bit 1 focused, bit 2 pressed. */
    protected int state;
    /**
     * One of TEXT, IMAGE, ANIMATION or BUTTON; it decides layout, painting and whether follow
     * submits.
     */
    private final int kind;
    private String src;
    private MenuItem image;
    /**
     * Set once the cache hands back an item of any type other than 3; after that lookUpImage stops
     * asking.
     */
    private boolean arrived;
    /**
     * A size of 0 or less means the picture's own size is used, or 16 while there is no picture.
     */
    private int imageW;
    private int imageH;
    private int[] frameSeq;
    private int frameDelay;
    /**
     * Counts ticks without bound; paintImage reduces it modulo the sequence length and the frame
     * count.
     */
    private int frame;
    /**
     * Starts at 0, so the first hasChanges of an animation with a delay already advances a frame.
     */
    private long frameTime;
    private String href;
    private String action;
    private String hint;
    private String title;
    private String list;
    private String listAction;
    private String confirm;
    private String confirmYes;
    private String confirmNo;
    private String linkId;
    private String name;
    private String param;
    private String cmd;

    /** A still picture. */
    public LinkElement(int w, int h, String src, Browser browser) {
        this(browser, IMAGE);
        this.src = src;
        imageW = w;
        imageH = h;
    }

    /** An animated picture: a strip of frames w wide, shown frames_delay ms each in frames_seq order. */
    public LinkElement(int w, int h, String src, String framesDelay, String framesSeq, boolean store, Browser browser) {
        this(browser, ANIMATION);
        this.src = src;
        imageW = w;
        imageH = h;
        frameDelay = ImageKeyIndex.parseInt(framesDelay);
        frameSeq = framesSeq == null ? null : ImageKeyIndex.parseInts(framesSeq, ',');
        if (src != null) {
            // The animation takes its cache item here, so lookUpImage reuses it instead of asking
            // the cache again.
            image = ResourceManager.getImageItem(src);
            image.setPersistent(store);
        }
    }

    /** A button that sends the page's fields to href. */
    public LinkElement(String name, String text, String href, String action, String param, String cmd,
            String phone, String code, String smsExtra, Browser browser) {
        super(text, 2, browser);
        kind = BUTTON;
        this.name = name;
        this.href = href;
        this.action = action;
        this.param = param;
        this.cmd = cmd;
    }

    public LinkElement(String text, String hint, Browser browser) {
        super(text, 0, browser);
        kind = TEXT;
        setHint(hint);
    }

    public LinkElement(String text, String title, String lst, String lstAction, Browser browser) {
        super(text, 0, browser);
        kind = TEXT;
        setTitleMenu(title, lst, lstAction);
    }

    public LinkElement(String text, String href, String action, Browser browser) {
        super(text, 0, browser);
        kind = TEXT;
        setHref(href, action);
    }

    public LinkElement(Browser browser, int kind) {
        super("", 0, browser);
        this.kind = kind;
    }

    private boolean hasTarget() {
        // A BrowserWidget always counts as having a target, whatever its fields hold.
        return href != null || hint != null || title != null || confirm != null || kind == BUTTON
                || this instanceof BrowserWidget;
    }

    /** A link that has nothing to do on activation: it takes no focus. */
    public static boolean isInactive(Widget w) {
        return w instanceof LinkElement && !((LinkElement) w).hasTarget();
    }

    public static boolean isLink(Widget w) {
        return w instanceof LinkElement;
    }

    /** Buttons and pictures with a target show a pressed look under the pointer. */
    public static boolean isPressable(Widget w) {
        return w instanceof LinkElement && ((LinkElement) w).kind != TEXT && !isInactive(w);
    }

    public static boolean isTextLink(Widget w) {
        // A BrowserWidget is left out even when it is of kind TEXT.
        return w instanceof LinkElement && ((LinkElement) w).kind == TEXT && !(w instanceof BrowserWidget);
    }

    public static boolean isImageLink(Widget w) {
        return w instanceof LinkElement && (((LinkElement) w).kind == IMAGE || ((LinkElement) w).kind == ANIMATION);
    }

    public final String getImageUrl() {
        return src;
    }

    public final String getAction() {
        return action;
    }

    /** The address the link goes to, or null. */
    public final String getLink() {
        return href;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }

    public final void setHref(String href, String action) {
        this.href = href;
        this.action = action;
    }

    public final void setTitleMenu(String title, String lst, String lstAction) {
        this.title = title;
        this.list = lst;
        this.listAction = lstAction;
    }

    public final void setConfirm(String text, String yes, String no) {
        confirm = text;
        confirmYes = yes;
        confirmNo = no;
    }

    public final void setLinkId(String id) {
        linkId = id;
    }

    public final String getLinkId() {
        return linkId;
    }

    public final void setStyle(int style) {
        // Replaces the whole state, focus and press bits included.
        state = style;
    }

    public void onFocus() {
        state |= 1;
    }

    public void onBlur() {
        state &= ~1;
    }

    public final void press() {
        state |= 2;
    }

    public final void release() {
        state &= ~2;
    }

    /** Asks first where the link has a confirm text; goes on at once otherwise. */
    public void activate() {
        if (confirm != null) {
            owner.confirm(this, confirm, confirmYes, confirmNo);
        } else {
            follow();
        }
    }

    /** What the link does once confirmed. */
    final void follow() {
        // A button always submits; the other kinds try href, then hint, then the title list, and
        // do nothing when none is set.
        if (kind == BUTTON) {
            owner.submit(href, name, param, cmd, action);
        } else if (href != null) {
            owner.load(href, false);
        } else if (hint != null) {
            owner.showHint(hint);
        } else if (title != null) {
            owner.showList(title, list, listAction);
        }
    }

    protected void layoutItems(int x, int y, int width) {
        if (kind == TEXT) {
            super.layoutItems(x, y, width);
        } else if (kind == BUTTON) {
            // Example: text 60 pixels wide and no preferred width give 72; the height is one line
            // plus 8.
            int w = Math.max(getPrefWidth(), FontFactory.getFont(2).stringWidth(getText()) + 12);
            bounds.setBounds(x, y, w, lineHeight() + 8);
        } else {
            // Pictures ask the cache during layout too, so one that is already there gets its real
            // size at once.
            lookUpImage();
            Image img = image == null ? null : image.getIcon();
            int w = imageW > 0 ? imageW : img != null ? img.getWidth() : 16;
            int h = imageH > 0 ? imageH : img != null ? img.getHeight() : 16;
            bounds.setBounds(x, y, w, h);
        }
    }

    /** Takes the picture once the cache has it; true when it has just arrived or failed. */
    private boolean lookUpImage() {
        if (src == null || arrived) {
            return false;
        }
        // The first non-null item is kept; while its type is 3 it stays pending and is checked
        // again on the next call.
        MenuItem found = image != null ? image : ResourceManager.getImageItem(src, true, false);
        if (found == null) {
            return false;
        }
        image = found;
        arrived = found.getType() != 3;
        return arrived;
    }

    public boolean hasChanges() {
        boolean changed = lookUpImage();
        // a picture without a size of its own takes its place once it has arrived
        if (changed && (imageW <= 0 || imageH <= 0)) {
            // Flags the view's size as changed, since this box was sized before the picture's own
            // size was known.
            owner.htmlView.sizeChanged = true;
        }
        // Advances at most one frame per call, however long the gap since the last one.
        if (kind == ANIMATION && frameDelay > 0 && System.currentTimeMillis() - frameTime >= frameDelay) {
            frameTime = System.currentTimeMillis();
            frame++;
            changed = true;
        }
        return changed;
    }

    protected void paint(Graphics g) {
        boolean focused = (state & 1) != 0;
        boolean pressed = (state & 2) != 0;
        if (kind == TEXT) {
            if (focused) {
                bounds.fill(g, 0xd0dcff);
            }
            // Links with a target get LINK_COLOR and an underline; the others keep their text
            // colour.
            paintText(g, hasTarget() ? LINK_COLOR : color);
            if (hasTarget()) {
                for (int i = 0; i < lineCount(); i++) {
                    int y = bounds.getTop() + (i + 1) * lineHeight() - 1;
                    g.drawLine(bounds.getLeft(), y, bounds.getLeft() + lineWidth(i), y);
                }
            }
        } else if (kind == BUTTON) {
            Rect.fillRoundRect(g, bounds.getLeft(), bounds.getTop(), bounds.getWidth(), bounds.getHeight(), 8, 8,
                    pressed ? 0x8090b0 : focused ? 0xb0c4f0 : 0xd8d8d8);
            g.setColor(0);
            FontFactory.drawString(g, getText(), bounds.getLeft() + bounds.getWidth() / 2, bounds.getTop() + 4,
                    Graphics.TOP | Graphics.HCENTER, 2);
        } else {
            paintImage(g);
            if (focused || pressed) {
                // Black outline while pressed, the highlight colour while only focused.
                bounds.drawOutline(g, pressed ? 0 : Palette.highlight);
            }
        }
    }

    private void paintImage(Graphics g) {
        Image img = image == null ? null : image.getIcon();
        // Nothing is drawn while the item gives no image.
        if (img == null) {
            return;
        }
        Rect saved = new Rect();
        Rect.readClip(g, saved);
        // The clip keeps an animation strip to one frame and any picture to its box; the old clip
        // is put back afterwards.
        g.clipRect(bounds.getLeft(), bounds.getTop(), bounds.getWidth(), bounds.getHeight());
        int x = bounds.getLeft();
        if (kind == ANIMATION && imageW > 0) {
            // At least 1, so a strip narrower than one frame still gives a valid modulo.
            int frames = Math.max(1, img.getWidth() / imageW);
            int f = frameSeq != null && frameSeq.length > 0 ? frameSeq[frame % frameSeq.length] : frame;
            // Example: a strip 96 wide with imageW 32 gives 3 frames; with frames_seq 0,2,1 and
            // frame 4, f = seq[1] = 2 and the strip is drawn 64 pixels to the left.
            x -= (f % frames) * imageW;
        }
        g.drawImage(img, x, bounds.getTop(), Graphics.TOP | Graphics.LEFT);
        saved.applyClip(g);
    }
}
