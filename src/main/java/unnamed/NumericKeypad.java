/*
 * Draws a number pad inside the Pointer box: an optional image, a text field with a blinking
 * cursor and a 4 by 3 grid of keys, and collects up to maxLength digits. setup must run before
 * paint or getKeyAt, because it computes the box position, cell size and grid offset that both
 * use. getKeyAt maps a touch to a key code, and processKeys reads the next key from keys, edits
 * text and returns the box state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.Device;
import galaxy.ImageKeyIndex;
import multime.MultiME;

public final class NumericKeypad extends Pointer {

    private String text = "";
    private Image image;
    /**
     * processKeys ignores digits beyond this count.
     */
    private int maxLength = 4;
    private int halfWidth;
    private int imageHeight;
    private int gridTop;
    private int textHeight;
    private int cellWidth = 50;      //width of keypad cell
    private int cellHeight = 36;
    private int width;
    private int height;
    /**
     * Cell labels by row and column; keyCodes holds the code returned for the same cell.
     */
    private static String labels[][] = {
        {"1", "2", "3"},
        {"4", "5", "6"},
        {"7", "8", "9"},
        {"Ok", "0", "C"}
    };
    private static int keyCodes[][] = {
        {'1', '2', '3'},
        {'4', '5', '6'},
        {'7', '8', '9'},
        {'*', '0', '#'}
    };

    static {
        MultiME.classLoaded("iw");
    }

    public NumericKeypad(KeyUtil2 keyUtil) {
        super(keyUtil);
    }

    /**
     * Example: width 162 gives cellWidth 50 and boxWidth 162; with gridTop 56 and height 200,
     * cellHeight is 138/4 = 34 and boxHeight 198. Integer division can leave the box a few pixels
     * smaller than asked.
     */
    public final void setup(String title, String initialText, Image image, int width, int height) {
        if (initialText != null) {
            text = initialText;
        }
        this.width = width;
        this.height = height;
        halfWidth = this.width / 2;
        boxX = Device.width / 2 - halfWidth;
        boxY = Device.getCenterY(this) - this.height / 2;
        cellWidth = (this.width - 12) / 3;
        boxWidth = cellWidth * 3 + 6 + 6;
        this.title = title;
        this.image = image;
        if (this.image != null) {
            imageHeight = this.image.getHeight();
        } else {
            imageHeight = 0;
        }
        textHeight = TextMetrics.heightFor(font) + 2;
        // gridTop is the grid's offset from boxY, below the title, the image and the text field.
        gridTop = 3 + imageHeight + textHeight + 9 + titleHeight();
        cellHeight = (this.height - (gridTop + 3 + 3)) / 4;
        boxHeight = gridTop + 3 + 3 + cellHeight * 4;
        totalHeight = boxHeight;
        updateLayout();
    }

    public final int paint(Graphics graphics) {
        int newLine = super.paint(graphics);
        // -1 from the superclass means nothing more is drawn.
        if (newLine == -1) {
            return -1;
        }

        int Y = boxY + border;
        // A positive value means the title was drawn, so the content starts below it.
        if (newLine > 0) {
            Y += titleHeight() + 3;
        }

        if (image != null) {
            graphics.drawImage(image, boxX + halfWidth, Y, Graphics.HCENTER | Graphics.TOP);
            Y += imageHeight + 3;
        }

        ImageKeyIndex.drawBox(graphics, boxX + border + 3, Y, boxWidth - border * 2 - 3 * 2, textHeight, Strings.frameColor, 0);

        String blinkText = text;
        // The cursor shows during the first half of each second.
        if (System.currentTimeMillis() % 1000 < 500) {
            blinkText += "|";
        }

        TextMetrics.draw(graphics, blinkText, boxX + border + 3 + 3, Y, 0, font);

        int Y1 = boxY + gridTop;
        graphics.setColor(Strings.frameColor);
        // Each pass draws the top line of a row. The column lines are drawn only on the first row,
        // across the full grid height, and the bottom and right edges come after the loop.
        for (int j = 0; j < 4; j++) {
            graphics.drawLine(boxX + border + 3, Y1 + j * cellHeight, boxX + border + 3 + cellWidth * 3, Y1 + j * cellHeight);
            for (int i = 0; i < 3; i++) {
                if (j == 0) {
                    graphics.drawLine(boxX + border + 3 + cellWidth * i, Y1, boxX + border + 3 + cellWidth * i, Y1 + cellHeight * 4);
                }

                TextMetrics.draw(graphics,
                        labels[j][i],
                        boxX + border + 3 + cellWidth / 2 + cellWidth * i,
                        Y1 + cellHeight / 2 + cellHeight * j,
                        4,
                        font);
            }
        }
        graphics.drawLine(boxX + border + 3, Y1 + cellHeight * 4, boxX + border + 3 + cellWidth * 3, Y1 + cellHeight * 4);
        graphics.drawLine(boxX + border + 3 + cellWidth * 3, Y1, boxX + border + 3 + cellWidth * 3, Y1 + cellHeight * 4);

        return 0;
    }

    public final String getText() {
        return text;
    }

    /**
     * Returns the keyCodes entry under the touch, or 0. The "Ok" cell yields '*' and "C" yields
     * '#'. When the superclass reports 2, the right soft key is queued instead, and processKeys treats it
     * as delete.
     */
    public final int getKeyAt(int X, int Y) {
        int pos = super.getKeyAt(X, Y);
        if (pos == -1) {
            return 0;
        }

        if (pos == 2) {
            keys.post(KeyUtil2.SOFT_RIGHT);
            return 0;
        }

        if (Rect.inRect(boxX + 3 + 3, boxY + gridTop, boxX + 3 + 3 + cellWidth * 3, boxY + gridTop + cellHeight * 4, X, Y)) {
            // Example: a touch 120 px right of the grid's left edge with cellWidth 50 falls in
            // column 2.
            int i = (X - (boxX + 3 + 3)) / cellWidth;
            int j = (Y - (boxY + gridTop)) / cellHeight;
            return keyCodes[j][i];
        } else {
            return 0;
        }
    }

    /**
     * Returns 5 while editing and 4 for fire, the left soft key and star. It returns 2 when delete
     * is pressed on empty text.
     */
    public final int processKeys() {
        int pos = super.processKeys();
        if (pos == -1) {
            return 0;
        }

        state = 5;
        String d = null;
        // getKey returns 0 when nothing is queued, and the state stays 5.
        int updated = keys.getKey();
        if (updated == 0) {
            return state;
        }

        // Digit keys arrive as single bits: 2 to the power n adds digit n, so 64 adds 6.
        switch (updated) {
            case 1:
                d = "0";
                break;
            case 2:
                d = "1";
                break;
            case 4:
                d = "2";
                break;
            case 8:
                d = "3";
                break;
            case 16:
                d = "4";
                break;
            case 32:
                d = "5";
                break;
            case 64:
                d = "6";
                break;
            case 128:
                d = "7";
                break;
            case 256:
                d = "8";
                break;
            case 512:
                d = "9";
                break;
            case KeyUtil2.FIRE:
            case KeyUtil2.SOFT_LEFT:
            case KeyUtil2.STAR:
                state = 4;
                break;
            case KeyUtil2.POUND:
            case KeyUtil2.SOFT_RIGHT:
                if (text.length() > 0) {
                    text = text.substring(0, text.length() - 1);
                } else {
                    state = 2;
                }
                break;
        }
        // Example: with text 123, key 64 makes 1236, and a further digit is ignored because
        // maxLength is 4.
        if (d != null && text.length() < maxLength) {
            text += d;
        }
        return state;
    }

    /**
     * Rebuilds both key tables.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("iw");
        labels = new String[][]{
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {"Ok", "0", "C"}
        };
        keyCodes = new int[][]{
            {'1', '2', '3'},
            {'4', '5', '6'},
            {'7', '8', '9'},
            {'*', '0', '#'}
        };
    }

    public static void staticSuperCleaningRoutine() {
    }
}
