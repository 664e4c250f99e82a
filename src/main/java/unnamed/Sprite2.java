/*
 * Wraps one picture item as a positioned drawable whose stored point is the bottom centre of its
 * box. The bounds methods derive left, right and top from the picture's width and height. paint
 * passes the stored point, plus a vertical offset, to the picture's drawIcon together with a
 * drawing value. Queries and paint first check for a missing picture and then fall back to zero,
 * null or no drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class Sprite2 extends Rect {
	private MenuItem picture;
	private int alpha;
	private int offsetY;

	static {
		MultiME.classLoaded("jr");
	}


	public Sprite2(MenuItem pic) {
		// 33 is the drawing value used whenever paint receives a negative one.
		this.alpha = 33;
		this.picture = pic;
	}


	public Sprite2(Image image, int alpha) {
		this.alpha = 33;
		// The second argument becomes the picture's type, which getFrame later reports; the
		// sprite's own drawing value stays 33.
		MenuItem pic = new MenuItem(image);
		pic.setType(alpha);
		this.picture = pic;
	}


	public Sprite2(String label, boolean load) {
		this.alpha = 33;
		if (load) {
			MenuItem pic = ResourceManager.getImageItem(label);
			this.picture = pic;
		} else {
			// Without loading, a lookup miss is replaced by a bare item built from the label, so
			// this branch never leaves the picture null.
			MenuItem pic = ResourceManager.getImageItem(label, true, false);
			if (pic == null) {
				pic = new MenuItem(label);
			}
			this.picture = pic;
		}
	}


	public final void advance() {
		if (this.picture == null) {
			return;
		}
		// The picture is swapped for whatever item its label resolves to.
		this.picture = this.picture.resolveByLabel();
	}


	public final void setPicture(MenuItem pic) {
		this.picture = pic;
	}


	public final MenuItem getPicture() {
		return this.picture;
	}


	public final boolean isReady() {
		if (this.picture != null) {
			return this.picture.isReady();
		}
		return false;
	}


	public final void paint(Graphics g, int x, int y) {
		this.paintWithAlpha(g, x, y, -1);
	}


	public final void paintWithAlpha(Graphics g, int x, int y, int alpha) {
		if (this.picture == null) {
			return;
		}
		if (alpha < 0) {
			alpha = this.alpha;
		}
		this.picture.drawIcon(g, x + this.left, y + this.top + this.offsetY, alpha);
	}


	public final int getLeft() {
		// Example: stored x 40 and width 16 give left 32 and right 48; with width 15, integer
		// halving gives 33 and 47, one pixel narrower.
		return this.left - this.getWidth() / 2;
	}


	public final int getX() {
		return this.left;
	}


	public final int getY() {
		return this.top;
	}


	public final int getRight() {
		return this.left + this.getWidth() / 2;
	}


	public final int getTop() {
		// The box extends upward from the stored y, so top is y minus height and bottom is y
		// itself.
		return this.top - this.getHeight();
	}


	public final int getBottom() {
		return this.top;
	}


	public final int getWidth() {
		if (this.picture == null) {
			return 0;
		}
		return this.picture.getItemWidth();
	}


	public final int getHeight() {
		if (this.picture == null) {
			return 0;
		}
		return this.picture.getItemHeight();
	}


	public final void setPosition(int x, int y) {
		this.left = x;
		this.top = y;
	}


	public final void setAlpha(int alpha) {
		this.alpha = alpha;
	}


	public final int getAlpha() {
		return this.alpha;
	}


	public final void setOffsetY(int offset) {
		this.offsetY = offset;
	}


	public final int getOffsetY() {
		return this.offsetY;
	}


	public final int getFrame() {
		if (this.picture != null) {
			return this.picture.getType();
		}
		return 0;
	}


	public final String getSource() {
		if (this.picture == null) {
			return null;
		}
		return this.picture.getLabel();
	}


	public static void staticClinitSuperClone() {
		MultiME.classLoaded("jr");
	}


	public static void staticSuperCleaningRoutine() {
	}

}
