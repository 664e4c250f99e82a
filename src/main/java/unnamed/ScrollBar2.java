/*
 * Widget that takes up space in a layout and, if it was built with a color, fills its bounds with
 * that color. Its size is given either in pixels or in text units: columns times the width of a
 * space, and hundredths of the line height for the cached font size. A single shared instance,
 * two-thirds of a line tall, is handed out until the font size changes. isSized tells layout code
 * whether a widget is one of these with a fixed height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class ScrollBar2 extends Widget2
{

    private boolean sized;
    private boolean hasBackground;
    private static int lineHeight;
    private static int spaceWidth;
    private static int defaultColor;
    private static int fontSize;
    private static ScrollBar2 instance;

    static
    {
        MultiME.classLoaded("hr");
        defaultColor = 0xcacaca;
        fontSize = -1;
    }

    /**
     * The parent is used only on the first call; later calls return the same widget whatever
     * parent is passed.
     */
    public static ScrollBar2 getInstance(Container parent)
    {
        if (instance == null)
        {
            instance = new ScrollBar2(parent);
        }
        return instance;
    }

    private ScrollBar2(Container parent)
    {
        super(parent);
        initMetrics();
        // For example, a line height of 18 gives a 12-pixel spacer.
        bounds.setSize(0, 2 * lineHeight / 3);
        sized = true;
    }

    public ScrollBar2(Container parent, int cols, int rows, boolean text)
    {
        super(parent);
        initMetrics();
        if (!text)
        {
            bounds.setSize(cols, rows);
        } else
        {
            // rows counts hundredths of a line, so 150 rows at a 20-pixel line height gives 30
            // pixels.
            bounds.setSize(cols * spaceWidth, rows * lineHeight / 100);
        }
        if (rows > 0)
        {
            sized = true;
        }
    }

    /**
     * Pixel-sized colored variant; it skips initMetrics, is never marked sized, and a col of -1
     * picks defaultColor.
     */
    public ScrollBar2(Container parent, int w, int h, int col)
    {
        super(parent);
        bounds.setSize(w, h);
        if (col == -1)
        {
            col = defaultColor;
        }
        backgroundColor = col;
        hasBackground = true;
    }

    /**
     * Measures lazily, with 0 meaning not yet measured and a negative font size falling back to 2.
     */
    private static void initMetrics()
    {
        if (fontSize < 0)
        {
            fontSize = 2;
        }
        if (lineHeight == 0)
        {
            lineHeight = TextUtil.lineHeight(fontSize);
        }
        if (spaceWidth == 0)
        {
            spaceWidth = TextUtil.charWidth(' ', fontSize);
        }
    }

    public static boolean isSized(Widget2 e)
    {
        if ((e instanceof ScrollBar2) && ((ScrollBar2) e).sized)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Only widgets with a background clip their width, and only downward: a width of 100 with w=80
     * becomes 80, while w=120 leaves it at 100.
     */
    public final void update(int x, int y, int w)
    {
        bounds.setPosition(x, y);
        if (!hasBackground)
        {
            return;
        } else
        {
            w = Math.min(bounds.getWidth(), w);
            bounds.setWidth(w);
            return;
        }
    }

    public final void paint(Graphics g)
    {
        if (!hasBackground)
        {
            return;
        } else
        {
            bounds.fillBackground(g, backgroundColor);
            return;
        }
    }

    /**
     * Clears the cached metrics and the shared instance so the next getInstance uses the new line
     * height.
     */
    public static void setFontSize(int size)
    {
        if (fontSize != size)
        {
            fontSize = size;
            lineHeight = 0;
            spaceWidth = 0;
            initMetrics();
            instance = null;
        }
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("hr");
        defaultColor = 0xcacaca;
        fontSize = -1;
    }

    /**
     * fontSize becomes 0, not -1, so initMetrics will not reset it to 2 until
     * staticClinitSuperClone runs.
     */
    public static void staticSuperCleaningRoutine()
    {
        lineHeight = 0;
        spaceWidth = 0;
        defaultColor = 0;
        fontSize = 0;
        instance = null;
    }
}
