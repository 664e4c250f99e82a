/*
 * Modal dialog drawn over the browser view that shows HTML content in one of three forms: an
 * OK/close message, a waiting animation of three dots, or a yes/no confirmation whose buttons live
 * inside the HTML. Setup loads the content through setMode, setupConfirm or showHtml, then
 * layoutDialog sizes and centres it, and activate fills the soft-key labels through resetDialog.
 * Each update resets status and closeState, lets the base browser handle input, and returns 2 when
 * a key or handler leaves an answer pending; callers read that answer through isYesPending,
 * isNoPending and getCloseState. Closing can be blocked for a fixed delay, tracked by
 * setCloseAllowed and checkCloseAllowed, with the soft-key bar kept in step.
 */
package unnamed;

import galaxy.Device;
import galaxy.ImageKeyIndex;
import galaxy.Log;
import galaxy.TextDirectory;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/*
 * Диалоговое окно
 */

public final class ConfirmDialog extends Browser {
	
	private int mode;        // режим окна: 2 - ОК/отмена, 3 - ожидание, 4 - подтверждение
                             
	private int type;
	private int closeState;  // итог закрытия: 1 или 2
	private int status;      // ожидающий ответ: 2 - да, 3 - нет, 4 - да и нет
	
	private Object parent;

	/**
	 * Sizes of the three waiting dots in pixels, shared by every dialog. dotSpan is the width of
	 * the whole row: 3 * 8 + 2 * 4 = 32 with the default values.
	 */
	private static int dotWidth;	
	private static int dotHeight;	
	private static int dotGap;
	private static int dotSpan;
	
	/**
	 * Animation step from 0 to 3. Step n lights dot n, so at step 0 all three dots are outlines.
	 */
	private int frame = 0;

	/**
	 * Right end of the dot row and top of the dots, both set by layoutDialog.
	 */
	private int dotsX;
	private int dotsY;
	
	private long lastFrameTime = 0;
	private long frameIntervalMillis = 250;

	private boolean touchEnabled = true;

	private Browser owner;
	private boolean initialized;

	/**
	 * Current close permission. defaultCloseAllowed is the value resetDialog restores on each
	 * activation.
	 */
	private boolean closeAllowed = true;
	private boolean defaultCloseAllowed = true;

	/**
	 * How long after lastChangeTime checkCloseAllowed waits before lifting a block in modes 2 and
	 * 4.
	 */
	private long closeDelayMillis = 2000;
	private long lastChangeTime;

	private String pattern;
	private String message;
	
	private String yesLabel;
	private String noLabel;
	private String yesValue;
	private String noValue;

	static {
		MultiME.classLoaded("it");
		dotWidth  = 8;	
		dotHeight = 4;	
		dotGap    = 4;
		dotSpan   = 3 * dotWidth + 2 * dotGap;
	}

	public ConfirmDialog(int width, int height, Device device, KeyUtil2 keyUtil, InputHandler input, SoftKeyBar messageBar) {
		super(device, keyUtil, input);
		
		this.messageBar = messageBar;

		this.height      = height;

		// The sizes are set again here because staticSuperCleaningRoutine zeroes them, and a
		// dialog built after that would otherwise get zero-sized dots.
		dotWidth  = 8;	
		dotHeight = 4;	
		dotGap    = 4;
		dotSpan   = 3 * dotWidth + 2 * dotGap;
		
		modal = true;
		this.touchEnabled = Device.touchScreen;

		setSize(width, height);
		
		// The touch target is the icon grown by 10 pixels each way, which leaves 5 pixels of
		// padding per side; layoutDialog uses that padding as its inset.
		if (Pointer.closeIcon != null) {
			this.closeButton.setSize(Pointer.closeIcon.getWidth() + 10, Pointer.closeIcon.getHeight() + 10);
		}
		
		// Marks construction as done. Until then showButtons and setCloseAllowed leave the
		// soft-key bar alone.
		this.initialized = true;
	}
	
	public void setOwner(Browser owner) {
		this.owner = owner;
	}
	
	public Browser getOwner() {
		return this.owner;
	}

	/**
	 * The labels depend on the mode, so setMode must be called first. Any mode other than 2 or 4
	 * clears both labels.
	 */
	public void setButtonLabels() {
		if (this.mode == 2) {
			this.yesLabel = "OK";
			this.noLabel  = TextDirectory.get(TextDirectory.CLOSE);
		} else if (this.mode == 4) {
			this.yesLabel = TextDirectory.get(TextDirectory.PRIMARY_TYPE19);
			this.noLabel  = TextDirectory.get(TextDirectory.SECONDARY_TYPE19);
		} else {
			this.yesLabel = null;
			this.noLabel  = null;
		}
	}

	public void showButtons(boolean activate) {
		if (!this.initialized) {
			return;
		}

		// A true argument skips the soft-key lock check. A false one leaves a locked bar
		// untouched.
		if (!activate) {
			if (Device.softKeysLocked()) {
				return;
			}
		}
		
		if (!this.shown) {
			return;
		}
		
		Log.sout("msgbox.show buttons");
		
		// In confirmation mode the yes and no choices are buttons inside the HTML, so the bar is
		// emptied.
		if (this.mode == 4) {
			this.messageBar.setTexts(null, null);
			return;
		}
		
		this.messageBar.setTexts(this.yesLabel, this.noLabel);		
	}
	
	public void showHtml(String html) {
		if (html == null) {
			return;
		}
		
		try {
			// Touch input is switched off while the markup loads and then put back to its earlier
			// setting.
			boolean touchEnabled = Device.isTouchEnabled();
			Device.setTouchEnabled(false);
			loadHtml(html);
			Device.setTouchEnabled(touchEnabled);
		} catch (Exception e) {
			return;
		}
	}

	public int paint(Graphics g) {

		int colorActive = Strings.BACKGROUND_COLOR;

		// A rounded rectangle two thirds of the title height paints the top corners. A plain
		// rectangle starting 10 pixels lower then covers its rounded bottom corners, so only the
		// top of the title is rounded.
		Rect.fillRoundRect(g, this.left, this.top, this.width, Strings.titleHeight() * 2 / 3, 12, 12, colorActive);
		Rect.fillRect(g, this.left, this.top + 10, this.width, Strings.titleHeight(), colorActive);

		// When the base browser returns -1, the frame, the dots and the close icon are not drawn.
		if (super.paint(g) == -1) {
			return -1;
		}

		Strings.drawFrame(g, this.left, this.top, this.width, this.height, 0);
		
		if (this.mode == 3) {
			long now = System.currentTimeMillis();
			// The step advances at most once per 250 ms, however often paint runs, and wraps from
			// 3 back to 0.
			if (now - this.lastFrameTime >= this.frameIntervalMillis) {
				this.frame = (1 + this.frame) % 4;
				lastFrameTime = System.currentTimeMillis();
			}

			int x = this.dotsX;
			int y = this.dotsY;
			
			// The row ends at dotsX. With the defaults the dots start at dotsX - 32, dotsX - 20
			// and dotsX - 8, so the last one ends exactly at dotsX.
			x -= dotSpan;			
			for (int n = 1; n <= 3; n++) {
				g.setColor(Strings.FOREGROUND_COLOR);
				if (n == this.frame) {
					// The lit dot is one pixel larger because drawRect outlines one pixel beyond
					// its width and height while fillRect covers exactly that size. Both shapes
					// therefore cover the same area.
					g.fillRect(x, y, dotWidth + 1, dotHeight + 1);
				} else {
					g.drawRect(x, y, dotWidth,     dotHeight);
				}
				x += dotWidth + dotGap;
			}
		}

		if (this.touchEnabled) {
			// close button
			Pointer.closeIcon.draw(g, this.left + this.width - Strings.titleHeight() / 2 + 2, this.top + Strings.titleHeight() / 2 - 2, 3);
		}

		return 0;
	}
	
	public void layoutDialog() {
		// The dialog only ever shrinks. The height the content needs (content plus title plus two
		// margins) replaces the current height only when it is smaller.
		int height = this.height;
		
		if (this.htmlView != null) {
			height = this.htmlView.getContentHeight() + Strings.titleHeight() + 2 * Browser.margin;
		}
		if (height < this.height) {
			this.height = height;
		}
		
		// centerOnScreen puts the dialog's top into contentTop. That value is copied to top and
		// then moved below the title, so this order must hold. contentTop is recomputed from
		// scratch each time, so repeated calls give the same layout.
		this.centerOnScreen();
		this.top = this.contentTop;

		this.contentTop += Strings.titleHeight();
		this.contentHeight  = this.height - Strings.titleHeight();

		if (this.htmlView != null) {
			this.htmlView.dragTo(this.contentTop + Browser.margin, this.left, false);
		}
		
		if (this.touchEnabled) {
			// With the default button size the inset is 5. Shifting the button right and up by it
			// leaves the icon 2 pixels in from the top-right corner.
			int inset = (this.closeButton.getWidth() - Pointer.closeIcon.getWidth()) / 2;
			
			this.closeButton.setPosition(this.left + this.width - this.closeButton.getWidth() - 2 + inset, this.top + 2 - inset);
		}

		this.dotsX = (this.left + this.width - 10);
		// The dots are centred vertically in the content area below the title.
		this.dotsY = (this.contentTop + (this.contentHeight - dotHeight) / 2);
	}
	
	public int centerOnScreen() {
		
		int oldTop = this.contentTop;
		
		// Returns how far contentTop moved; the value is positive when the dialog moved down.
		this.left = (Device.width - this.width) / 2;
		this.contentTop = Device.getCenterY(this) - this.height / 2;
		
		return this.contentTop - oldTop;
	}

	public void dismiss() {
		this.close(false);
	}
	
	public int update() {
		int result = 0;
		
		// In waiting mode a pending back key is cleared before the back-key check below reads the
		// key.
		if (this.mode == 3 	&& KeyUtil2.isBackKey(this.keys.getKey())) {
			this.keys.clear();
		}
		
		if (KeyUtil2.isBackKey(this.keys.getKey())) {
			
			// The back key marks both answers pending and tells the caller to close.
			this.status = 4;
			return 2;
		}

		// Reset before the base update, so any non-zero status afterwards was set during that
		// update and ends the cycle with 2.
		this.closeState = 1;
		this.status     = 0;

		if ((result = super.update()) == -1) {
			return 0;
		}

		if (this.status != 0) {
			return 2;
		}
		
		int key = this.keys.getKey();
		
		// Results from a missing or non-interactive view are turned into 0.
		if (this.htmlView == null || !this.htmlView.isInteractive()) {
			result = 0;
		}

		// Select or fire with no focused link closes the dialog, but only while closing is
		// allowed.
		if (result == 0 
				&& this.closeAllowed 
				&& this.htmlView != null 
				&& !this.htmlView.hasFocusedLink() && (KeyUtil2.isSelectKey(key) || KeyUtil2.isFireKey(key))) {
			this.status = 4;
			return 2;
		}
		return result;
	}

	public void activate() {
		this.resetDialog(true);
	}

	/**
	 * fill is false when called from setupConfirm, which keeps the labels it already set.
	 */
	private void resetDialog(boolean fill) {
		super.activate();
		
		if (fill) {
			this.setButtonLabels();
			if (this.mode == 4) {
				this.closeAllowed = false;	
			}
		}

		// The waiting dialog hides the touch close button, and nothing here turns it back on.
		if (this.mode == 3) {
			this.touchEnabled = false;
		}
		
		// The default permission is applied last. This also updates the soft-key bar, and restarts
		// the close timer when it blocks closing.
		this.setCloseAllowed(this.defaultCloseAllowed);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public int getMode() {
		return this.mode;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return this.type;
	}

	public int checkCloseAllowed() {
		if (super.checkCloseAllowed() == -1) {
			return -1;
		}
		
		// A block lifts only in modes 2 and 4, once the delay has passed. For example, blocked at
		// 10000 ms, a check at 11500 stays blocked and a check at 12000 allows closing and
		// restores the labels.
		if (!this.closeAllowed) {
			this.closeAllowed = (this.mode == 2 || this.mode == 4) 
				&& System.currentTimeMillis() - this.lastChangeTime >= this.closeDelayMillis;
			
			if (this.closeAllowed) {
				Log.sout("allowClose.show cancel");
				this.showButtons(false);
			}
		}
		
		return 0;
	}

	public int getCloseState() {
		return this.closeState;
	}

	public ConfirmDialog getRootDialog() {
		// Walks up the parent chain while it holds dialogs and returns the outermost one. If A's
		// parent is dialog B and B's parent is not a dialog, A gets B. A dialog whose own parent
		// is not a dialog gets null.
		ConfirmDialog rootDialog = null;
		Object parent = this.parent;
		
		while (parent != null && parent instanceof ConfirmDialog) {
			rootDialog = (ConfirmDialog)parent;
			parent = rootDialog.parent;
		}
		
		return rootDialog;
	}

	public Object getParent() {
		return this.parent;
	}
	
	public void setParent(Object parent) {
		this.parent = parent;
	}

	public void setDefaultCloseAllowed(boolean value) {
		this.defaultCloseAllowed = value;
	}

	public void setCloseAllowed(boolean value) {
		Log.sout("fnSetAllowClose, value = " + value);
		
		// Blocking hides the yes label (both labels in mode 4) and stamps the time that
		// checkCloseAllowed counts from. Bar updates wait until construction is done and the soft
		// keys are unlocked.
		this.closeAllowed = value;
		if (!this.closeAllowed) {
			if (this.initialized && !Device.softKeysLocked()) {
				if (this.mode == 4) {
					this.messageBar.setTexts(null, null);
				} else {
					this.messageBar.setTexts(null, this.noLabel);
				}
			}
			this.lastChangeTime = System.currentTimeMillis();
		} else {
			this.showButtons(false);
		}
	}

	public int handleTouch() {

		int touchX = this.pointer.getCurX();
		int touchY = this.pointer.getCurY();

		// close button
		if (this.touchEnabled && this.pointer.isDirty() 
			&& this.closeButton.containsPoint(touchX, touchY)) {
			
			this.pointer.flushPointer();
			this.keys.post(KeyUtil2.SOFT_RIGHT);
			return 1;
		}
		
		// Only touches inside the dialog reach the base handler. The pointer is flushed afterwards
		// either way, so the same event is not processed again.
		if (Rect.pointInside(this.left, this.top, this.width, this.height, touchX, touchY)) {
			super.handleTouch();
		}
		
		if (this.pointer.isDirty()) {
			this.pointer.flushPointer();
		}

		return 0;
	}

	public boolean isYesPending() {
		// Status 4 counts as both yes and no pending.
		return status == 2 || status == 4;
	}

	public boolean isNoPending() {
		return status == 3 || status == 4;
	}

	public void drawText(String text) {
		if (text == null) {
			return;
		}
		
		text = TextRenderer.normalize(text);
		// Wraps to the dialog width less a 10-pixel margin and the close button width.
		TextMetrics.wrap(text, this.width - 10 - this.closeButton.getWidth(), 1, 3);
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;		
	}
	
	public boolean matches(String string) {
		return ImageKeyIndex.matches(this.pattern, string);
	}

	public void setupConfirm(String text, String yesLabel, String noLabel, String yesValue, String noValue, boolean showSoftButtons) {
		this.mode = 4;
		this.message = text;
		this.yesValue = yesValue;
		this.noValue = noValue;
		this.noLabel  = noLabel;
		this.yesLabel = yesLabel;

		// If either label is missing, both are replaced with the mode 4 defaults.
		if (this.yesLabel == null || this.noLabel == null) {
			this.setButtonLabels();
		}
		
		// The message is followed by a spacer and a centred one-cell table holding the yes and no
		// buttons, tagged confirm_yes and confirm_no.
		String html = this.message + "<br><space h=\"30%\" /><table align=\"center\"><tr><td w=\"100%\">";
		html += HtmlView.makeButtonTag(this.yesLabel, null, "confirm_yes");
		html += "    " + HtmlView.makeButtonTag(this.noLabel,  null, "confirm_no");
		html += "</td></tr></table>";
		
		this.showHtml(html);

		// Focuses the first element, then scrolls back by the whole content height so the view
		// starts at the top.
		this.htmlView.focus(0);
		this.htmlView.scrollBy(0, -this.htmlView.getContentHeight());
		
		this.layoutDialog();
		
		if (showSoftButtons) {
			this.resetDialog(false);
		}
		
		// A confirmation starts blocked; checkCloseAllowed lifts the block after the delay.
		this.setCloseAllowed(false);
	}

	/**
	 * closeState 2 marks OK and setResultCancel uses 1. Both set status 4.
	 */
	public void setResultOk() {
		this.closeState = 2;
		this.status     = 4;
	}

	public void setResultCancel() {
		this.closeState = 1;
		this.status     = 4;		
	}

	public String getNoValue() {
		return this.noValue;
	}

	public String getYesValue() {
		return this.yesValue;
	}

	public boolean isInitialized() {
		return this.initialized;
	}
	
	public static void staticClinitSuperClone(){
		
		MultiME.classLoaded("it");
		
		dotWidth = 8;	
		dotHeight = 4;	
		dotGap = 4;
		dotSpan = (3 * dotWidth + 2 * dotGap);
	}
	
	/**
	 * Zeroes the shared dot sizes; staticClinitSuperClone restores the defaults.
	 */
	public static void staticSuperCleaningRoutine(){
		
		dotWidth = 0;	
		dotHeight = 0;	
		dotGap = 0;
		dotSpan = 0;
		
	}

}
