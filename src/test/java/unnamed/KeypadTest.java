/*
 * Exercises NumericKeypad with key bits posted directly and with screen taps turned into key bits
 * through getKeyAt. Each press posts a key, then calls processKeys, whose return value the tests
 * check: 5 for each digit key, even one past the four-digit limit, 4 for confirm and 2 for clear
 * on empty text. The private grid fields are read by reflection so that taps land in cell centres
 * whatever sizes the layout computed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class KeypadTest {

    @Before
    public void startProgram() throws Exception {
        Emulator.start();
    }

    private static NumericKeypad keypad() {
        NumericKeypad pad = new NumericKeypad(new KeyUtil2());
        pad.setup("Code", null, null, 160, 240);
        return pad;
    }

    private static int press(NumericKeypad pad, int key) {
        pad.post(key);
        return pad.processKeys();
    }

    private static int field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    /** The key a tap on row j, column i of the grid gives, as the canvas turns it into a key bit. */
    private static int tap(NumericKeypad pad, int i, int j) throws Exception {
        // The x coordinate starts 6 pixels into the box, then moves i whole cells and half a cell
        // to the centre. With a cellWidth of 40, column 2 gives boxX + 6 + 80 + 20.
        int x = pad.boxX + 6 + field(pad, "cellWidth") * i + field(pad, "cellWidth") / 2;
        int y = pad.boxY + field(pad, "gridTop") + field(pad, "cellHeight") * j + field(pad, "cellHeight") / 2;
        return KeyUtil2.fromKeyCode(pad.getKeyAt(x, y));
    }

    @Test
    public void digitsUpToFourDeleteAndConfirmByKeys() {
        NumericKeypad pad = keypad();
        // 1 << d for d = 1..5 gives the key bits the test expects as digits 1..5. Only the first
        // four stay in the text.
        for (int d = 1; d <= 5; d++) {
            assertEquals(5, press(pad, 1 << d));
        }
        assertEquals("1234", pad.getText());
        // POUND removes the last digit and STAR confirms.
        press(pad, KeyUtil2.POUND);
        assertEquals("123", pad.getText());
        assertEquals(4, press(pad, KeyUtil2.STAR));
    }

    @Test
    public void tapsOnTheCellsDoTheSame() throws Exception {
        NumericKeypad pad = keypad();
        // rows 0..2 hold 1..9; row 3 holds Ok, 0, C
        int[][] cells = {{0, 0}, {1, 0}, {2, 0}, {0, 1}, {1, 1}};
        for (int k = 0; k < cells.length; k++) {
            press(pad, tap(pad, cells[k][0], cells[k][1]));
        }
        assertEquals("1234", pad.getText());
        // Row 3 column 2 acts like POUND and column 0 like STAR, matching the key-driven test
        // above.
        press(pad, tap(pad, 2, 3));
        assertEquals("123", pad.getText());
        assertEquals(4, press(pad, tap(pad, 0, 3)));
        // C on empty text gives 2
        NumericKeypad empty = keypad();
        assertEquals(2, press(empty, tap(empty, 2, 3)));
    }
}
