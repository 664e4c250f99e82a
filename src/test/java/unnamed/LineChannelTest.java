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

    private static MessageChannel channel() {
        MessageChannel c = new MessageChannel();
        // connect must succeed before start launches the channel's thread.
        assertTrue(c.connect("127.0.0.1", String.valueOf(Emulator.server.linePort()), 1000));
        c.start();
        return c;
    }

    @Test
    public void twoChannelsExchangeLinesInOrder() throws Exception {
        MessageChannel a = channel();
        MessageChannel b = channel();
        // The relay copies only to sockets already in its client list, so the pause lets both
        // connections be registered before anything is sent.
        Thread.sleep(200);
        a.send("first");
        a.send("second");
        a.flushOutbox();
        Emulator.waitFor(() -> b.hasMessages());
        // Each nextMessage call inside waitFor takes one line, so first has to arrive before
        // second.
        Emulator.waitFor(() -> "first".equals(b.nextMessage()));
        Emulator.waitFor(() -> "second".equals(b.nextMessage()));
        b.send("reply");
        b.flushOutbox();
        Emulator.waitFor(() -> "reply".equals(a.nextMessage()));
        assertFalse(a.hasMessages());
        // a line longer than the buffer comes in pieces, and the lines after it still arrive
        a.send(new String(new char[3000]).replace('\0', 'x'));
        a.send("after");
        a.flushOutbox();
        Emulator.waitFor(() -> "after".equals(b.nextMessage()));
        a.requestStop();
        b.requestStop();
        a.join(2000);
        assertFalse(a.isConnected());
    }

    @Test
    public void aStopAskedForBeforeASendErrorStillEndsTheThread() throws Exception {
        java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        MessageChannel c = new MessageChannel();
        assertTrue(c.connect("127.0.0.1", String.valueOf(server.getLocalPort()), 1000));
        // Accepting and closing at once leaves c connected to a socket whose peer is gone, so its
        // sends fail.
        server.accept().close();
        server.close();
        c.start();
        c.requestStop();
        // Keeps sending until the channel notices the failure, at most 20 tries 10 ms apart.
        for (int i = 0; i < 20 && c.isConnected(); i++) {
            c.send("x");
            c.flushOutbox();
            Thread.sleep(10);
        }
        c.join(2000);
        assertFalse(c.isAlive());
    }

    @Test
    public void connectWhereNothingListensFailsWithTheError() throws Exception {
        // Binding port 0 and closing it again yields a port that is very likely unused.
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        MessageChannel c = new MessageChannel();
        assertFalse(c.connect("127.0.0.1", String.valueOf(port), 1000));
        assertNotNull(c.getLastResponse());
        assertEquals(false, c.isConnected());
    }
}
