/*
 * A form field that draws an optional title line above a themed text box and shows as much of its
 * text as fits. layout takes the box size and field height from the theme and the given width,
 * then refits the text. setPosition places the box below the title. fitText recomputes the visible
 * text from the inherited textOffset and width whenever the text or the layout changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.Painter;
import multime.MultiME;

/** 
The TitledField simple wraps a text field with text title.

 *
 */
final public class TitledField
extends Component {
	
	/**
	 * Body area of the field. setPosition places it below the title, while applyBounds resets it
	 * to cover the whole field.
	 */
	private Rect textBox;
	private String title;
	private String text;
    private String visibleText;
    private int titleGap;

    static {
        MultiME.classLoaded("fh");
    }

	public TitledField(Parent parent_)
	{
		super(parent_);
		textBox = new Rect();
		this.title = "";
		this.text = "";
        this.visibleText = this.text;
        // Vertical space reserved for the title: one line of font 3 plus one pixel.
        this.titleGap = 1 + Text.getLineHeight(3);
    }

	final public void setTitle(String title_)
	{
		title = title_;
	}

	final public void setText(String text_)
	{
		text = text_;
        visibleText = text;
		maxChars = text.length() - 5;
        fitText();
	}

    /**
     * Fits string to textBox size.
     */
    final public void fitText() {
        // Takes the text from textOffset and cuts it before the first char whose running font-3
        // width exceeds width minus 15. E.g. width 60 with chars 10 wide gives a limit of 45; the
        // fifth char reaches 50, so four are kept. While width is still 0 the limit is -15 and
        // nothing shows until layout refits.
        if (text == null) {
            return;
        }
        if (text.length() == 0) {
            return;
        }
        int totalWidth = 0;
        visibleText = text.substring(textOffset);
        int len = visibleText.length();
        int stopIndex = -1;
        int maxWidth = width - 15;
        for (int i = 0; i < len; i++) {
            totalWidth += Text.getCharWidth(visibleText.charAt(i), 3);

            if (totalWidth > maxWidth) {
                stopIndex = i;
                break;
            } else if (i == len - 1) {
                // Everything fits, so the whole remainder is kept.
                stopIndex = len;
            }
        }
        // stopIndex stays -1 only when the remainder is empty.
        if (stopIndex != -1) {
            visibleText = visibleText.substring(0, stopIndex);
        }
    }

    public final void setPosition(int x_, int y_)
	{
		x = x_;
		y = y_;

		// Without a title the box starts at the field's top.
		int titleOffset = 0;
		if (title.length() > 0) {
			titleOffset = titleGap;
        }

		textBox.setPosition(x, y + titleOffset);
	}

	public final void moveBy(int x_, int y_)
	{
		x = x;
		y += y_;
		textBox.translate(0, y_);
	}

	public final void layout(int maxWidth_)
	{
		// The box height comes from the theme's middle piece, and the field height adds titleGap
		// only when a title is set.
		int themeHeight = Theme.getPart(Theme.fieldMiddle).getHeight();
		textBox.setSize(maxWidth_, themeHeight);

		width = textBox.getWidth();

		if (title.length() == 0) {
			height = textBox.getHeight();
		} else {
			height = textBox.getHeight() + titleGap;
		}

		contentHeight = height;

        // Refit, because width has just changed.
        fitText();
    }

	public final int paint(Graphics g, boolean hasFocus_)
	{
		int redrawStatus = 0;

		// --- draw title
		int tx = x;
		int ty = y;
		
		Text.drawString(g, title, tx, ty, 0, 2);

		// --- draw textBox
		int arrowVStep = 3;
		// Theme pieces are drawn 3 pixels below the box top. The bar between the two end caps is
		// filled by tiling the middle image.
		int imgTop = textBox.getTop() + arrowVStep;
		Theme.getPart(Theme.fieldLeft).draw(g, textBox.getLeft(), imgTop, 0);
		Theme.getPart(Theme.fieldRight).draw(g, textBox.getRight(), imgTop, 24);
		int imgWidth = Theme.getPart(Theme.fieldLeft).getWidth();
		int barWidth = textBox.getWidth() - (2 * imgWidth);

		Painter.tile(g, Theme.getImage(Theme.fieldMiddle),
					textBox.getLeft() + imgWidth, imgTop,
					barWidth, 0, 0);
		Text.drawString(g, visibleText, imgWidth + 15, textBox.getTop(), 0, 3);
		// Always 0.
		return redrawStatus;
	}

	public final boolean contains(int x_, int y_)
	{
		// The hit test covers only the text box, not the title above it.
		boolean result = textBox.containsPoint(x_, y_);
		return result;
	}

	public final void applyBounds()
	{
		textBox.setBounds(x, y, width, height);
	}

    public final Rect getBox()
	{
		return textBox;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("fh");
    }

    public static void staticSuperCleaningRoutine() {}
}
