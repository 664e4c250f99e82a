package unnamed;

import static org.junit.Assert.assertTrue;

import galaxy.Game;
import org.junit.Before;
import org.junit.Test;

public class FormTest {

    @Before
    public void startProgram() throws Exception {
        Emulator.start();
    }

    @Test
    public void typedTextTickedBoxAndSecondOptionAreSent() throws Exception {
        HtmlView view = Emulator.open("form.html");
        // the input: activation opens the text entry, whose OK hands the text back
        Emulator.inLoop(() -> { view.focus(0); return null; });
        Emulator.press(KeyUtil2.FIRE);
        Emulator.waitFor(() -> Game.ui.getTextBox() != null);
        Game.ui.getTextBox().setString("Ann");
        // Delivers the OK command to the UI's command handler with the text box as its source,
        // which hands the typed text back to the form.
        Game.ui.commandAction(new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1), Game.ui.getTextBox());
        // the check box
        Emulator.press(KeyUtil2.DOWN);
        Emulator.press(KeyUtil2.FIRE);
        // the select: its list opens; down and select take the second option
        Emulator.press(KeyUtil2.DOWN);
        Emulator.press(KeyUtil2.FIRE);
        Emulator.press(KeyUtil2.DOWN);
        Emulator.press(KeyUtil2.FIRE);
        Emulator.press(KeyUtil2.DOWN);
        Emulator.press(KeyUtil2.FIRE);
        // The log holds every request since start, so the test cuts it at the POST and expects the
        // fields in form order: the text, the box as yes, option b, then the button.
        Emulator.waitFor(() -> Emulator.requests().indexOf("POST /send.html") >= 0);
        String sent = Emulator.requests().substring(Emulator.requests().indexOf("POST /send.html"));
        assertTrue(sent, sent.startsWith("POST /send.html nick=Ann agree=yes color=b go=1"));
    }

    @Test
    public void emptyInputSendsAnEmptyValue() throws Exception {
        HtmlView view = Emulator.open("form.html");
        Emulator.inLoop(() -> { view.focus(3); return null; });
        Emulator.press(KeyUtil2.FIRE);
        try {
            Emulator.waitFor(() -> Emulator.requests().indexOf("POST /send.html nick= color=r go=1") >= 0);
        } catch (AssertionError e) {
            // Rethrowing with the whole log puts what was actually sent into the failure message.
            throw new AssertionError(Emulator.requests());
        }
    }
}
