/*
 * Single-line text input: a label drawn above a white framed box, with the text clipped to the box
 * width from the current scroll offset. setLabel, setPosition and setSize decide where the box
 * sits and how much text fits. paint then draws the label, the box, optional focus rings and the
 * visible text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class TextField extends Component2 {
	private Rect2 bounds = new Rect2();
	private String label = "";
	private String text = "";
	private String visibleText = "";
	/**
	 * Space kept under a non-empty label: the font height of style 3 plus one pixel.
	 */
	private int labelGap = 1 + Fonts.getFontHeight(3);

	static {
		MultiME.classLoaded("ho");
	}

	public TextField(Screen3 parent) {
		super(parent);
	}

	public final void setLabel(String s) {
		label = s;
	}

	public final void setText(String s) {
		text = s;
		visibleText = s;
        // maxScrollOffset stays five characters short of the end; text under five characters gives
        // a negative value.
        maxScrollOffset = text.length() - 5;
		fitText();
	}
	
	// cuts the text shown from the scroll offset to what fits the field width
	public final void fitText() {
		if (text == null) {
			return;
		}
		if (text.length() == 0) {
			return;
		}
		int w = 0;
		visibleText = text.substring(scrollOffset);
		int l = visibleText.length();
		int nl = -1;
		// Five pixels are reserved. For example, width 40 leaves 35; with 6-pixel chars, the char
		// at i=5 pushes w to 36, so five chars are kept.
		int sw = width - 5;
		for (int i = 0; i < l; i++) {
			w += Fonts.charWidth(visibleText.charAt(i), 3);
			if (w > sw) {
				nl = i;
				break;
			} else if (i == l - 1) {
				nl = l;
			}
		}
		if (nl != -1) {
			visibleText = visibleText.substring(0, nl);
		}
	}



	public final int paint(Graphics g, boolean focused) {
		int nf = Colors2.focusColor;
		int x = this.x;
		int y = this.y;
		int yy = y;
		Fonts.drawString(g, label, x, yy, 0, 2);
		bounds.fill(g, 0xFFFFFF);
		Rect2.drawFrame(g, bounds, Colors2.borderColor, Colors2.shadowColor);
		// Draws two rings, one and two pixels outside the box.
		if (focused) {
			Rect2.drawRect(g, bounds.getX()-1, bounds.getY()-1, bounds.getWidth()+2, bounds.getHeight()+2, nf);
			Rect2.drawRect(g, bounds.getX()-2, bounds.getY()-2, bounds.getWidth()+4, bounds.getHeight()+4, nf);
		}
		x += 3;
		yy = bounds.getY();
		// Text starts three pixels in from the component's x, at the top of the box.
		Fonts.drawString(g, visibleText, x, yy, 0, 3);
		return 0;    	
	}


	public final boolean containsPoint(int x, int y) {
		return bounds.contains(x, y);
	}

	public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
		
		int yy = this.y;
		// The label must be set before this call for the gap to apply.
		if (label.length() > 0) {
			yy += labelGap;
		}
		bounds.setPosition(this.x, yy);
	}

	public final void scrollBy(int dx, int dy) {
        // Only vertical scrolling is applied; dx is ignored.
        x = x + 0;
        y = y + dy;
		bounds.move(0, dy);
	}

	public final void setSize(int w, int h) {
		bounds.setSize(w, h);		
        TextField tf = this;
        width = tf.bounds.getWidth();
		// The component height covers the box, plus the label gap when a label is set.
		if (tf.label.length() == 0) {
            tf.height = tf.bounds.getHeight();
		} else {
            tf.height = tf.bounds.getHeight() + tf.labelGap;
		}
        tf.preferredHeight = tf.height;
		tf.fitText();
	}

	public final void updateBounds() {
		// Spans the whole component, label area included, replacing the box placed by setPosition
		// and setSize.
		bounds.setBounds(x, y, width, height);
	}

	public final Rect2 getBounds() {
		return bounds;
	}
	
	public final void paintFocus(Graphics g) {
        Rect2.drawRect(g, x, y, width, height, Colors2.focusColor);
        Rect2.drawRect(g, x - 1, y - 1, width + 2, height + 2, Colors2.focusColor);
	}

	
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ho");
		
	}
	
	public static void staticSuperCleaningRoutine() {
		
	}
}
