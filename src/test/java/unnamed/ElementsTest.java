/*
 * Opens elements.html and checks its special widgets: a pers widget's position, width and presence
 * among the elements; an Icon; a PulseBar whose private currentHeight changes over time; and a
 * 30-pixel Focusable box whose first child moves up. Focusing the pers widget and pressing FIRE
 * must then request browser_me with the head and body the widget shows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ElementsTest {

    @Before
    public void startProgram() throws Exception {
        Emulator.start();
    }

    /**
     * Returns the first element of the given class, or null.
     */
    private static Widget find(HtmlView view, Class type) {
        for (int i = 0; i < view.getElementCount(); i++) {
            if (type.isInstance(view.getElement(i))) {
                return view.getElement(i);
            }
        }
        return null;
    }

    private static int field(Object o, String name) throws Exception {
        // Only fields declared by the object's own class are found, not inherited ones.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    @Test
    public void persPortalAndScrollboxShowAndMove() throws Exception {
        HtmlView view = Emulator.open("elements.html");
        BrowserWidget pers = (BrowserWidget) find(view, BrowserWidget.class);
        assertEquals("3:7", pers.getPosition());
        assertEquals(75, pers.getWidth());
        assertTrue(view.elements.contains(pers));
        // a select without options is an empty list, not the end of the page
        assertNotNull(find(view, Icon.class));

        PulseBar portal = (PulseBar) find(view, PulseBar.class);
        assertNotNull(portal);
        int height = field(portal, "currentHeight");
        // The height must change by itself, with no input.
        Emulator.waitFor(() -> field(portal, "currentHeight") != height);

        Focusable box = (Focusable) find(view, Focusable.class);
        assertEquals(30, box.bounds.getHeight());
        int top = box.children[0].bounds.getTop();
        Emulator.waitFor(() -> box.children[0].bounds.getTop() < top);

        // activating it opens its page with the head and body it shows
        Emulator.inLoop(() -> { view.focus(view.elements.indexOf(pers)); return null; });
        Emulator.press(KeyUtil2.FIRE);
        Emulator.waitFor(() -> Emulator.requests().indexOf("GET /browser_me?head=3&body=7") >= 0);
    }
}
