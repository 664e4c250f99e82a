/*
 * A widget that paints nothing unless it was built with a color, in which case it fills its bounds
 * with that color. Sizes are given either raw or in font units taken from a shared font size. The
 * line height and space width for that font size are cached statically. setFontSize resets them
 * and drops the shared spacer that getInstance hands out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Empty label used as a spacer, or as a filled bar when a color is given.
 */
public final class TextLabel
extends Widget {
	
    /**
     * Set for the spacer and for unit-sized labels with lines > 0; read by isFixedSize.
     */
    private boolean hasSize;
    private boolean colored;
    private static int lineHeight;
    private static int charWidth;  // char width measured in space size (' ')
    private static int defaultColor;
    private static TextLabel instance;
    private static int fontSize;

    static {
        MultiME.classLoaded("fg");
        defaultColor = 0xCACACA;
        fontSize = -1;
    }

    /**
     * parent_ is used only when the spacer is first created, so later callers get a label tied to
     * the first parent.
     */
    public static TextLabel getInstance(Container parent_)
    {
        if (instance == null) {
            instance = new TextLabel(parent_);
        }
		return instance;
    }

    private TextLabel(Container parent_) {
        super(parent_);
        initMetrics();
        // Spacer height is two thirds of a line, e.g. a lineHeight of 15 gives 10.
        bounds.setSize(0, 2 * lineHeight / 3);
        hasSize = true;
    }

    public TextLabel(Container parent_, int charsCount, int lines, boolean addUnits) {
        super(parent_);
        initMetrics();

        if (!addUnits) {
			bounds.setSize(charsCount, lines);
        } else {
			bounds.setSize(charsCount * charWidth, (lines * lineHeight) / 100);
		}

        if (lines > 0) {
            hasSize = true;
        }
    }

    /**
     * Colored bar sized in raw pixels, where -1 selects the default gray; it never sets hasSize or
     * measures the font.
     */
    public TextLabel(Container parent_, int x, int y, int color) {
        super(parent_);
        bounds.setSize(x, y);
        if (color == -1) {
            color = defaultColor;
        }
        backgroundColor = color;
        colored = true;
    }

    /**
     * Measures only the metrics still at zero, and falls back to font size 2 while the -1 sentinel
     * marks it unset.
     */
    static private void initMetrics()
	{
		if (fontSize < 0) {
            fontSize = 2;
        }

		if (lineHeight == 0) {
			lineHeight = Text.getLineHeight(fontSize);
		}

		if (charWidth == 0) {
			charWidth = Text.getCharWidth(' ', fontSize);
		}
	}

    public static boolean isFixedSize(Widget w_) {
        if (((w_ instanceof TextLabel)) && ((TextLabel)w_).hasSize) {
            return true;
        }
        return false;
    }

    final public void updateLayout(int x_, int y_, int maxWidth_)
	{
		bounds.setPosition(x_, y_);

		if(!colored) {
			return;
	    }

	    // Only colored bars shrink to the available width; other labels keep their own width.
	    maxWidth_ = Math.min(bounds.getWidth(), maxWidth_);
		bounds.setWidth(maxWidth_);
	}

	final public void paint(Graphics g)
	{
		if (!colored) {
			return;
        }

		bounds.fill(g, backgroundColor);
	}

	static public void setFontSize(int fontSize_)
	{
		// Zeroing the metrics forces initMetrics to remeasure them; labels built earlier keep
		// their old bounds.
		if ((fontSize != fontSize_)) {
			fontSize = fontSize_;
			lineHeight = 0;
			charWidth = 0;
			initMetrics();
            instance = null;
		}
	}

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("fg");
        defaultColor = 0xCACACA;
        fontSize = -1;
    }

    public static void staticSuperCleaningRoutine() {
        lineHeight = 0;
        charWidth = 0;
        defaultColor = 0;
        fontSize = 0;
        instance = null;
    }
}
