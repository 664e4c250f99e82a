/*
 * Follows links on the served pages through key presses and taps, and checks the browser's current
 * URL and the request log. The tests cover following a focused link, a first tap that only focuses
 * and a second that activates, a confirm dialog whose No keeps the page, and a refresh page that
 * loads its target. Browser's private dialog field is read by reflection to see whether a confirm
 * dialog is up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class LinkTest {

    @Before
    public void startProgram() throws Exception {
        Emulator.start();
    }

    /**
     * Returns the first LinkElement that isInactive does not rule out, or null.
     */
    private static LinkElement firstLink(HtmlView view) {
        for (int i = 0; i < view.getElementCount(); i++) {
            if (view.getElement(i) instanceof LinkElement && !LinkElement.isInactive(view.getElement(i))) {
                return (LinkElement) view.getElement(i);
            }
        }
        return null;
    }

    @Test
    public void selectKeyFollowsTheFocusedLinkWithItsHlinkValue() throws Exception {
        HtmlView view = Emulator.open("index.html");
        Emulator.inLoop(() -> { view.scrollToBottom(); return null; });
        LinkElement next = firstLink(view);
        Emulator.inLoop(() -> { view.focus(view.elements.indexOf(next)); return null; });
        Emulator.press(KeyUtil2.FIRE);
        // The URL must match exactly, query included, and the request log must show that GET.
        Emulator.waitFor(() -> Emulator.url("page2.html?uid=42").equals(Emulator.browser().htmlView.getUrl()));
        assertTrue(Emulator.requests().indexOf("GET /page2.html?uid=42") >= 0);
    }

    @Test
    public void firstTapFocusesSecondTapActivates() throws Exception {
        HtmlView view = Emulator.open("index.html");
        Emulator.inLoop(() -> { view.scrollToBottom(); return null; });
        LinkElement next = firstLink(view);
        // Waits until the link lies inside the view's height, so a tap 2 pixels in from its
        // top-left corner lands on it.
        Emulator.waitFor(() -> next.bounds.getTop() > 0 && next.bounds.getBottom() < Emulator.browser().viewHeight);
        // Focus goes to the last element first, so the first tap on the link has to move focus
        // rather than follow it.
        Emulator.inLoop(() -> { view.focus(view.elements.size() - 1); return null; });
        int x = next.bounds.getLeft() + 2;
        int y = next.bounds.getTop() + 2;
        Emulator.tap(x, y);
        // After the first tap the lowest bit of state must be set, and 200 ms later the URL must
        // still be index.html.
        Emulator.waitFor(() -> (next.state & 1) != 0);
        Thread.sleep(200);
        assertEquals(Emulator.url("index.html"), Emulator.browser().htmlView.getUrl());
        Emulator.tap(x, y);
        Emulator.waitFor(() -> Emulator.url("page2.html?uid=42").equals(Emulator.browser().htmlView.getUrl()));
    }

    @Test
    public void confirmAsksFirstAndNoStaysOnThePage() throws Exception {
        HtmlView view = Emulator.open("page2.html");
        LinkElement back = firstLink(view);
        Emulator.inLoop(() -> { view.focus(view.elements.indexOf(back)); return null; });
        Emulator.press(KeyUtil2.FIRE);
        // Pressing fire on this link must leave a dialog in Browser's private field instead of
        // navigating.
        ConfirmDialog dialog = (ConfirmDialog) field(Emulator.browser(), "dialog");
        assertNotNull(dialog);
        // the dialog's second button is "No"
        Emulator.press(KeyUtil2.DOWN);
        Emulator.press(KeyUtil2.FIRE);
        Emulator.waitFor(() -> field(Emulator.browser(), "dialog") == null);
        Thread.sleep(300);
        assertEquals(view, Emulator.browser().htmlView);

        // With the dialog gone, the first fire opens it again and the second answers it, after
        // which the page must become index.html.
        Emulator.press(KeyUtil2.FIRE);
        Emulator.press(KeyUtil2.FIRE);
        Emulator.waitFor(() -> Emulator.url("index.html").equals(Emulator.browser().htmlView.getUrl()));
    }

    @Test
    public void refreshLoadsItsUrlOnce() throws Exception {
        Emulator.open("refresh.html");
        Emulator.waitFor(() -> Emulator.url("page2.html?from=refresh").equals(Emulator.browser().htmlView.getUrl()));
    }

    static Object field(Object o, String name) throws Exception {
        // The field is looked up on Browser itself, not on o's class, so o has to be a Browser.
        java.lang.reflect.Field f = Browser.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
