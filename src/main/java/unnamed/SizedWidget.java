/*
 * Supplies a Widget3 that is either a fixed-size gap or, when built with a colour, a filled
 * rectangle. Sizes can come from font metrics held in statics shared by all instances. getInstance
 * hands out one shared gap that is two thirds of a line tall. setFontSize refreshes those metrics
 * and drops the shared gap, so the next getInstance builds it again at the new size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class SizedWidget extends Widget3 {
	private static int lineHeight;
	private static int spaceWidth;
	private static int defaultColor;
	private static int fontSize;
	private boolean styled;
	private boolean sized;
	private static SizedWidget instance;

	static {
		MultiME.classLoaded("jx");
		defaultColor = 0xCACACA;
		fontSize = -1;
	}

	/**
	 * Lazily creates the shared gap; a later closer argument is ignored while the instance exists.
	 */
	public static SizedWidget getInstance(Popup closer){
		if (instance == null){
			instance = new SizedWidget(closer); 
		}
		return instance;
	}

	private SizedWidget(Popup closer) {
		super(closer);
		updateMetrics();
		body.setSize(0, lineHeight*2/3);
		sized = true;
	}

	/**
	 * При relative ширина задается в пробелах,
	 * высота в процентах от высоты строки.
	 */
	public SizedWidget(Popup closer, int w, int h, boolean relative) {
		super(closer);
		updateMetrics();
		// For example, with spaceWidth 3 and lineHeight 12, w=4 and h=50 give a body 12 wide and 6
		// tall.
		if (relative){
			body.setSize(w * spaceWidth, h * lineHeight / 100);
		} else {
			body.setSize(w, h);
		}
		if (h > 0){
			sized = true;
		}
	}

	/**
	 * This constructor skips updateMetrics and leaves sized false; a colour of -1 means
	 * defaultColor.
	 */
	public SizedWidget(Popup closer, int w, int h, int c) {
		super(closer);
		body.setSize(w, h);
		if (c == -1) c = defaultColor;
		color = c;
		styled = true;
	}

	private static void updateMetrics(){
		// Zero metrics mean not yet measured, which is why setFontSize clears them before calling
		// this.
		if (fontSize < 0)
			fontSize = 2;
		if(lineHeight == 0)
			lineHeight = Text.getFontHeight(fontSize);
		if (spaceWidth == 0)
			spaceWidth = Text.getCharWidth(' ', fontSize);
	}

	public static boolean isSized(Widget3 widget) {
		if(widget instanceof SizedWidget && ((SizedWidget)widget).sized)
			return true;
		else
			return false;
	}

	public final void scrollBy(int x, int y, int bottomY) {
		body.setLocation(x, y);
		// Unstyled widgets only move; only coloured ones are clipped and filled.
		if (!styled) return;
		int relBottom = Math.min(body.getWidth(), bottomY);
		body.clipTo(relBottom);
	}

	public final void paintWidget(Graphics g){
		if (!styled) return;
		body.fill(g, color);
	}

	public static void setFontSize(int size){
		if (fontSize != size){
			fontSize = size;
			lineHeight = 0;
			spaceWidth = 0;
			updateMetrics();
			instance = null;
		}
	}

public static void staticClinitSuperClone(){
MultiME.classLoaded("jx");

defaultColor = 0xCACACA;
fontSize = -1;
};

	public static void staticSuperCleaningRoutine(){
lineHeight = 0;
spaceWidth = 0;
defaultColor = 0;
fontSize = 0;
instance = null;
};
}
