package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The skin's parts: bars, frames, buttons and icons, read from the pack /res/_neo/parts in the
 * order of their numbers (part n is entry n - 1). ResourceManager gives image ids 501..999 as
 * parts 1..499.
 */
public final class BodyParts {

    public static final int HEADER = 1;
    public static final int FOOTER = 2;
    public static final int TITLE = 3;
    public static final int TITLE_FILL = 4;
    public static final int FOOTER_FILL = 5;
    public static final int FRAME_LEFT = 6;
    public static final int FRAME_CENTER = 7;
    public static final int FRAME_FILL = 8;
    public static final int BACKGROUND = 9;
    public static final int BUTTON_A_ICON = 10;
    public static final int BUTTON_A_PRESSED = 11;
    public static final int BUTTON_B_ICON = 12;
    public static final int BUTTON_B_PRESSED = 13;
    public static final int BUTTON_C_ICON = 14;
    public static final int BUTTON_C_PRESSED = 15;
    public static final int BUTTON_D_ICON = 16;
    public static final int BUTTON_D_PRESSED = 17;
    public static final int BUTTON_E_ICON = 18;
    public static final int BUTTON_E_PRESSED = 19;
    public static final int BUTTON_F_ICON = 20;
    public static final int BUTTON_F_PRESSED = 21;
    public static final int ACCEPT_ICON = 22;
    public static final int ACCEPT_PRESSED = 23;
    public static final int RETRY_ICON = 24;
    public static final int RETRY_PRESSED = 25;
    public static final int CLOSE_ICON = 26;
    public static final int CLOSE_PRESSED = 27;
    public static int selectArrow = 28;
    public static final int FIELD_LEFT = 29;
    public static final int FIELD_RIGHT = 30;
    public static final int FIELD_CENTER = 31;

    /** Set by ResourceLoader once the main pack is loaded. */
    static MenuItem[] parts = new MenuItem[0];

    private BodyParts() {
    }

    /** Part n, or null when the skin has no such part. */
    public static MenuItem item(int n) {
        return n >= 1 && n <= parts.length ? parts[n - 1] : null;
    }

    public static Image image(int n) {
        MenuItem part = item(n);
        return part == null ? null : part.getIcon();
    }

    public static Image get(int n) {
        return image(n);
    }

    /** Part n as a picture drawn at an anchor point. */
    static Picture getSprite(int n) {
        return new Picture(image(n));
    }
}
