/*
 * Builds pages straight from HTML strings in a fresh HtmlView on the emulator's browser and checks
 * the widgets' laid-out bounds. The tests cover wrapping of two long links, content after a table,
 * table column widths, and background colours read back from a painted image. They also cover size
 * parsing for percentages, plain numbers and missing values, as space and hr elements use it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class LayoutTest {

    @Before
    public void startProgram() throws Exception {
        Emulator.start();
    }

    private static HtmlView page(String html) throws Exception {
        HtmlView view = new HtmlView(Emulator.browser());
        // The tests read bounds right after this returns, so they rely on the page being laid out
        // by then.
        view.loadPage(html, null);
        return view;
    }

    /**
     * Returns the first element that is an instance of type, or null.
     */
    private static Widget first(HtmlView view, Class type) {
        for (int i = 0; i < view.getElementCount(); i++) {
            if (type.isInstance(view.getElement(i))) {
                return view.getElement(i);
            }
        }
        return null;
    }

    @Test
    public void rowsWrapAndElementsAfterATableAreLaidOut() throws Exception {
        HtmlView view = page("<a href=\"a\">aaaaaaaaaaaaaaaa</a><a href=\"b\">bbbbbbbbbbbbbbbbbbbbbbbbbbbb</a>"
                + "<table><tr><td><p>x</p></td></tr></table><p>after</p>");
        Widget a = view.getElement(0);
        Widget b = view.getElement(1);
        // The second link is too long to share the first one's row, so it must start at or below
        // the first one's bottom.
        assertTrue(b.bounds.getTop() >= a.bounds.getBottom());
        Widget table = first(view, Table.class);
        Widget after = view.getElement(view.getElementCount() - 1);
        assertEquals("after", ((TextElement) after).getText());
        assertTrue(after.bounds.getWidth() > 0);
        // The paragraph after the table must still get a width and sit no higher than the table.
        assertTrue(after.bounds.getTop() >= table.bounds.getTop());
    }

    @Test
    public void tableColumnsShareTheWidthAndCellsOverrideRows() throws Exception {
        HtmlView view = page("<table w=\"200\" padding=\"2\"><tr bgcolor=\"#00ff00\"><td w=\"50\"><p>a</p></td><td><p>b</p></td>"
                + "<td bgcolor=\"#0000ff\"><p>c</p></td></tr></table>");
        Table table = (Table) first(view, Table.class);
        Widget c0 = table.getCell(0, 0);
        Widget c1 = table.getCell(1, 0);
        Widget c2 = table.getCell(2, 0);
        // Width 200 minus the fixed 50 leaves 150, split evenly into 75 for each of the two free
        // columns.
        assertEquals(50, c0.bounds.getWidth());
        assertEquals(75, c1.bounds.getWidth());
        assertEquals(c1.bounds.getRight(), c2.bounds.getLeft());
        assertEquals(200, table.bounds.getWidth());
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 100);
        table.paint(img.getGraphics());
        int[] rgb = new int[1];
        // A pixel 60 in from each cell's left and 1 down must show the background: the row's green
        // in the middle cell, and the cell's own blue overriding it in the last.
        img.getRGB(rgb, 0, 1, c1.bounds.getLeft() + 60, c1.bounds.getTop() + 1, 1, 1);
        assertEquals(0x00ff00, rgb[0] & 0xffffff);
        img.getRGB(rgb, 0, 1, c2.bounds.getLeft() + 60, c2.bounds.getTop() + 1, 1, 1);
        assertEquals(0x0000ff, rgb[0] & 0xffffff);
    }

    @Test
    public void sizesAndSpaces() throws Exception {
        // 50% of 237 is 118.5 and is expected as 118, so the result is truncated. A plain number
        // counts as pixels, and null gives the whole width.
        assertEquals(118, HtmlView.parseSize("50%", 237));
        assertEquals(30, HtmlView.parseSize("30", 237));
        assertEquals(237, HtmlView.parseSize(null, 237));
        java.lang.reflect.Field f = TextCell.class.getDeclaredField("fontSize");
        f.setAccessible(true);
        int font = f.getInt(null);
        HtmlView view = page("<space w=\"4%\" h=\"200%\"/><hr h=\"3\" w=\"50%\"/>");
        TextCell space = (TextCell) view.getElement(0);
        // On a space, w=4% means four space-character widths and h=200% means two font heights, in
        // the font size read by reflection from TextCell.
        assertEquals(4 * FontFactory.getCharWidth(' ', font), space.bounds.getWidth());
        assertEquals(2 * FontFactory.getFontHeight(font), space.bounds.getHeight());
        TextCell hr = (TextCell) view.getElement(1);
        assertEquals(3, hr.bounds.getHeight());
        assertEquals(Emulator.browser().getViewWidth() / 2, hr.bounds.getWidth());
    }
}
