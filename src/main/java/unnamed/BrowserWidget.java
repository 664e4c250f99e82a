/*
 * Draws either a head icon stacked on a body icon (mode 0) or multi-line text inside its bounds
 * (mode 1). In mode 0, activating it asks the game UI to open a browser whose target is built from
 * its name. setParts clamps or randomizes the head and body numbers, loads both icons and computes
 * how far above the base the top icon sits, which paint then uses. The static default size of 75
 * by 75 is set on class load, restored by the mode-0 constructor and staticClinitSuperClone, and
 * zeroed by staticSuperCleaningRoutine. Focus and blur toggle a selected flag that paint turns
 * into a highlight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Mode 0 shows a stacked pair of icons, a head on a body, and opens a browser when
 * activated. Mode 1 shows a framed text layout.
 */
public final class BrowserWidget extends LinkElement {

    static {
        MultiME.classLoaded("kw");
        defaultWidth = 75;
        defaultHeight = 75;
    }

    public BrowserWidget(String name, int head, int body, boolean fixedW, boolean fixedH, boolean resizable, Browser parent) {
        super(parent, 6);
        this.browserName = name;
        this.fixedWidth = fixedW;
        this.fixedHeight = fixedH;
        this.autoSize = resizable;
        // Called after the flags are set because setParts reads autoSize.
        this.setParts(head, body);
        this.mode = 0;
        // Resetting the statics here brings the default size back to 75 by 75 even after
        // staticSuperCleaningRoutine zeroed it.
        defaultWidth = 75;
        defaultHeight = 75;
    }

    public BrowserWidget(String text, int maxW, int maxH, Browser parent) {
        super(parent, 6);
        // The text form keeps this size, because layoutItems resets the size only in mode 0.
        this.bounds.setSize(maxW, maxH);
        String[] lines = galaxy.ImageKeyIndex.splitLines(text);
        this.textLayout = TextLayout.create(lines);
        this.mode = 1;
        this.setStyle(0);
    }

    public final void layoutItems(int x, int y, int width) {
        int pos = x;
        galaxy.Log.sout("layout pers");
        if (this.mode == 0) {
            // For x=20, y=30, mode 0 ends at (30,34) sized 75 by 75, while mode 1 ends at (20,34)
            // with its size unchanged.
            this.bounds.setSize(defaultWidth, defaultHeight);
            pos += 10;
        }
        this.bounds.setPosition(pos, y + 4);
    }

    public final void onFocus() {
        this.selected = true;
    }

    public final void onBlur() {
        this.selected = false;
    }

    public final void activate() {
        if (this.mode == 0) {
            // The target is "browser_" plus the name, with the current head and body.
            String target = "browser_" + this.browserName;
            galaxy.Game.ui.openBrowser(target, this.head, this.body, this.fixedWidth, this.fixedHeight, this.autoSize);
        } else {
            // Mode 1 falls back to the LinkElement activation.
            super.activate();
        }
    }

    public final String getName() {
        return this.browserName;
    }

    public final String getPosition() {
        // Gives "head:body", for example "3:7".
        return this.head + ":" + this.body;
    }

    public final void paint(Graphics g) {
        if (this.mode == 0) {
            if (this.selected) {
                this.bounds.drawOutline(g, -2, -2, Palette.highlight);
            }
            // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so both icons are centered on cx
            // with bottoms at the given y; for left 10, width 75, bottom 100 and stackOffset 40,
            // the base bottom sits at (47,95) and the top bottom at (47,55).
            int cx = this.bounds.getLeft() + (this.bounds.getWidth() / 2);
            int cy = this.bounds.getBottom() - 5;
            this.baseIcon.drawIcon(g, cx, cy, 33);
            int topY = cy - this.stackOffset;
            this.topIcon.drawIcon(g, cx, topY, 33);
        } else if (this.textLayout != null) {
            int cx = this.bounds.getLeft() + 1;
            int cy = this.bounds.getTop() + 2;
            int rw = this.bounds.getWidth() - 3;
            int rh = this.bounds.getHeight() - 2;
            // The clip keeps overflowing text inside the bounds, and resetClip at the end keeps it
            // from limiting later painting.
            this.bounds.applyClip(g);
            int cx2 = this.bounds.getLeft() + (this.bounds.getWidth() / 2);
            int cy2 = this.bounds.getBottom();
            this.textLayout.drawBackground(g, cx2, cy2);
            this.textLayout.drawText(g, cx2, cy2);
            if (this.selected) {
                // In states 2 and 3 the highlight is a frame inset one pixel left and two on top,
                // three pixels narrower and shorter than the bounds; otherwise it is a plain
                // outline.
                if ((this.state == 2) || (this.state == 3)) {
                    galaxy.ImageKeyIndex.drawFrame(g, cx, cy, rw, rh - 1, Palette.highlight);
                } else {
                    this.bounds.drawOutline(g, Palette.highlight);
                }
            }
            galaxy.ImageKeyIndex.resetClip(g);
        }
    }

    // Negative values pick a random icon, zero uses the default icon but keeps 0 as the stored index.
    public final void setParts(int headId, int bodyId) {
        if (!this.autoSize) {
            // Without autoSize, a zero head or body becomes 1, so the default-icon branches below
            // are reached only when autoSize is set.
            if (headId == 0) {
                headId = 1;
            }
            if (bodyId == 0) {
                bodyId = 1;
            }
        }
        int head = headId;
        int body = bodyId;
        // A head of 60 becomes 49 for both the stored number and the icon id; a zero head under
        // autoSize keeps 0 stored but loads icon id resTypeS.
        if (headId < 0) {
            int randHead = galaxy.ImageKeyIndex.random(49);
            head = 1 + randHead;
            headId = randHead + 1;
        } else if (headId == 0) {
            headId = ResourceManager.resTypeS;
        } else if (headId >= 49) {
            head = 49;
            headId = head;
        }
        if (bodyId < 0) {
            int randBody = galaxy.ImageKeyIndex.random(51);
            body = 1 + randBody;
            bodyId = randBody + 1;
        } else if (bodyId == 0) {
            bodyId = ResourceManager.resTypeT;
        } else if (bodyId >= 51) {
            body = 51;
            bodyId = body;
        }
        this.head = head;
        this.body = body;
        int headIdx = this.head - 1;
        int bodyIdx = this.body - 1;
        this.topIcon = ResourceManager.getHeadImage(headId);
        this.baseIcon = ResourceManager.getBodyImage(bodyId);
        // A zero body, reachable only with autoSize, takes its height from the loaded icon rather
        // than the table.
        if (this.body == 0) {
            this.baseHeight = this.baseIcon.getItemHeight();
        } else if (bodyIdx >= 0) {
            // Tables are indexed by the number minus one, so body 51 reads baseHeights[50].
            this.baseHeight = TextLayout.baseHeights[bodyIdx];
        }
        if (this.head == 0) {
            // A zero head leaves no extra top offset, so the top icon sits right on the base.
            this.stackOffset = this.baseHeight;
        } else if (headIdx >= 0) {
            this.stackOffset = this.baseHeight + TextLayout.topOffsets[headIdx];
        }
    }

    public final boolean hasChanges() {
        if (this.textLayout != null) {
            this.textLayout.update();
        }
        // The result is false in every case; the call only advances the text layout.
        return false;
    }

    public final int getWidth() {
        return this.bounds.getWidth();
    }

    public final int getRenderState() {
        int state = this.mode == 0 ? 13 : 14;
        // The inactive check comes first, so an inactive element reports 14 even with a link; an
        // active one with a link reports 12.
        if (LinkElement.isInactive(this)) {
            state = 14;
        } else if (getLink() != null) {
            state = 12;
        }
        return state;
    }

    /**
     * Repeats the static initializer so the defaults can be restored after
     * staticSuperCleaningRoutine.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("kw");
        defaultWidth = 75;
        defaultHeight = 75;
    }

    public static void staticSuperCleaningRoutine() {
        defaultWidth = 0;
        defaultHeight = 0;
    }

    private String browserName;
    private int head;
    private int body;
    private static int defaultWidth;
    private static int defaultHeight;
    private boolean fixedWidth;
    private boolean fixedHeight;
    private boolean autoSize;
    private boolean selected;
    /**
     * 0 for the icon pair from the first constructor, 1 for the text from the second; paint,
     * layoutItems and activate branch on it.
     */
    private int mode;
    private MenuItem topIcon;
    private MenuItem baseIcon;
    /**
     * Pixel distance from the base icon's bottom to the top icon's bottom.
     */
    private int stackOffset;
    private int baseHeight;
    private TextLayout textLayout;
}
