package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class HttpRequestTest {

    @Before
    public void startProgram() throws Exception {
        Emulator.start();
    }

    private static HttpRequest run(String url) throws Exception {
        HttpRequest r = new HttpRequest();
        r.setUrl(url);
        r.start();
        Emulator.waitFor(() -> r.isFinished());
        return r;
    }

    @Test
    public void randGetsItsChecksumAndA404FailsWithoutRetry() throws Exception {
        HttpRequest ok = run(Emulator.url("text.txt?rand=7"));
        assertEquals("Served text", new String(ok.takeResponse()));
        int sum = 0;
        // The expected suffix is the sum of the query's character codes plus its length plus 2.
        // For ?rand=7 the codes add to 63+114+97+110+100+61+55 = 600, and 600 + 7 + 2 = 609, so
        // the log must show GET /text.txt?rand=7609.
        for (char c : "?rand=7".toCharArray()) {
            sum += c;
        }
        sum += "?rand=7".length() + 2;
        assertTrue(Emulator.requests().indexOf("GET /text.txt?rand=7" + sum) >= 0);

        HttpRequest missing = run(Emulator.url("nothing.txt"));
        assertNull(missing.takeResponse());
        assertTrue(missing.hasError());

        // a reply that ends before its Content-Length is a failed load, not a padded success
        java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        // The header promises 20 bytes but only 5 follow before the socket closes, so the request
        // sees its stream end early.
        new Thread(() -> {
            try (java.net.Socket s = server.accept()) {
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 20\r\n\r\nshort".getBytes());
            } catch (java.io.IOException e) {
            }
        }).start();
        // Port 0 let the system pick a free port. The listener is closed only after the request
        // has finished, since run waits for that.
        HttpRequest cut = run("http://127.0.0.1:" + server.getLocalPort() + "/cut.txt");
        server.close();
        assertNull(cut.takeResponse());
    }

    @Test
    public void imageModeRefusesWhatIsNoPicture() throws Exception {
        HttpRequest r = new HttpRequest();
        r.setUrl(Emulator.url("text.txt"));
        r.setImageMode(true);
        r.start();
        Emulator.waitFor(() -> r.isFinished());
        assertNull(r.takeResponse());
    }
}
