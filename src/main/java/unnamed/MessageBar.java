/*
 * Soft-key bar drawn along the bottom of the screen, with a primary label on the left and a
 * secondary label on the right. Texts come either from a numbered kind through textsForKind or
 * directly through setMessage, and every change reruns layout. layout builds the labels, their
 * touch panels and the shared button width. paint draws the bar from edge, fill and separator
 * images, using either one continuous background or separate button segments. hitTest maps a touch
 * to 0 for primary, 1 for secondary, or -1.
 */
package unnamed;

import galaxy.Device;
import galaxy.Draw;
import galaxy.Strings2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/*
 * Сообщения
 */

public final class MessageBar {	   
	private static Image sampleImage;

	private String secondaryText;
	private Panel  secondaryArea;
	private String secondaryLabel;
	private int    secondaryTextY;

	private String primaryText;
	private Panel  primaryArea;
	private String primaryLabel;
	private int    primaryTextY;
	
	private boolean dividerVisible = true;
	private boolean fullBar;

	private int  width;
	private int  height;
	private int  altHeight;
	private int  baseHeight;
	private int  top;
	private int  mode;
	private String hint;
	private boolean iconsEnabled;

	private boolean visible;
	
	private int textWidth;
	private int buttonWidth;

	static {
		MultiME.classLoaded("iq");
	}

	public MessageBar(int width, int bottomLine, boolean hasSearchPanel) {
		loadIcon();
		// altHeight and baseHeight both end up as the edge sprite height, which replaces the
		// sample image height read first.
		this.height = sampleImage.getHeight();
		this.altHeight = (this.baseHeight = this.height);
		this.baseHeight = (this.altHeight = Strings.sprite(Strings.BAR_EDGE).getHeight());
		
		this.height = hasSearchPanel ? this.altHeight : this.baseHeight;
		this.mode = 0;
		// setBounds runs layout before the panels exist. This works because both texts are still
		// null, so layout touches no panel.
		setBounds(width, bottomLine);
		this.visible = true;
		this.primaryArea = new Panel();
		this.secondaryArea = new Panel();
	}

	public void setBounds(int width, int bottomLine) {
		// The bar sits on its bottom line: with bottomLine 320 and height 20, top is 300.
		this.top = (bottomLine - this.height);
		this.width = width;
		
		layout();
	}

	public static void loadIcon() {
		sampleImage = Strings.image(Strings.BAR_IMAGE);
	}

	public int getTop() {
		return this.top;
	}

	public int getHeight() {
		return this.height;
	}

	public int getAltHeight() {
		return this.altHeight;
	}

	public int getBaseHeight() {
		return this.baseHeight;
	}
	
	public void setMessageKind(int psKind) {
		this.primaryText = null;
		this.secondaryText = null;
		// Unknown kinds give two nulls, which removes both labels.
		String[] strings = textsForKind(psKind);
		this.primaryText = strings[0];
		this.secondaryText = strings[1];
		layout();
	}

	public static String[] textsForKind(int psKind) {
		String primary = null;
		String secondary = null;

		switch (psKind) {
		// Kind 2 falls through to kind 1, so it gets OK plus cancel, while kind 1 gets OK alone.
		case 2: // '\002'
			secondary = Strings2.get(Strings2.CANCEL);
		case 1: // '\001'
			primary = "OK";
			break;

		case 3: // '\003'
			primary = Strings2.get(Strings2.KIND3_LABEL);
			secondary = Strings2.get(Strings2.CANCEL);
			break;

		case 4: // '\004'
			primary = Strings2.get(Strings2.KIND4_LABEL);
			secondary = Strings2.get(Strings2.CANCEL);
			break;

		case 5: // '\005'
			primary = Strings2.get(Strings2.KIND5_LABEL);
			secondary = Strings2.get(Strings2.CANCEL);
			break;

		case 6: // '\006'
			primary = Strings2.get(Strings2.KIND6_LABEL);
			secondary = Strings2.get(Strings2.ALT_CANCEL);
			break;

		case 7: // '\007'
			primary = "\u041E\u041A";
			secondary = Strings2.get(Strings2.ALT_CANCEL);
			break;

		case 8: // '\b'
			primary = Strings2.get(Strings2.KIND8_LABEL);
			secondary = Strings2.get(Strings2.CANCEL);
			break;

		case 9: // '\t'
			primary = Strings2.get(Strings2.KIND9_LABEL);
			secondary = Strings2.get(Strings2.CANCEL);
			break;

		case 11: // '\013'
			secondary = Strings2.get(Strings2.KIND11_LABEL);
			break;

		case 12: // '\f'
			primary = Strings2.get(Strings2.KIND12_LABEL);
			break;

		// Kind 13 reuses the kind 4 label and has no secondary label.
		case 13: // '\r'
			primary = Strings2.get(Strings2.KIND4_LABEL);
			break;

		case 14: // '\016'
			primary = Strings2.get(Strings2.KIND14_LABEL);
			break;

		case 15: // '\017'
			primary = Strings2.get(Strings2.KIND15_LABEL);
			break;

		case 16: // '\020'
			primary = Strings2.get(Strings2.KIND16_LABEL);
			secondary = Strings2.get(Strings2.CANCEL);
			break;

		case 17: // '\021'
			secondary = Strings2.get(Strings2.CANCEL);
			break;

		case 18: // '\022'
			secondary = Strings2.get(Strings2.KIND18_LABEL);
			break;

		case 19: // '\023'
			primary = Strings2.get(Strings2.CONFIRM_YES);
			secondary = Strings2.get(Strings2.CONFIRM_NO);
			break;
		}

		return new String[]{primary, secondary};
	}

	private void layout() {
		int textWidth = 0;
		this.primaryLabel = null;
		this.secondaryLabel = null;

		if (this.primaryText != null) {
			// Each label is prefixed with its key hint, and its panel is 5 pixels wider than the
			// text. The primary panel starts at x 0.
			this.primaryLabel = ("* " + this.primaryText);
			textWidth = 5 + Text.width(this.primaryLabel, 3);
			this.primaryArea = new Panel(0, this.top, textWidth, this.height);
			this.primaryTextY = (this.primaryArea.getX() + 2);
		}

		if (this.secondaryText != null) {
			// The # hint is left out on devices that hide key hints.
			if (!Device.hidesKeyHints()) {
				this.secondaryLabel = ("# " + this.secondaryText);
			} else {
				this.secondaryLabel = this.secondaryText;
			}

			textWidth = 5 + Text.width(this.secondaryLabel, 3);
			// The secondary panel is right-aligned so that it ends at the bar width.
			this.secondaryArea = new Panel(this.width - textWidth, this.top, textWidth, this.height);
			this.secondaryTextY = this.secondaryArea.getX();
		}

		int primaryWidth   = this.primaryText != null ? this.primaryArea.getWidth() : 0;
		int secondaryWidth = this.secondaryText != null ? this.secondaryArea.getWidth() : 0;

		// Both buttons take the wider of the two widths, and the middle text gets what is left
		// less 20. For example, width 240 with buttons 50 and 70 gives buttonWidth 70 and
		// textWidth 80.
		this.buttonWidth = Math.max(primaryWidth, secondaryWidth);
		this.textWidth = (this.width - 2 * this.buttonWidth - 20);
	}

	public void show() {
		this.visible = true;
	}
	
	public void hide() {
		this.visible = false;
	}
	
	public void showKind(int kind) {
		this.visible = true;
		setMessageKind(kind);		
	}
	
	public void setMessage(String primary, String secondary) {
		this.visible = true;
		this.primaryText   = Font.normalize(primary);
		this.secondaryText = Font.normalize(secondary);
		layout();		
	}

	public void setFullBar(boolean fullBar) {
		this.fullBar = fullBar;
	}
	
	public void paint(Graphics graphics) {
		if (!this.visible) {
			return;
		}
		
		// Vertical text position; after the decrement below it is top + height - 3.
		int bottom = this.top + this.height - 1;
		// In icon mode the background is filled first, with an optional grey divider along the
		// top.
		if (this.iconsEnabled) {
			Panel.fillRect(graphics, 0, this.top, this.width, this.height, Strings.BACKGROUND_COLOR);
			if (this.dividerVisible) {
				graphics.setColor(0x666666);
				graphics.drawLine(0, this.top, this.width, this.top);
			}
		}
		
		bottom -= 2;
		
		// With icons and no labels the bar is just the left edge, a tiled fill and the right edge.
		// The value 24 equals Graphics.RIGHT | Graphics.TOP, which matches drawing at x = width.
		if (this.iconsEnabled && this.primaryText == null && this.secondaryText == null) {
			Strings.sprite(Strings.BAR_EDGE).draw(graphics, 0, this.top, 0);
			int leftWidth   = Strings.sprite(Strings.BAR_EDGE).getWidth();
			int centerX     = leftWidth;
			int centerWidth = this.width - leftWidth * 2;
			Draw.tileImage(graphics, Strings.image(Strings.BAR_FILL), centerX, this.top, centerWidth, 0, 0);
			Draw.drawImage(graphics, Strings.image(Strings.BAR_EDGE), this.width, this.top, 24);
			return;
		}
		
		boolean backgroundDrawn = false;

		// One continuous background is used for a full bar, or when both labels exist and no hint
		// is set. In icon mode the edges take their width off each side.
		if (this.fullBar ||
			(this.hint == null
			&& this.primaryText != null
			&& this.secondaryText != null)) {
			
			int x     = 0;
			int width = this.width;

			if (this.iconsEnabled) {
				Strings.sprite(Strings.BAR_EDGE).draw(graphics, 0, this.top, 0);
				Draw.drawImage(graphics, Strings.image(Strings.BAR_EDGE), this.width, this.top, 24);
				x = Strings.sprite(Strings.BAR_EDGE).getWidth();
				width = this.width - (x << 1);
			}

			Draw.tileImage(graphics, Strings.image(Strings.BAR_FILL), x, this.top, width, 0, 0);
			backgroundDrawn = true;
		}

		if (this.primaryText != null) {
			// Primary segment: fill up to buttonWidth, then a separator, then an empty fill to the
			// right, less the secondary segment and its separator or less the right empty edge.
			// With width 240, buttonWidth 70, edge 6 and separator 2: fill 6..70, separator at 70,
			// then empty fill from 72 with width 168 - 72 = 96 when a secondary label exists.
			if (!backgroundDrawn) {
				int w = this.buttonWidth;
				int x = 0;
				int leftW = 0;

				if (this.iconsEnabled) {
					Strings.sprite(Strings.BAR_EDGE).draw(graphics, 0, this.top, 0);
					leftW = Strings.sprite(Strings.BAR_EDGE).getWidth();
					x = leftW;
					w -= leftW;
				}

				Draw.tileImage(graphics, Strings.image(Strings.BAR_FILL), x, this.top, w, 0, 0);
				x += w;
				Strings.sprite(Strings.BAR_SEPARATOR).draw(graphics, x, this.top, 0);
				int separatorW = Strings.sprite(Strings.BAR_SEPARATOR).getWidth();
				x += separatorW;
				w = this.width - x;
				
				if (this.secondaryText != null) {
					w -= this.secondaryArea.getWidth() + separatorW;
				} else if (this.iconsEnabled) {
					Draw.drawImage(graphics, Strings.image(Strings.BAR_EMPTY_EDGE), this.width, this.top, 24);
					w -= leftW;
				}

				Draw.tileImage(graphics, Strings.image(Strings.BAR_EMPTY_FILL), x, this.top, w, 0, 0);
			}
			
			Text.draw(graphics, this.primaryLabel, this.primaryTextY, bottom, 5, 3);
		}

		if (this.secondaryText != null) {
			// The secondary segment mirrors this from the right edge. It draws the empty fill only
			// when there is no primary segment to cover the left side.
			if (!backgroundDrawn) {
				int w = this.buttonWidth;
				int offsetX = this.width;
				int iconW = 0;

				if (this.iconsEnabled) {
					iconW   = Strings.sprite(Strings.BAR_EDGE).getWidth();
					offsetX -= iconW;
					w       -= iconW;
					Draw.drawImage(graphics, Strings.image(Strings.BAR_EDGE), offsetX, this.top, 0);
				}

				offsetX -= w;
				Draw.tileImage(graphics, Strings.image(Strings.BAR_FILL), offsetX, this.top, w, 0, 0);
				offsetX -= Strings.sprite(Strings.BAR_SEPARATOR).getWidth();
				Draw.drawImage(graphics, Strings.image(Strings.BAR_SEPARATOR), offsetX, this.top, 0);

				if (this.primaryText == null) {
					w = offsetX;
					int startX = 0;

					if (this.iconsEnabled) {
						Strings.sprite(Strings.BAR_EMPTY_EDGE).draw(graphics, 0, this.top, 0);
						startX = iconW;
						w -= iconW;
					}

					Draw.tileImage(graphics, Strings.image(Strings.BAR_EMPTY_FILL), startX, this.top, w, 0, 0);
				}
			}

			Text.draw(graphics, this.secondaryLabel, this.secondaryTextY, bottom, 5, 3);
		}
	}
	
	public int hitTest(int x, int y) {
		if (!this.visible) {
			return -1;
		}
		
		// Primary is tested first, so an overlap resolves to 0. A hidden bar never hits.
		if (this.primaryText != null && this.primaryArea.contains(x, y)) {
			return 0;
		}

		if (this.secondaryText != null && this.secondaryArea.contains(x, y)) {
			return 1;
		}

		return -1;
	}
	
	public void setHint(String hint) {
		this.hint = hint;
	}
	
	public int getTextWidth() {
		return this.textWidth;
	}
	
	public void setIconsEnabled(boolean iconsEnabled) {
		this.iconsEnabled = iconsEnabled;	
	}

	public void setDividerVisible(boolean dividerVisible) {
		this.dividerVisible = dividerVisible;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("iq");
	}

	public static void staticSuperCleaningRoutine() {
		sampleImage = null;
	}

}
