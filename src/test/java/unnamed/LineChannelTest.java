package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class LineChannelTest {

    @Before
    public void startProgram() throws Exception {
        Emulator.start();
    }

    private static iw channel() {
        iw c = new iw();
        assertTrue(c.connect("127.0.0.1", String.valueOf(Emulator.server.linePort()), 1000));
        c.start();
        return c;
    }

    @Test
    public void twoChannelsExchangeLinesInOrder() throws Exception {
        iw a = channel();
        iw b = channel();
        Thread.sleep(200);
        a.send("first");
        a.send("second");
        a.flushOutbox();
        Emulator.waitFor(() -> b.hasMessages());
        Emulator.waitFor(() -> "first".equals(b.nextMessage()));
        Emulator.waitFor(() -> "second".equals(b.nextMessage()));
        b.send("reply");
        b.flushOutbox();
        Emulator.waitFor(() -> "reply".equals(a.nextMessage()));
        assertFalse(a.hasMessages());
        a.requestStop();
        b.requestStop();
        a.join(2000);
        assertFalse(a.isConnected());
    }

    @Test
    public void connectWhereNothingListensFailsWithTheError() throws Exception {
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        iw c = new iw();
        assertFalse(c.connect("127.0.0.1", String.valueOf(port), 1000));
        assertNotNull(c.getLastResponse());
        assertEquals(false, c.isConnected());
    }
}
