/*
 * Lays out and paints a grid of child widgets keyed by column and row. getCell creates cells on
 * demand and grows the column and row counts. The setters put table-wide values in fields, and
 * per-column, per-row and per-cell values in the settings table, which get resolves at layout and
 * paint time. layoutItems fixes every column's width first, then places each row. paint,
 * selectCellAt and activate all use the cell bounds from the last layout.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A markup table. Its cells are its children; rows and columns are numbered by tag position.
 * Colours, alignment and borders are looked up cell first, then row, then column, then table.
 */
public final class Table extends Widget implements Listener {

    private final int background;
    /**
     * Defaults used when no cell, row or column setting exists; for valign, 1 centres a cell in
     * its row, 2 puts it at the bottom and any other value at the top.
     */
    private final int align;
    private final int valign;
    private int paddingX;
    private int paddingY;
    private int margin;
    private int borderColor;
    private int minColumnWidth;
    private boolean border;
    private boolean clickable;
    private boolean noWrap;
    private boolean focused;
    /**
     * Set only by selectCellAt; it stays null until a point hits a cell, and a miss keeps the
     * earlier choice.
     */
    private Widget selectedCell;
    private int columns;
    private int rows;
    /** Cells under "col:row", and per-cell, per-row and per-column settings under "name:col:row". */
    private final Hashtable cells = new Hashtable();
    private final Hashtable settings = new Hashtable();

    public Table(HtmlTag tag, int background, int align, int valign, Browser browser) {
        super(browser);
        this.background = background;
        this.align = align;
        this.valign = valign;
    }

    /**
     * Keys use -1 for the index that does not apply, so set("bg", -1, 3, c) stores the value for
     * the whole of row 3 under "bg:-1:3".
     */
    private void set(String name, int col, int row, int value) {
        settings.put(name + ":" + col + ":" + row, new Integer(value));
    }

    /** The cell's setting, else its row's, else its column's, else dflt. */
    private int get(String name, int col, int row, int dflt) {
        Integer v = (Integer) settings.get(name + ":" + col + ":" + row);
        if (v == null) {
            // The row key is tried before the column key, so a row-wide value wins over a
            // column-wide one.
            v = (Integer) settings.get(name + ":-1:" + row);
        }
        if (v == null) {
            v = (Integer) settings.get(name + ":" + col + ":-1");
        }
        return v == null ? dflt : v.intValue();
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setPadding(int p) {
        paddingX = p;
        paddingY = p;
    }

    public void setPaddingX(int p) {
        paddingX = p;
    }

    public void setPaddingY(int p) {
        paddingY = p;
    }

    public void setMargin(int m) {
        margin = m;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setMinColumnWidth(int w) {
        minColumnWidth = w;
    }

    public void setNoWrap(boolean noWrap) {
        this.noWrap = noWrap;
    }

    public void setColumnBackground(int col, int color) {
        set("bg", col, -1, color);
    }

    public void setColumnWidth(int col, int w) {
        set("w", col, -1, w);
    }

    public void setColumnMinWidth(int col, int w) {
        set("min", col, -1, w);
    }

    public void setColumnNoWrap(int col, boolean noWrap) {
        set("nowrap", col, -1, noWrap ? 1 : 0);
    }

    public void setRowBackground(int row, int color) {
        set("bg", -1, row, color);
    }

    public void setRowVAlign(int row, int v) {
        set("valign", -1, row, v);
    }

    public void setRowAlign(int row, int a) {
        set("align", -1, row, a);
    }

    public void setRowBorder(int row, boolean b) {
        set("border", -1, row, b ? 1 : 0);
    }

    public void setRowBorderColor(int row, int color) {
        set("bcolor", -1, row, color);
    }

    public void setCellBackground(int col, int row, int color) {
        set("bg", col, row, color);
    }

    public void setCellVAlign(int col, int row, int v) {
        set("valign", col, row, v);
    }

    public void setCellAlign(int col, int row, int a) {
        set("align", col, row, a);
    }

    public void setCellBorder(int col, int row, boolean b) {
        set("border", col, row, b ? 1 : 0);
    }

    public void setCellBorderColor(int col, int row, int color) {
        set("bcolor", col, row, color);
    }

    /** The cell at col, row, made on first use. */
    public Widget getCell(int col, int row) {
        Widget cell = (Widget) cells.get(col + ":" + row);
        if (cell == null) {
            cell = new Widget(owner);
            cells.put(col + ":" + row, cell);
            addChild(cell);
            // Counts grow to the highest index used plus one. getCell(2, 0) on an empty table
            // gives 3 columns and 1 row; the never-made cells (0,0) and (1,0) are skipped by
            // layout and paint, but their columns still take width.
            columns = Math.max(columns, col + 1);
            rows = Math.max(rows, row + 1);
        }
        return cell;
    }

    public int getInnerWidth() {
        return super.getInnerWidth() - 2 * margin;
    }

    public void shiftCells(int dx, int dy) {
        shiftBy(dx, dy);
    }

    public void selectCellAt(int x, int y) {
        // Every child is tested, so where bounds overlap, the last child containing the point is
        // the one selected.
        for (int i = 0; i < childCount; i++) {
            if (children[i].bounds.containsPoint(x, y)) {
                selectedCell = children[i];
            }
        }
    }

    protected void layoutItems(int x, int y, int width) {
        // Width left for the columns: the preferred width if one is set, else the offered width,
        // less both margins.
        int inner = (getPrefWidth() > 0 ? getPrefWidth() : width) - 2 * margin;
        int[] widths = new int[columns];
        int fixed = 0;
        int auto = 0;
        // First pass: a column gets its explicit width, or, for a no-wrap column, its widest
        // unwrapped cell. fixed sums these widths and auto counts the columns still without one.
        for (int c = 0; c < columns; c++) {
            widths[c] = get("w", c, -1, 0);
            if (widths[c] <= 0 && (noWrap || get("nowrap", c, -1, 0) == 1)) {
                widths[c] = naturalWidth(c);
            }
            if (widths[c] > 0) {
                fixed += widths[c];
            } else {
                auto++;
            }
        }
        // Second pass shares the rest equally among the auto columns, never below the table's or
        // the column's minimum. With inner 190, one column fixed at 40 and two auto, each auto
        // column gets (190 - 40) / 2 = 75. The division runs only when some column is auto, so
        // auto is never zero there.
        for (int c = 0; c < columns; c++) {
            if (widths[c] <= 0) {
                widths[c] = Math.max(Math.max(minColumnWidth, get("min", c, -1, 0)), (inner - fixed) / auto);
            }
        }
        // Each row takes two passes, because its height is known only after all its cells are laid
        // out.
        int top = y + margin;
        int tableWidth = 0;
        for (int r = 0; r < rows; r++) {
            int rowHeight = 0;
            int left = x + margin;
            for (int c = 0; c < columns; c++) {
                Widget cell = (Widget) cells.get(c + ":" + r);
                if (cell != null) {
                    cell.setAlignX(get("align", c, r, align));
                    // Content is laid out inside the padding; the preferred width stays at least 1
                    // even when the padding exceeds the column width.
                    cell.setPrefWidth(Math.max(1, widths[c] - 2 * paddingX));
                    cell.layoutItems(left + paddingX, top + paddingY, widths[c] - 2 * paddingX);
                    rowHeight = Math.max(rowHeight, cell.getContentHeight() + 2 * paddingY);
                }
                left += widths[c];
            }
            left = x + margin;
            for (int c = 0; c < columns; c++) {
                Widget cell = (Widget) cells.get(c + ":" + r);
                if (cell != null) {
                    int v = get("valign", c, r, valign);
                    // room is the free height below the content. With rowHeight 30, paddingY 2 and
                    // content height 10, room is 16, so a middle-aligned cell moves down 8.
                    int room = rowHeight - 2 * paddingY - cell.getContentHeight();
                    cell.shiftBy(0, v == 1 ? room / 2 : v == 2 ? room : 0);
                    // Bounds cover the whole slot, padding included, so backgrounds, borders and
                    // hit tests span the full column width and row height.
                    cell.bounds.setBounds(left, top, widths[c], rowHeight);
                }
                left += widths[c];
            }
            // This is the sum of the column widths plus both margins, and it is the same for every
            // row.
            tableWidth = left - x + margin;
            top += rowHeight;
        }
        // With no rows the table is still 2 * margin wide and 2 * margin high.
        bounds.setBounds(x, y, Math.max(tableWidth, 2 * margin), top - y + margin);
    }

    /** Widest one-line content of column c, padding included. */
    private int naturalWidth(int c) {
        int w = 0;
        for (int r = 0; r < rows; r++) {
            Widget cell = (Widget) cells.get(c + ":" + r);
            if (cell != null) {
                // A very wide layout keeps every line unwrapped; the row loop then lays these
                // cells out again at their real place and width.
                cell.setPrefWidth(10000);
                cell.layoutItems(0, 0, 10000);
                w = Math.max(w, cell.getContentWidth() + 2 * paddingX);
            }
        }
        return w;
    }

    protected void paint(Graphics g) {
        if (background != -1) {
            bounds.fill(g, background);
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                Widget cell = (Widget) cells.get(c + ":" + r);
                // A cell, row or column background; -1 leaves the table's background showing.
                int bg = get("bg", c, r, -1);
                if (cell != null && bg != -1) {
                    cell.bounds.fill(g, bg);
                }
            }
        }
        // Backgrounds are drawn before the superclass paint and borders after it, so borders and
        // the focus outline end up on top.
        super.paint(g);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                Widget cell = (Widget) cells.get(c + ":" + r);
                // A cell or row border setting overrides the table-wide border flag; the border
                // colour falls back to borderColor in the same way.
                if (cell != null && get("border", c, r, border ? 1 : 0) == 1) {
                    cell.bounds.drawOutline(g, get("bcolor", c, r, borderColor));
                }
            }
        }
        if (focused) {
            (selectedCell != null ? selectedCell : this).bounds.drawOutline(g, Palette.highlight);
        }
    }

    public void onFocus() {
        focused = true;
    }

    public void onBlur() {
        focused = false;
    }

    /** Activates the first link of the selected cell, or of the table. */
    public void activate() {
        // Only the first active link in collectItems order is activated; when there is none,
        // nothing happens.
        java.util.Vector items = new java.util.Vector();
        (selectedCell != null ? selectedCell : this).collectItems(items);
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) instanceof LinkElement && !LinkElement.isInactive((Widget) items.elementAt(i))) {
                ((LinkElement) items.elementAt(i)).activate();
                return;
            }
        }
    }
}
