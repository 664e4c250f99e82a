package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Mode 0 shows a stacked pair of icons picked by column and row and opens a browser when
 * activated. Mode 1 shows a framed text layout.
 */
public final class BrowserWidget extends LinkElement {

    static {
        MultiME.classLoaded("kw");
        defaultWidth = 75;
        defaultHeight = 75;
    }

    public BrowserWidget(String name, int col, int row, boolean fixedW, boolean fixedH, boolean resizable, Browser parent) {
        super(parent, 6);
        Filler filler = new Filler();
        this.browserName = name;
        this.fixedWidth = fixedW;
        this.fixedHeight = fixedH;
        this.autoSize = resizable;
        // Called after the flags are set because setSize reads autoSize.
        this.setSize(col, row);
        this.mode = 0;
        defaultWidth = 75;
        defaultHeight = 75;
    }

    public BrowserWidget(String text, int maxW, int maxH, Browser parent) {
        super(parent, 6);
        Filler filler = new Filler();
        this.bounds.setSize(maxW, maxH);
        String[] lines = galaxy.ImageKeyIndex.splitLines(text);
        BrowserWidget widget = this;
        this.textLayout = TextLayout.create(lines);
        this.mode = 1;
        this.setStyle(0);
    }

    public final void layoutItems(int x, int y, int width) {
        int pos = x;
        galaxy.Log.sout("layout pers");
        if (this.mode == 0) {
            // Mode 0 always takes the shared default size and is indented 10 px. Both modes sit 4
            // px below y.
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
            // The target is "browser_" plus the name, with the current grid column and row.
            String target = new StringBuffer().append("browser_").append(this.browserName).toString();
            boolean fw = this.fixedWidth;
            boolean fh = this.fixedHeight;
            boolean auto = this.autoSize;
            galaxy.Game.ui.openBrowser(target, this.gridX, this.gridY, fw, fh, auto);
        } else {
            super.activate();
        }
    }

    public final String getName() {
        return this.browserName;
    }

    public final String getPosition() {
        // Gives "column:row", for example "3:7".
        StringBuffer sb = new StringBuffer().append("").append(this.gridX).append(":");
        return sb.append(this.gridY).toString();
    }

    public final void paint(Graphics g) {
        if (this.mode == 0) {
            if (this.selected) {
                this.bounds.drawOutline(g, -2, -2, Palette.highlight);
            }
            int cx = this.bounds.getLeft() + (this.bounds.getWidth() / 2);
            int cy = this.bounds.getBottom() - 5;
            // Anchor 33 is HCENTER | BOTTOM. The base sits 5 px above the frame bottom, and the
            // top icon is drawn stackOffset px higher so it rests on the base.
            this.baseIcon.drawIcon(g, cx, cy, 33);
            int topY = cy - this.stackOffset;
            this.topIcon.drawIcon(g, cx, topY, 33);
        } else if (this.textLayout != null) {
            int cx = this.bounds.getLeft() + 1;
            int cy = this.bounds.getTop() + 2;
            int rw = this.bounds.getWidth() - 3;
            int rh = this.bounds.getHeight() - 2;
            this.bounds.applyClip(g);
            int cx2 = this.bounds.getLeft() + (this.bounds.getWidth() / 2);
            int cy2 = this.bounds.getBottom();
            this.textLayout.drawBackground(g, cx2, cy2);
            this.textLayout.drawText(g, cx2, cy2);
            if (this.selected) {
                // States 2 and 3 get an inset highlight frame instead of the frame's own border.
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
    public final void setSize(int col, int row) {
        if (!this.autoSize) {
            // Without autoSize, a zero column or row becomes 1, so the default-icon branches below
            // are reached only when autoSize is set.
            if (col == 0) {
                col = 1;
            }
            int gridRow = row;
            if (row == 0) {
                gridRow = 1;
            }
            row = gridRow;
        }
        int gridCol = col;
        int gridRow = row;
        if (col < 0) {
            int randCol = galaxy.ImageKeyIndex.random(49);
            gridCol = 1 + randCol;
            col = randCol + 1;
        } else if (col == 0) {
            col = ResourceManager.resTypeS;
        } else if (col >= 49) {
            gridCol = 49;
            col = gridCol;
        }
        if (row < 0) {
            int randRow = galaxy.ImageKeyIndex.random(51);
            gridRow = 1 + randRow;
            row = randRow + 1;
        } else if (row == 0) {
            row = ResourceManager.resTypeT;
        } else if (row >= 51) {
            gridRow = 51;
            row = gridRow;
        }
        this.gridX = gridCol;
        this.gridY = gridRow;
        int colIdx = this.gridX - 1;
        int rowIdx = this.gridY - 1;
        this.topIcon = ResourceManager.getHeadImage(col);
        this.baseIcon = ResourceManager.getBodyImage(row);
        if (this.gridY == 0) {
            this.baseHeight = this.baseIcon.getItemHeight();
        } else if (rowIdx >= 0) {
            // Tables are indexed by grid value minus one, so row 51 reads baseHeights[50].
            this.baseHeight = TextLayout.baseHeights[rowIdx];
        }
        if (this.gridX == 0) {
            // A zero grid column leaves no extra top offset, so the top icon sits right on the
            // base.
            this.stackOffset = this.baseHeight;
        } else if (colIdx >= 0) {
            this.stackOffset = this.baseHeight + TextLayout.topOffsets[colIdx];
        }
    }

    public final boolean hasChanges() {
        if (this.textLayout != null) {
            this.textLayout.update();
        }
        return false;
    }

    public final int getWidth() {
        return this.bounds.getWidth();
    }

    public final int getRenderState() {
        // Disabled or locked wins over a link. Otherwise linked gives 12, plain mode 0 gives 13
        // and mode 1 gives 14.
        int state = this.mode == 0 ? 13 : 14;
        LinkElement w = this;
        if (LinkElement.isInactive(w)) {
            state = 14;
        } else if (w.getLink() != null) {
            state = 12;
        }
        return state;
    }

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
    private int gridX;
    private int gridY;
    private static int defaultWidth;
    private static int defaultHeight;
    private boolean fixedWidth;
    private boolean fixedHeight;
    private boolean autoSize;
    private boolean selected;
    private int mode;
    private MenuItem topIcon;
    private MenuItem baseIcon;
    private int stackOffset;
    private int baseHeight;
    private TextLayout textLayout;
}
