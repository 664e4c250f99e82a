package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class ObjectViewTest {

    @Before
    public void startProgram() throws Exception {
        Emulator.start();
    }

    private static View load(int id) throws Exception {
        // getViewItem runs in the program's loop and returns a request whose view arrives later,
        // so the helper waits for it.
        ViewRequest request = (ViewRequest) Emulator.inLoop(() -> ResourceManager.getViewItem(id));
        Emulator.waitFor(() -> request.getView() != null);
        return request.getView();
    }

    /** How many pixels of a 100 x 100 white image the view colours when painted at (50, 50). */
    private static int painted(View view) {
        Image img = Image.createImage(100, 100);
        Graphics g = img.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 100, 100);
        view.paint(g, 50, 50);
        int[] rgb = new int[100 * 100];
        img.getRGB(rgb, 0, 100, 0, 0, 100, 100);
        int n = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) != 0xffffff) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void everyKindOfViewLoadsByIdAndPaints() throws Exception {
        for (int id = 1; id <= 5; id++) {
            View view = load(id);
            view.tick();
            assertTrue("view " + id, painted(view) > 0);
        }
        View rect = load(4);
        assertEquals(Units.toPixels(20), rect.getWidth());
        assertEquals(Units.toPixels(10), rect.getHeight());
        // The rectangle view must colour exactly its width times its height in pixels, nothing
        // outside that area.
        assertEquals(Units.toPixels(20) * Units.toPixels(10), painted(rect));
        assertEquals(2, load(1).getSpriteCount());
    }

    @Test
    public void lineLayoutPaintsTextRunsAndAnInlineViewInOneRow() throws Exception {
        ViewRequest rect = (ViewRequest) Emulator.inLoop(() -> ResourceManager.getViewItem(4));
        Emulator.waitFor(() -> rect.getView() != null);
        LineLayout line = new LineLayout(0, 200, 20);
        line.addItem("ab", 2, 30);
        line.addItem("cd", 2, 30);
        line.addItem(rect, "box");
        // The two text runs of 30 each and the view's width all come off the 200 the line starts
        // with.
        assertEquals(200 - 60 - Units.toPixels(20), line.getRemainingWidth());
        assertEquals("abcdbox", line.getText());
        Image img = Image.createImage(100, 40);
        Graphics g = img.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 100, 40);
        // After painting at y 10, image row 20 is read. Pixel 62 must be red, the rectangle drawn
        // after the 60 pixels of text, and some pixel below 60 must carry the text.
        line.paint(g, 0, 10);
        int[] rgb = new int[100];
        img.getRGB(rgb, 0, 100, 0, 20, 100, 1);
        assertEquals(0xff0000, rgb[62] & 0xffffff);
        boolean text = false;
        for (int x = 0; x < 60; x++) {
            text |= (rgb[x] & 0xffffff) != 0xffffff;
        }
        assertTrue(text);
    }

    @Test
    public void groupOfTwoViewsReachesItsTarget() throws Exception {
        ViewGroup group = new ViewStack();
        group.addChild(load(4));
        group.addChild(load(5));
        assertNotNull(group.getChild(1));
        // The test expects update to return 2 only after at least 200 ms, so the last argument is
        // taken as milliseconds.
        group.animateTo(40, 20, -1, 200);
        long start = System.currentTimeMillis();
        while (group.update() != 2) {
            Thread.sleep(20);
        }
        assertTrue(System.currentTimeMillis() - start >= 200);
        assertEquals(40, group.getLeft());
        assertEquals(20, group.getTop());
        // placeAt moves the group immediately, so its top is 6 right after the call.
        group.placeAt(5, 6);
        assertEquals(6, group.getTop());
    }

    @Test
    public void textRequestReturnsTheServedText() throws Exception {
        Emulator.inLoop(() -> ResourceManager.createTextItem(Emulator.url("text.txt"), 77));
        TextRequest[] done = new TextRequest[1];
        // takeTextRequest is retried inside the loop until it hands back the request for key 77.
        // The one-element array carries it out of the lambda.
        Emulator.waitFor(() -> (done[0] = (TextRequest) Emulator.inLoop(() -> ResourceManager.takeTextRequest(77))) != null);
        assertEquals("Served text", done[0].getText());
    }
}
