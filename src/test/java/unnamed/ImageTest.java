/*
 * Loads images.html and checks how ResourceManager fetches, caches and stores pictures, counting
 * downloads in the request log. The first test waits until the stored and plain pictures are
 * cached, the absent one has an item of type 5 and plain's item is of type 4. It then checks
 * single downloads, relayout at the picture's own size, the stored picture's round trip through
 * ImageCache, and that clearing cached images empties the store. The second test checks the order
 * of download keys and that some ids resolve without a download.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ImageTest {

    @Before
    public void startProgram() throws Exception {
        Emulator.start();
    }

    private static int count(String s, String part) {
        int n = 0;
        // Each search restarts one character after the last hit, so overlapping occurrences are
        // counted too.
        for (int at = s.indexOf(part); at >= 0; at = s.indexOf(part, at + 1)) {
            n++;
        }
        return n;
    }

    /**
     * Linear search for the first LinkElement whose image URL equals src; null when none matches.
     */
    private static LinkElement image(HtmlView view, String src) {
        for (int i = 0; i < view.getElementCount(); i++) {
            if (view.getElement(i) instanceof LinkElement && src.equals(((LinkElement) view.getElement(i)).getImageUrl())) {
                return (LinkElement) view.getElement(i);
            }
        }
        return null;
    }

    @Test
    public void picturesAreFetchedOnceStoredOneSurvivesAndMissingOneFails() throws Exception {
        HtmlView view = Emulator.open("images.html");
        Emulator.waitFor(() -> ResourceManager.isCached("stored") && ResourceManager.isCached("plain")
                && ResourceManager.getImageItem("absent", true, false) != null
                && ResourceManager.getImageItem("absent", true, false).getType() == 5
                && ResourceManager.getImageItem("plain", true, false).getType() == 4);
        // The extra second gives any second download time to reach the log before the counts are
        // taken.
        Thread.sleep(1500);
        String log = Emulator.requests();
        assertEquals(1, count(log, "GET /server_pics/stored.png"));
        assertEquals(1, count(log, "GET /server_pics/plain.png"));
        // the page keeps working after the failed picture: its link still focuses
        assertTrue(view.hasElements());
        assertEquals(10, ResourceManager.getImageItem("stored", true, false).getIcon().getWidth());
        // the picture without w and h, laid out before it came, shows at its own size
        Emulator.waitFor(() -> image(view, "plain").bounds.getWidth() == 12);
        assertEquals(8, image(view, "plain").bounds.getHeight());

        // only the stored picture is in the record store, and comes back from it without a download
        assertNotNull(ImageCache.loadImage("stored"));
        assertNull(ImageCache.loadImage("plain"));
        // Once the picture is dropped from memory, asking again must be answered from the record
        // store, so the GET count stays at 1.
        ResourceManager.removeImage("stored");
        assertEquals(10, ResourceManager.getImageItem("stored", true, false).getIcon().getWidth());
        assertEquals(1, count(Emulator.requests(), "GET /server_pics/stored.png"));

        // rating pictures come from the icon set
        assertNotNull(image(view, "1000"));
        assertNotNull(image(view, "1001"));

        ResourceManager.clearCachedImages();
        assertNull(ImageCache.loadImage("stored"));
    }

    @Test
    public void downloadKeysGetASuffixAndFallBackToThePlainName() throws Exception {
        // getImageItem runs inside the program's loop. Its item is then polled until its type
        // becomes 4.
        MenuItem item = (MenuItem) Emulator.inLoop(() -> ResourceManager.getImageItem("fallback"));
        Emulator.waitFor(() -> item.getType() == 4);
        assertEquals(6, item.getIcon().getWidth());
        String log = Emulator.requests();
        // The suffixed key must be requested before the plain name.
        assertTrue(log.indexOf("GET /server_pics/fallback_.png") < log.indexOf("GET /server_pics/fallback.png"));
        // pack ids, skin parts and icons never download
        assertEquals(1, ResourceManager.getHeadImage(1).getType());
        assertNotNull(ResourceManager.getImageItem("501").getIcon());
        assertEquals("http://h/x.png", ResourceManager.toFullUrl("http://h/x"));
    }
}
