package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import galaxy.Game;
import galaxy.LoadProgress;
import org.junit.Test;

public class StartTest {

    @Test
    public void startReadsThePacksAndEndsLoading() throws Exception {
        Emulator.start();
        assertNotNull(Game.ui);
        assertTrue(LoadProgress.isLoaded());
        // head 1 is id 54, body 1 is id 2: both come from the main pack
        assertNotNull(ResourceManager.getHeadImage(1).getIcon());
        assertNotNull(ResourceManager.getImageById(2));
        // ids 501.. are the skin's parts, 1000.. the icons
        assertNotNull(ResourceManager.getImageItem("501").getIcon());
        assertNotNull(ResourceManager.getImageItem("1000").getIcon());
    }
}
