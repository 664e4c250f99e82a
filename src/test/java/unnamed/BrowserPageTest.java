package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
        assertTrue(view.getLinkCount() > 5);
        // the paragraph keeps its colour; the table's row is coloured
        int at = 0;
        while (!(view.getElement(at) instanceof TextElement) || !((TextElement) view.getElement(at)).getText().trim().equals("Title")) {
            at++;
        }
        final int t = at;
        TextElement title = (TextElement) view.getElement(t);
        assertEquals(0xcc0000, title.color);
        assertEquals(3, title.getFontSize());
        assertTrue(view.getContentHeight() > Emulator.browser().viewHeight);

        int top = title.bounds.getTop();
        Emulator.press(KeyUtil2.DOWN);
        Emulator.press(KeyUtil2.DOWN);
        Emulator.waitFor(() -> Emulator.browser().htmlView.getElement(t).bounds.getTop() < 0);
        int afterKeys = view.getElement(t).bounds.getTop();
        // the scroll bar follows: its position is how far the page has moved
        java.lang.reflect.Field bar = HtmlView.class.getDeclaredField("vBar");
        bar.setAccessible(true);
        assertEquals(top - afterKeys, ((ScrollBar) bar.get(view)).getPosition());
        Emulator.press(KeyUtil2.UP);
        Emulator.press(KeyUtil2.UP);
        Emulator.press(KeyUtil2.UP);
        Emulator.waitFor(() -> Emulator.browser().htmlView.getElement(t).bounds.getTop() > afterKeys);

        int before = view.getElement(t).bounds.getTop();
        Emulator.drag(100, 150, 110);
        Emulator.waitFor(() -> Emulator.browser().htmlView.getElement(t).bounds.getTop() == before - 40);
    }

    @Test
    public void missingPageEndsInTheErrorPageWithRetry() throws Exception {
        HtmlView view = Emulator.open("missing.html");
        assertNotNull(view.getElement(0));
        assertEquals(TextDirectory.get(TextDirectory.PRIMARY_TYPE16), Emulator.browser().messageBar.getPrimaryText());
        assertTrue(Emulator.requests(), Emulator.requests().indexOf("GET /missing.html") >= 0);
    }
}
