/*
 * Forms a tree of page elements, each with a bounds rectangle and a growable child array, and
 * provides flow layout, alignment, hit testing, painting and a UTF-8 decoder. layoutItems places
 * children left to right in rows inside a width and wraps when one does not fit. It then shifts
 * each finished row for horizontal alignment and stretches the row's members to its height. paint
 * draws background, children and border in that order, and it culls children outside the owner's
 * scroll viewport when this widget is that view's root. hitTest walks the same tree depth-first to
 * find the element under a rectangle.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Base content element widget, laying out its children in rows.
 */
public class Widget {

    protected Browser owner;
    protected Rect bounds;
    protected Widget parent;
    protected Widget[] children;
    protected int childCount;
    /**
     * Horizontal alignment: 1 centers and 2 right-aligns a row during layout; any other value
     * leaves it at the left.
     */
    protected int alignX;
    /**
     * Vertical alignment inside a taller row: 1 centers and 2 bottom-aligns, applied in
     * stretchHeight.
     */
    private int alignY;
    /**
     * Positive values replace the width a parent offers in layoutItems and getInnerWidth.
     */
    private int prefWidth;

    /** Text or fill color (RGB) of elements that draw in one color. */
    protected int color;

    /** Share of the available width asked for with setWidthPercent; 0 for none. */
    protected int widthPercent;

    /** Background color (RGB). */
    protected int backgroundColor;
    /** If true, fill background with {@link #backgroundColor} in paint(). */
    protected boolean backgroundFilled;

    /** If true, draw a border in paint(). */
    protected boolean bordered;
    private int spacing;

    /** Optional integer payload. */
    private int userData;

    /** Reused clip viewport during {@link #paint} optimization. */
    private static Rect screenBounds;

    protected Widget(Browser owner) {
        // The child array stays null until the first addChild grows it; the background starts
        // white (0xFFFFFF) but is painted only once backgroundFilled is set.
        this.bounds = new Rect();
        this.owner = owner;
        this.childCount = 0;
        this.spacing = 0;
        this.backgroundColor = 0xFFFFFF;
        this.backgroundFilled = false;
        this.bordered = false;
        this.alignX = 0;
        this.alignY = 0;
    }

    protected final void setUserData(int value) {
        this.userData = value;
    }

    protected final int getUserData() {
        return this.userData;
    }

    protected final boolean isBordered() {
        return this.bordered;
    }

    protected final void setPrefWidth(int width) {
        this.prefWidth = width;
    }

    public final int getPrefWidth() {
        return this.prefWidth;
    }

    /** Title and hint of a Listener; plain elements have none. */
    public String getTitle() {
        return null;
    }

    public String getHint() {
        return null;
    }

    /** Width that children measure percentages against. */
    public int getInnerWidth() {
        return this.prefWidth > 0 ? this.prefWidth : this.bounds.getWidth();
    }

    /** Asks for this share, in percent, of the width the widget is laid out in. */
    protected final void setWidthPercent(int percent) {
        this.widthPercent = percent;
    }

    protected final void setAlignX(int alignment) {
        // Applies the alignment to the whole subtree before this widget, so every descendant ends
        // with the same value.
        for (int idx = 0; idx < this.childCount; ++idx) {
            this.children[idx].setAlignX(alignment);
        }

        this.alignX = alignment;
    }

    protected final void arrangeChildren(int containerWidth, int alignment) {
        // Groups children into rows by position. A child whose left edge lies before the end of
        // the running row starts a new row, so the finished row is shifted by its alignment offset
        // and that child is processed again (idx is stepped back) with the width reset. Sized
        // TextCells add to the row width but do not move rowEnd. For a container 100 wide whose
        // row widths sum to 60, alignment 1 shifts the row by 20 and alignment 2 by 40.
        int offsetX = 0;
        int currentX = 0;
        int groupStart = 0;
        int rowEnd = 0;
        for (int idx = 0; idx < this.childCount; ++idx) {
            this.children[idx].setAlignX(alignment);
            if (this.children[idx].bounds.getLeft() >= rowEnd) {
                currentX += this.children[idx].getContentWidth();
                if (!TextCell.isSized(this.children[idx])) {
                    rowEnd = currentX;
                }

                // The last child closes the final row here, since no later child reaches the else
                // branch.
                if (idx == this.childCount - 1) {
                    int prevStart = groupStart;
                    groupStart = idx + 1;
                    if (this.children[idx].alignX == 1) {
                        offsetX = (containerWidth - currentX) / 2;
                    } else if (this.children[idx].alignX == 2) {
                        offsetX = containerWidth - currentX;
                    }

                    for (int elemIdx = prevStart; elemIdx < groupStart; ++elemIdx) {
                        this.children[elemIdx].shiftBy(offsetX, 0);
                    }
                }
            } else {
                rowEnd = 0;
                int prevStart = groupStart;
                groupStart = idx;
                if (this.children[idx].alignX == 1) {
                    offsetX = (containerWidth - currentX) / 2;
                } else if (this.children[idx].alignX == 2) {
                    offsetX = containerWidth - currentX;
                }

                for (int elemIdx = prevStart; elemIdx < groupStart; ++elemIdx) {
                    this.children[elemIdx].shiftBy(offsetX, 0);
                }

                currentX = 0;
                --idx;
            }
        }
    }

    protected final void setAlignY(int alignment) {
        for (int idx = 0; idx < this.childCount; ++idx) {
            this.children[idx].setAlignY(alignment);
        }

        this.alignY = alignment;
    }

    protected final void setParent(Widget parentWidget) {
        this.parent = parentWidget;
    }

    protected final void addChild(Widget child) {
        // Grows by ten slots when the array is full or nothing has been added yet; the eleventh
        // child of a full ten-slot array gets a twenty-slot one.
        if (this.childCount == 0 || this.childCount == this.children.length) {
            this.children = growArray(this.children, 10);
        }

        this.children[this.childCount++] = child;
        child.setParent(this);
    }

    protected final void insertChildren(Widget anchor, Widget[] items) {
        insertChildrenAt(anchor, items, 0);
    }

    protected final void insertChildrenAt(Widget anchor, Widget[] items, int offset) {
        // With offset 0 the anchor is replaced by the items: children A, B, C with anchor B and
        // items X, Y become A, X, Y, C. With offset 1 the anchor is kept and the items follow it:
        // A, B, X, Y, C. Nothing changes when items is null or the anchor, matched by identity, is
        // not a direct child.
        if (items == null) {
            return;
        }
        int anchorIndex = -1;
        for (int idx = 0; idx < this.childCount; ++idx) {
            if (this.children[idx] == anchor) {
                anchorIndex = idx;
                break;
            }
        }

        if (anchorIndex < 0) {
            return;
        }

        int insertAt = anchorIndex + offset;
        int newCount = items.length - 1 + offset;
        int grow = this.childCount + newCount - this.children.length;
        if (grow > 0) {
            this.children = growArray(this.children, grow);
        }

        // The tail moves right by newCount, starting from the end, so no element is overwritten
        // before it is copied.
        int idx = this.childCount - 1 + newCount;

        while (idx >= insertAt + newCount) {
            this.children[idx] = this.children[idx - newCount];
            --idx;
        }

        for (int addIdx = 0; addIdx <= newCount - offset; ++addIdx) {
            this.children[insertAt + addIdx] = items[addIdx];
        }

        this.childCount += newCount;
    }

    /** Extends or allocates a widget child array by the given number of slots. */
    private static Widget[] growArray(Widget[] source, int extra) {
        // A null source yields an array of exactly extra slots.
        if (source == null) {
            return new Widget[extra];
        }
        Widget[] expanded = new Widget[source.length + extra];
        System.arraycopy(source, 0, expanded, 0, source.length);
        return expanded;
    }

    /**
     * Performs hit testing and returns the deepest applicable widget.
     */
    protected final Widget hitTest(Rect hitBounds) {
        if (!this.bounds.intersects(hitBounds)) {
            return null;
        } else if (this instanceof Focusable && ((Focusable) this).isClickable()) {
            return this;
        } else {
            // Children are tried in order and the first non-null result wins. A non-clickable
            // Table is skipped, so the search goes on with later siblings, and a clickable one
            // first selects the cell at the hit rectangle's top-left corner.
            for (int idx = 0; idx < this.childCount; ++idx) {
                Widget result = this.children[idx].hitTest(hitBounds);
                if (result instanceof Table) {
                    if (!((Table) result).isClickable()) {
                        galaxy.Log.sout("skip table selection");
                        continue;
                    }

                    ((Table) result).selectCellAt(hitBounds.getLeft(), hitBounds.getTop());
                }

                if (result != null) {
                    return result;
                }
            }

            // No child matched, so a hit inside a non-clickable container returns the container
            // itself.
            return this;
        }
    }

    /** Collects this element and all descendants in a flattened list. */
    protected final void collectItems(Vector target) {
        // Adds in pre-order: a widget appears before all of its descendants.
        target.addElement(this);

        for (int idx = 0; idx < this.childCount; ++idx) {
            this.children[idx].collectItems(target);
        }
    }

    /** Lays out child widgets horizontally, wrapping when needed. */
    protected void layoutItems(int originX, int originY, int contentWidth) {
        // The origin is always set; with no children the size is left as it was.
        this.bounds.setPosition(originX, originY);
        if (this.childCount != 0) {
            // A positive prefWidth replaces the width given by the caller.
            if (this.prefWidth > 0) {
                contentWidth = this.prefWidth;
            }

            // Height starts at 0 and grows as placed children are merged into the bounds.
            this.bounds.setSize(contentWidth, 0);
            boolean lineBreak = false;
            int lineX = 0;
            int lineY = 0;
            int rowHeight = 0;
            int availableWidth = 0;
            int idx = 0;
            int itemsInLine = 0;
            int fontSize = 2;
            boolean forceNewLine = false;

            while (idx < this.childCount) {
                galaxy.LoadProgress.tick();
                boolean breakLine = false;
                boolean widthExceeded = false;
                Widget child = this.children[idx];
                boolean newLineNext = TextCell.isSized(child);
                TextElement textElement = null;
                if (child instanceof LinkElement) {
                    if (LinkElement.isTextLink(child)) {
                        textElement = (TextElement) child;
                    }
                } else if (child instanceof TextElement) {
                    textElement = (TextElement) child;
                }

                // Links, inputs and icons give the current row an extra 2 pixels below it.
                if (LinkElement.isImageLink(child) || LinkElement.isTextLink(child) || child instanceof InputElement || child instanceof Icon) {
                    lineBreak = true;
                }

                // While a text element continues over several lines, the previous available width
                // is kept instead of being recomputed.
                if (!forceNewLine) {
                    availableWidth = contentWidth - lineX;
                }

                forceNewLine = false;
                if (textElement != null) {
                    fontSize = textElement.getFontSize();
                    int remaining = textElement.getFirstWordWidth();
                    // A first word narrower than half this widget but wider than the space left
                    // starts a new line. With width 200 and 40 left, a 60-pixel word breaks, while
                    // a 120-pixel word stays and may overflow.
                    if (remaining < bounds.getWidth() / 2 && remaining > availableWidth) {
                        breakLine = true;
                    }

                    // At the start of a line that does not follow a sized TextCell, leading text
                    // is trimmed, and a child left with empty text is skipped without layout.
                    if (!breakLine && lineX == 0 && idx > 0 && !TextCell.isSized(this.children[idx - 1])) {
                        textElement.trimLeading();
                        if (textElement.getText() != null && textElement.getText().length() == 0) {
                            ++idx;
                            continue;
                        }
                    }
                }

                if (!breakLine) {
                    if (newLineNext) {
                        TextCell.setFontSize(fontSize);
                    }

                    child.layoutItems(originX + lineX, originY + lineY, availableWidth);
                    // The same child is laid out again on the next pass without advancing idx or
                    // flushing the row.
                    if (textElement != null && textElement.hasMoreLines()) {
                        forceNewLine = true;
                        continue;
                    }

                    int widthUsed = child.bounds.getWidth();
                    // An item that does not fit and does not start a line is not placed: idx
                    // stays, the row is flushed below, and the item is retried at the start of the
                    // next line.
                    widthExceeded = widthUsed > availableWidth;

                    // An oversized item is still placed when it starts a line.
                    if (lineX == 0 && widthExceeded || !widthExceeded) {
                        bounds.unionWith(child.bounds);
                        rowHeight = Math.max(rowHeight, child.bounds.getHeight());
                        if (child instanceof BrowserWidget) {
                            // A pers element adds eight pixels to the row height.
                            rowHeight += 8;
                        }

                        lineX += child.bounds.getWidth();
                        ++itemsInLine;
                        ++idx;
                    }
                }

                // A row ends on a word break, after a sized TextCell, on overflow or after the
                // last child; the row's members are children[idx - itemsInLine] up to children[idx
                // - 1].
                if (breakLine || newLineNext || widthExceeded || idx == this.childCount) {
                    int justify = 0;
                    if (this.alignX == 2) {
                        justify = contentWidth - lineX;
                    } else if (this.alignX == 1) {
                        // Shift binds looser than minus, so this is half the free space: 200 wide
                        // with 120 used gives 40.
                        justify = contentWidth - lineX >> 1;
                    }

                    while (itemsInLine > 0) {
                        // Tables move their cells through shiftCells instead of shiftBy.
                        if (this.children[idx - itemsInLine] instanceof Table) {
                            ((Table) this.children[idx - itemsInLine]).shiftCells(justify, 0);
                        } else {
                            this.children[idx - itemsInLine].shiftBy(justify, 0);
                        }

                        this.children[idx - itemsInLine].stretchHeight(rowHeight);
                        --itemsInLine;
                    }

                    itemsInLine = 0;
                    lineY += rowHeight;
                    if (lineBreak) {
                        lineY += 2;
                    }

                    lineBreak = false;
                    lineX = 0;
                    rowHeight = 0;
                    // A sized TextCell waiting right after a row that ended for another reason is
                    // skipped, because the row has already broken.
                    if (!newLineNext && idx < this.childCount && TextCell.isSized(this.children[idx])) {
                        ++idx;
                    }
                }

            }

        }
    }

    /** Shift by translating bounds and every descendant. */
    protected final void shiftBy(int deltaX, int deltaY) {
        this.bounds.translate(deltaX, deltaY);

        for (int idx = 0; idx < this.childCount; ++idx) {
            this.children[idx].shiftBy(deltaX, deltaY);
        }

    }

    protected final void stretchHeight(int newHeight) {
        // Pers elements and tables keep their height, and the height here only ever grows.
        if (!(this instanceof BrowserWidget) && !(this instanceof Table)) {
            int deltaHeight = newHeight - this.bounds.getHeight();
            if (deltaHeight > 0) {
                if (!(this instanceof TextCell) && !(this instanceof InputElement)
                        && !(this instanceof TextElement)
                        && !(this instanceof Icon)
                        && !(this instanceof CheckBoxElement)) {
                    this.bounds.setHeight(newHeight);
                }

                // Elements that keep their height are still moved within the taller row: a
                // 10-pixel element in a 30-pixel row shifts down 10 when alignY is 1 and 20 when
                // it is 2.
                int alignShift = 0;
                if (this.alignY == 1) {
                    alignShift = deltaHeight / 2;
                } else if (this.alignY == 2) {
                    alignShift = deltaHeight;
                }

                if (alignShift != 0) {
                    this.bounds.translate(0, alignShift);

                    for (int idx = 0; idx < this.childCount; ++idx) {
                        this.children[idx].shiftBy(0, alignShift);
                    }
                }

            }
        }
    }

    /** Paints the widget using the supplied graphics context. */
    protected void paint(Graphics g) {
        // Background first and border last, so children draw over the fill and the outline draws
        // over the children.
        if (this.backgroundFilled) {
            this.bounds.fill(g, this.backgroundColor);
        }

        if (this.owner.scrollView != null
                && this.owner.scrollView.isRootElement(this)) {
            // The viewport is kept in the shared static screenBounds; only children that overlap
            // it vertically are painted.
            int viewportTop = (screenBounds = this.owner.scrollView.viewport).getTop();
            int viewportBottom = screenBounds.getBottom();
            int pivot = 0;
            if (this.childCount > 0) {
                pivot = this.children[0].bounds.getLeft();
            }
            for (int idx = 0; idx < this.childCount; ++idx) {
                // A child starting left of the previous child's right edge begins a new row; once
                // such a row lies more than half a viewport height below the bottom, the loop
                // stops there. Sized TextCells never stop it.
                if (this.children[idx].bounds.getLeft() < pivot
                        && this.children[idx].bounds.getTop() > viewportBottom + screenBounds.getHeight() / 2
                        && !TextCell.isSized(this.children[idx])) {
                    break;
                }

                if (this.children[idx].bounds.getBottom() > viewportTop && this.children[idx].bounds.getTop() < viewportBottom) {
                    this.children[idx].paint(g);
                }

                // Tables do not move the pivot, so a new row is judged against the last non-table
                // child.
                if (!(this.children[idx] instanceof Table)) {
                    pivot = this.children[idx].bounds.getRight();
                }
            }

        } else {
            for (int idx = 0; idx < this.childCount; ++idx) {
                this.children[idx].paint(g);
            }

        }

        if (this.bordered) {
            this.bounds.drawOutline(g, 0);
        }

    }

    /**
     * Returns true if any of the descendants reports changes.
     */
    public boolean hasChanges() {
        boolean changed = false;

        // Uses |= rather than ||, so every child's hasChanges runs even after one reports a
        // change; a widget with no children reports false.
        for (int idx = 0; idx < this.childCount; ++idx) {
            changed |= this.children[idx].hasChanges();
        }

        return changed;
    }

    public int getContentWidth() {
        // Measures from the leftmost child: children at left 10 width 30 and left 50 width 20 give
        // an offset of 10 and extents 30 and 60, so 60. A leaf returns its bounds width.
        if (this.childCount == 0) {
            return this.bounds.getWidth();
        } else {
            int maxX = 0;
            int offset = this.children[0].bounds.getLeft();

            for (int idx = 1; idx < this.childCount; ++idx) {
                offset = Math.min(offset, this.children[idx].bounds.getLeft());
            }

            for (int idx = 0; idx < this.childCount; ++idx) {
                int relative = this.children[idx].bounds.getLeft() - offset;
                int width = this.children[idx].getContentWidth() + relative;
                if (width > maxX) {
                    maxX = width;
                }
            }

            return maxX;
        }
    }

    public final int getContentHeight() {
        // Same rule as getContentWidth on the vertical axis, measured from the topmost child.
        if (this.childCount == 0) {
            return this.bounds.getHeight();
        } else {
            int maxY = 0;
            int offset = this.children[0].bounds.getTop();

            for (int idx = 1; idx < this.childCount; ++idx) {
                offset = Math.min(offset, this.children[idx].bounds.getTop());
            }

            for (int idx = 0; idx < this.childCount; ++idx) {
                int relative = this.children[idx].bounds.getTop() - offset;
                int height = this.children[idx].getContentHeight() + relative;
                if (height > maxY) {
                    maxY = height;
                }
            }

            return maxY;
        }
    }

    /**
     * Leaves every field at its default, bounds and owner included.
     */
    public Widget() {
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 sequences into chars: C3 A9 gives 0xE9 and E2 82 AC
     * gives 0x20AC. Four-byte leads and stray continuation bytes become ?, and a sequence cut off
     * by the end of the array adds a final ? and ends the decode.
     */
    public static String decodeUtf8(byte[] source, int offset, int rawLen, boolean notifyOutOfBound) {
        StringBuffer out = new StringBuffer();

        try {
            int end = offset + rawLen;

            for (int idx = offset; idx < end; ++idx) {
                byte first = source[idx];
                if ((first & 128) == 0) {
                    out.append((char) first);
                } else if ((first & 224) == 192) {
                    ++idx;
                    byte second = source[idx];
                    if ((second & 192) == 128) {
                        out.append((char) (((first & 31) << 6) | (second & 63)));
                    } else {
                        // A bad continuation byte yields ?, and idx is stepped back so that byte
                        // is read again as a new lead.
                        out.append("?");
                        --idx;
                    }
                } else if ((first & 240) == 224) {
                    ++idx;
                    byte second = source[idx];
                    ++idx;
                    byte third = source[idx];
                    if ((second & 192) == 128 && (third & 192) == 128) {
                        out.append((char) (((first & 15) << 12) | ((second & 63) << 6) | (third & 63)));
                    } else {
                        // Steps back two, so both following bytes are reread as leads.
                        out.append("?");
                        idx -= 2;
                    }
                } else if ((first & 240) == 240 || (first & 192) == 128) {
                    out.append("?");
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            out.append("?");
        }

        return out.toString();
    }

    public static String readUtf8(byte[] source, int offset, int length) {
        // Same as decodeUtf8 with notifyOutOfBound set to true.
        return decodeUtf8(source, offset, length, true);
    }

    static {
        MultiME.classLoaded("is");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("is");
    }

    public static void staticSuperCleaningRoutine() {
        // Drops the shared viewport reference; paint assigns it again on its next scroll-view
        // pass.
        screenBounds = null;
    }

}
