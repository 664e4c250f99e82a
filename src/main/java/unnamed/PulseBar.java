package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * This widget displays a pulsating bar.
 **/
public final class PulseBar extends Widget {

    // Color fields:
    private int red, green, blue;
    private int currentHeight;
    private int barWidth;
    // Direction: 0 = increase height, 1 = decrease.
    private int direction;

    static {
        MultiME.classLoaded("jp");
    }

    /**
     *
     * @param popup     A popup that owns the widget.
     * @param color     Color as "red:green:blue".
     * @param height    Height of the widget.
     * @param randomize If not null then the bar gets random colors.
     */
    public PulseBar(Browser popup, String color, int height, String randomize) {
        super(popup);

        String[] fields;

        // The panel is 4 px wider than the tallest bar, so a full bar leaves 2 px on each side
        // when centered.
        int panelWidth = Pulse.maxHeight + 4;
        bounds.setSize(panelWidth, height);

        // Get the color:
        if ((fields = galaxy.ImageKeyIndex.split(color, ':')) != null && fields.length >= 3) {
            red = galaxy.ImageKeyIndex.parseInt(fields[0]);
            green = galaxy.ImageKeyIndex.parseInt(fields[1]);
            blue = galaxy.ImageKeyIndex.parseInt(fields[2]);
        }

        // Bar is a quarter of the height:
        barWidth = height / 4;

        // Any non-null value replaces the parsed color with random channels.
        if (randomize != null) {
            int palette = 255;
            red = galaxy.ImageKeyIndex.randomInt(0, palette);
            green = galaxy.ImageKeyIndex.randomInt(0, palette);
            blue = galaxy.ImageKeyIndex.randomInt(0, palette);
        }
    }

    /**
     * The width argument is ignored; the panel keeps the width set in the constructor.
     */
    public final void layoutItems(int x, int y, int width) {
        // Width is absolutely fixed:
        bounds.setPosition(x, y);
    }

    public final void paint(Graphics gc) {
        // Center the bar in the panel:
        int x1 = bounds.getLeft() + (bounds.getWidth() - currentHeight) / 2;
        int x2 = x1 + currentHeight;
        Pulse.paintBar(gc, x1, x2, bounds.getTop(), bounds.getBottom(),
                barWidth, red, green, blue);
    }

    /**
     * The bar swings between 0 and just above Pulse.maxHeight. For example with step 3 and max 10
     * it goes 0, 3, 6, 9, 12, then shrinks. Always returns true.
     */
    public final boolean hasChanges() {
        // Grow or shrink the bar by Pulse.step each time:
        if (direction == 0) {
            currentHeight += Pulse.step;
            if (currentHeight > Pulse.maxHeight) {
                direction = 1; // Alternate the direction:
            }
        } else {
            currentHeight -= Pulse.step;
            if (currentHeight <= 0) {
                direction = 0;
                currentHeight = 0;
            }
        }
        return true;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("jp");
    }

    public static void staticSuperCleaningRoutine() {}
}
