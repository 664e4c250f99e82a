/*
 * An empty or filled rectangle used as spacing between sibling widgets. Its size comes from font
 * metrics that all instances share in static fields and compute lazily. A single shared panel is
 * cached by getInstance. A colored panel clamps its width during layout and fills its bounds with
 * a color. The static routines reset the shared state, and setFontSize drops the cached panel so
 * it is rebuilt with the new metrics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class InfoPanel extends Widget {
	/** Metrics of the current font size. */
	private static int lineHeight;
	private static int spaceWidth;

	private static int defaultColor = 0xCACACA;
	/**
	 * A negative value means unset, and updateMetrics replaces it with 2.
	 */
	private static int fontSize = -1;
	private boolean sized;
	/**
	 * Set only by the color constructor, which also leaves sized false.
	 */
	private boolean colored;

	private static InfoPanel instance;

	static {
		MultiME.classLoaded("fd");
	}

	/**
	 * The parent only matters on the first call. Later calls return the cached panel.
	 */
	public static InfoPanel getInstance(Container parent) {
		if (instance == null) {
			instance = new InfoPanel(parent);
		}
		return instance;
	}

	private InfoPanel(Container parent) {
		super(parent);
		updateMetrics();
		// Zero width, and two-thirds of a line high by integer division: a lineHeight of 15 gives
		// 10.
		bounds.setSize(0, 2 * lineHeight / 3);
		sized = true;
	}

	/**
	 * Create panel with the given size
	 * 
	 * @param width
	 *            number of symbols if isMeasuredInChars, else pixels
	 * @param height
	 *            percent of line height if isMeasuredInChars, else pixels
	 */
	public InfoPanel(Container parent, int width, int height,
			boolean isMeasuredInChars) {
		super(parent);
		updateMetrics();
		if (!isMeasuredInChars)
			bounds.setSize(width, height);
		else
			bounds.setSize(width * spaceWidth, height * lineHeight / 100);
		if (height > 0)
			sized = true;
	}

	/** used for static colored info panel */
	public InfoPanel(Container parent, int auxInt, int kashyapaJutsu, int color) {
		// No updateMetrics call here, so this panel does not depend on the font.
		super(parent);
		bounds.setSize(auxInt, kashyapaJutsu);
		if (color == -1)
			color = defaultColor;
		this.color = color;
		colored = true;
	}

	private static void updateMetrics() {
		if (fontSize < 0)
			fontSize = 2;
		// A zero metric means it has not been measured yet.
		if (lineHeight == 0)
			lineHeight = TextUtil.getFontHeight(fontSize);
		if (spaceWidth == 0)
			spaceWidth = TextUtil.charWidth(' ', fontSize);
	}

	public static boolean isSized(Widget w) {
		if (w instanceof InfoPanel && ((InfoPanel) w).sized)
			return true;
		return false;
	}

	public final void layout(int xPos, int yPos, int maxWidth) {
		bounds.setPosition(xPos, yPos);
		if (!colored)
			return;
		int w = Math.min(bounds.getWidth(), maxWidth);
		// Writing the clamp back into bounds makes it persist, so a later wider maxWidth does not
		// restore the original width.
		bounds.setWidth(w);
	}

	public final void paintBackground(Graphics g) {
		if (!colored)
			return;
		bounds.fillSelf(g, color);
	}

	public static void setFontSize(int size) {
		if (fontSize == size)
			return;
		fontSize = size;
		lineHeight = 0;
		spaceWidth = 0;
		updateMetrics();
		instance = null; // rebuilt with the new metrics
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("fd");
		defaultColor = 0xCACACA;
		fontSize = -1;
	}

	/**
	 * After this, fontSize is 0 rather than negative, so updateMetrics keeps size 0 instead of
	 * choosing 2.
	 */
	public static void staticSuperCleaningRoutine() {
		lineHeight = 0;
		spaceWidth = 0;
		defaultColor = 0;
		fontSize = 0;
		instance = null;
	}
}
