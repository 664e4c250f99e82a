/*
 * End-to-end checks of page loading and navigation in the running program, driven through
 * Emulator. The first test finds the start page's Title text and checks its colour and font. It
 * then scrolls by keys and by a drag, each time waiting for the title to move. The second test
 * loads a missing page and checks the message bar and the server log. It then twice follows a link
 * to that page from the start page and goes back, expecting the start page to be requested again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import galaxy.LoadProgress;
import galaxy.TextDirectory;
import org.junit.Before;
import org.junit.Test;

public class BrowserPageTest {

    @Before
    public void startProgram() throws Exception {
        Emulator.start();
    }

    @Test
    public void startPageIsFetchedLaidOutAndScrolledByKeysAndDrag() throws Exception {
        HtmlView view = Emulator.open("index.html");
        assertTrue(view.getElementCount() > 5);
        // the paragraph keeps its colour; the table's row is coloured
        int at = 0;
        // Scans forward to the first TextElement whose trimmed text is Title; t keeps its index
        // for the lambdas.
        while (!(view.getElement(at) instanceof TextElement) || !((TextElement) view.getElement(at)).getText().trim().equals("Title")) {
            at++;
        }
        final int t = at;
        TextElement title = (TextElement) view.getElement(t);
        assertEquals(0xcc0000, title.color);
        assertEquals(3, title.getFontSize());
        // The page must be taller than the view, or the key presses could not scroll it.
        assertTrue(view.getContentHeight() > Emulator.browser().viewHeight);

        int top = title.bounds.getTop();
        Emulator.press(KeyUtil2.DOWN);
        Emulator.press(KeyUtil2.DOWN);
        // Polls up to 200 times, 50 ms apart, reading the current page each time.
        Emulator.waitFor(() -> Emulator.browser().htmlView.getElement(t).bounds.getTop() < 0);
        int afterKeys = view.getElement(t).bounds.getTop();
        // the scroll bar follows: its position is how far the page has moved
        java.lang.reflect.Field bar = HtmlView.class.getDeclaredField("vBar");
        bar.setAccessible(true);
        // The bar's position must equal the number of pixels the title moved up.
        assertEquals(top - afterKeys, ((ScrollBar) bar.get(view)).getPosition());
        Emulator.press(KeyUtil2.UP);
        Emulator.press(KeyUtil2.UP);
        Emulator.press(KeyUtil2.UP);
        Emulator.waitFor(() -> Emulator.browser().htmlView.getElement(t).bounds.getTop() > afterKeys);

        int before = view.getElement(t).bounds.getTop();
        Emulator.drag(100, 150, 110);
        // A drag from y 150 to y 110 must move the content by exactly 40 pixels.
        Emulator.waitFor(() -> Emulator.browser().htmlView.getElement(t).bounds.getTop() == before - 40);
    }

    @Test
    public void missingPageEndsInTheErrorPageWithRetryAndBackReturns() throws Exception {
        HtmlView view = Emulator.open("missing.html");
        assertNotNull(view.getElement(0));
        assertEquals(TextDirectory.get(TextDirectory.PRIMARY_TYPE16), Emulator.browser().messageBar.getPrimaryText());
        assertTrue(Emulator.requests(), Emulator.requests().indexOf("GET /missing.html") >= 0);

        // from the start page a link to the missing page, then Back by the key and by a tap on its label
        SoftKeyBar bar = Emulator.browser().messageBar;
        for (int tap = 0; tap < 2; tap++) {
            HtmlView start = Emulator.open("index.html");
            int found = 0;
            while (!(start.getElement(found) instanceof LinkElement) || !"missing.html".equals(((LinkElement) start.getElement(found)).getLink())) {
                found++;
            }
            final int lost = found;
            // Scrolls and focuses inside a main-loop tick, repeating until the link lies in the
            // viewport.
            Emulator.waitFor(() -> (Boolean) Emulator.inLoop(() -> {
                start.scrollToBottom();
                start.focus(lost);
                return start.getElement(lost).bounds.intersects(start.viewport);
            }));
            Emulator.press(KeyUtil2.FIRE);
            Emulator.waitFor(() -> Emulator.url("missing.html").equals(Emulator.browser().htmlView.getUrl()) && !Emulator.browser().isBusy());
            // The count of start-page requests logged so far, plus one; after Back it must grow,
            // so the page is fetched again.
            int asked = Emulator.requests().split("GET /index.html").length;
            if (tap == 0) {
                Emulator.press(KeyUtil2.SOFT_RIGHT);
            } else {
                // The right quarter of the message bar, at its vertical middle.
                Emulator.tap(LoadProgress.screenWidth * 3 / 4, bar.getTop() + bar.getHeight() / 2);
            }
            Emulator.waitFor(() -> Emulator.url("index.html").equals(Emulator.browser().htmlView.getUrl()));
            assertTrue(Emulator.requests().split("GET /index.html").length > asked);
        }
    }
}
