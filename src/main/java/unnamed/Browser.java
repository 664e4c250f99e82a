package unnamed;

import galaxy.LoadProgress;

/**
 * The page window: it owns the HtmlView that shows a server page.
 */
public class Browser {

    /** The p1 value sent with each request: the height of the screen. */
    public static int getP1() {
        return LoadProgress.screenHeight;
    }
}
