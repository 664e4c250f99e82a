/*
 * Draws a single-line text field: an optional hint line above a white framed box, with a double
 * border when focused. The shown text is the part of fullText from offset that fits the box width,
 * and it is recomputed when the text is set or the layout changes. setPosition moves the box below
 * the hint, and layout adds the hint gap to the height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class TextBox extends Pointer {
	private Panel box = new Panel();
	private String hint;
	private String fullText;
	private String visibleText;
	private int gap;

	static {
		MultiME.classLoaded("jy");
	}

	public TextBox(KeyUtil2 controller) {
		super(controller);
		// The gap is one pixel more than a font-3 line, leaving room for the hint above the box.
		gap = 1 + Text.getFontHeight(3);
		hint = "";
		fullText = "";
		visibleText = fullText;
	}

	public final void setHint(String text) {
		hint = text;
	}

	public final void setText(String text) {
		fullText = text;
		visibleText = fullText;
		maxChars = fullText.length()-5;
		updateVisibleText();
	}

	public final void updateVisibleText() {
		if (fullText == null)
			return;
		// For empty text, visibleText keeps its previous value.
		if (fullText.length() == 0)
			return;
		int textWidthAccumulator = 0;
		visibleText = fullText.substring(offset);
		int textLen = visibleText.length();
		int lastVisibleCharIndex = -1;
		// For example, with width 45 the limit is 40; with 8-pixel characters the sixth one brings
		// the sum to 48, which is over 40, so 5 characters are kept.
		final int len = width - 5;
		for (int i = 0; i < textLen; i++) {
			char ch = visibleText.charAt(i);
			int tmp = Text.getCharWidth(ch, 3);
			textWidthAccumulator += tmp;
			if (textWidthAccumulator > len) {
				lastVisibleCharIndex = i;
				break;
			} else {
				if (i == (textLen - 1)) {
					// If every character fits, the whole remaining text is kept.
					lastVisibleCharIndex = textLen;
				}
			}
		}
		if (lastVisibleCharIndex != -1) {
			visibleText = visibleText.substring(0, lastVisibleCharIndex);
		}
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		int boxY = this.y;
		if (hint.length() > 0)
			boxY += gap;
		box.setLocation(this.x, boxY);
	}

	/**
	 * Only the vertical delta is applied, to both the widget and its box.
	 */
	public final void moveBy(int deltaX, int deltaY) {
		this.x = x;
		this.y += deltaY;
		box.translate(0, deltaY);
	}

	public final void layout(int w, int h) {
		box.setSize(w, h);
		width = box.getWidth();
		if (hint.length() == 0)
			height = box.getHeight();
 else
			height = box.getHeight() + gap;
		// The anchor takes the full height, hint gap included.
		anchor = height;
		updateVisibleText();
	}

	public final int paint(Graphics g, boolean focus) {
		final int x1 = x;
		Text.drawString(g, hint, x1, y, 0, 2);
		box.fill(g, 0xFFFFFF);
		Panel.drawFrame(g, box, Strings.frameLightColor, Strings.frameDarkColor);
		if (focus) {
			Panel.drawRect(g, box.getX() - 1, box.getY() - 1, box.getWidth() + 2, box.getHeight() + 2, Strings.borderColor);
			Panel.drawRect(g, box.getX() - 2, box.getY() - 2, box.getWidth() + 4, box.getHeight() + 4, Strings.borderColor);
		}
		int textY = box.getY();
		int textX = x + 3;
		Text.drawString(g, visibleText, textX, textY, 0, 3);
		return 0;
	}

	public final boolean contains(int x, int y) {
		return box.contains(x, y);
	}

	public final void updateBounds() {
		// This replaces the box bounds with the widget's own, dropping the hint offset that
		// setPosition applied.
		box.setBounds(x, y, width, height);
	}

	public final Panel getBox() {
		return box;
	}

	public final void paintBorder(Graphics g) {
		Panel.drawRect(g, x, y, width, height, Strings.borderColor);
		Panel.drawRect(g, x - 1, y - 1, width + 2, height + 2, Strings.borderColor);
	}

public static void staticClinitSuperClone(){
MultiME.classLoaded("jy");
};

	public static void staticSuperCleaningRoutine(){
};
}
