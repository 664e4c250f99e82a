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
        for (char c : "?rand=7".toCharArray()) {
            sum += c;
        }
        sum += "?rand=7".length() + 2;
        assertTrue(Emulator.requests().indexOf("GET /text.txt?rand=7" + sum) >= 0);

        HttpRequest missing = run(Emulator.url("nothing.txt"));
        assertNull(missing.takeResponse());
        assertTrue(missing.hasError());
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
