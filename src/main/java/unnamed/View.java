/*
 * Builds a drawable element from a text description and paints it in one of five modes chosen by
 * the "type" key: 1 stacks pictures, 2 plays a timed frame animation, 3 tiles one image in a grid,
 * 4 draws a rectangle and 5 draws text. load parses the bytes into Props and hands off to the
 * setup for that mode. Each added sprite recomputes the union area, which also sets the view's
 * size. An animation stays hidden while loading, until tick sees every frame picture ready; tick
 * then steps through the frame order and durations by the system clock.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.ImageKeyIndex;
import galaxy.Log;
import multime.MultiME;

public final class View extends Rect {
	private Sprite2[] sprites;
	private int spriteCount;
	private Rect area = new Rect();
	/**
	 * Mode starts at 1 (stacked pictures) until load or setSprites changes it.
	 */
	private int mode = 1;
	private int tag;
	private boolean loading;
	private int frameIndex;
	private int currentSprite;
	private int frameCount;
	/**
	 * In mode 2 the value 2 loops and any other value plays once; in mode 4 the value 1 fills the
	 * rectangle.
	 */
	private int animType;
	private long frameStart;
	private long frameDuration;
	/**
	 * Both arrays are indexed by frame position; frameOrder maps each position to a sprite index.
	 */
	private int[] frameDurations;
	private int[] frameOrder;
	private int fillColor;
	private int strokeWidth;
	private String text;
	private TextRenderer textRenderer;
	private int textAlign;
	private MenuItem frameImage;
	private int cols;
	private int rows;
	private int gapX;
	private int gapY;
	private int stepX;
	private int stepY;
	private int depth;
	private int order;

	static {
		MultiME.classLoaded("js");
	}


	public View() {
		// Room for five sprites; only loaded pictures widen the array, and the one-picture
		// constructors allow only one.
		this.sprites = new Sprite2[5];
	}


	public View(int tag) {
		this();
		this.tag = tag;
	}


	public View(Image image, int alpha, int type) {
		this.sprites = new Sprite2[1];
		Sprite2 sprite = new Sprite2(image, alpha);
		// The third argument becomes the sprite's drawing value and the second the picture's type.
		sprite.setAlpha(type);
		this.addSprite(sprite);
	}


	public View(MenuItem pic, int order) {
		this.sprites = new Sprite2[1];
		Sprite2 sprite = new Sprite2(pic);
		sprite.setAlpha(6);
		this.addSprite(sprite);
	}


	public final int getTag() {
		return this.tag;
	}


	public final int getFrame() {
		if (this.sprites == null || this.spriteCount <= 0) {
			return 0;
		}
		return this.sprites[0].getFrame();
	}


	public final void load(byte[] data) {
		// Returns early when decoding yields null, leaving every field unchanged.
		String description = Widget.readUtf8(data, 0, data.length);
		if (description == null) {
			return;
		}
		Log.sout("VIEW data = " + description);
		Props params = new Props(description);
		this.mode = params.getIntValue("type");
		this.depth = params.getIntValue("depth");
		if (this.depth < 0) {
			this.depth = 0;
		}
		if (this.mode == 1 || this.mode == 2) {
			int[] imgids = null;
			int[][] imgPos = null;
			int[] align = null;
			int[] time = null;
			int[] seq = null;
			String str = params.getValue("imgid");
			if (str != null) {
				imgids = Props.parseIntList(str);
			}
			if ((str = params.getValue("imgpos")) != null) {
				// Rows are split on ';' and values on ','; each row supplies the x and y for the
				// picture at the same index.
				imgPos = ImageKeyIndex.parseGrid(str, ';', ',');
			}
			if ((str = params.getValue("align")) != null) {
				align = Props.parseIntList(str);
			}
			if ((str = params.getValue("time")) != null) {
				time = Props.parseIntList(str);
			}
			if ((str = params.getValue("seq")) != null) {
				seq = Props.parseIntList(str);
			}
			int type = params.getIntValue("animType");
			if (this.mode == 1) {
				this.loadPictures(imgids, imgPos, align);
			} else {
				this.loadAnimation(imgids, imgPos, align, time, seq, type);
			}
		} else if (this.mode == 4) {
			// Sizes are given in units and converted to pixels before setSize.
			int w = Units.toPixels(params.getIntValue("w"));
			int h = Units.toPixels(params.getIntValue("h"));
			int color = 0;
			String colorName = params.getValue("color");
			if (colorName != null) {
				color = ImageKeyIndex.parseColor(colorName);
			}
			int type = params.getIntValue("rectType");
			int lineWidth = params.getIntValue("lineWidth");
			// Zero or negative widths become 1, which paint draws as a single drawRect outline.
			if (lineWidth <= 0) {
				lineWidth = 1;
			}
			this.mode = 4;
			this.animType = type;
			this.strokeWidth = lineWidth;
			this.fillColor = color;
			this.setSize(w, h);
		} else if (this.mode == 5) {
			int align = params.getIntValue("align");
			int color = params.getIntValue("color");
			int font = params.getIntValue("font");
			this.mode = 5;
			this.text = params.getValue("text");
			// The colour is fixed when the renderer is made; font and alignment are applied
			// afterwards.
			this.textRenderer = FontFactory.createRenderer(color);
			this.textRenderer.setFont(font);
			this.textAlign = align;
		} else if (this.mode == 3) {
			String str;
			int align = params.getIntValue("align");
			// Defaults give one tile at the origin with no gaps or skew, used for any key that is
			// missing.
			int[] pos = new int[]{0, 0};
			int[] count = new int[]{1, 1};
			int[] gaps = new int[]{0, 0};
			int[] steps = new int[]{0, 0};
			if ((str = params.getValue("pos")) != null) {
				pos = Props.parseIntList(str);
			}
			if ((str = params.getValue("dim")) != null) {
				count = Props.parseIntList(str);
			}
			if ((str = params.getValue("dxy")) != null) {
				gaps = Props.parseIntList(str);
			}
			if ((str = params.getValue("dxy1")) != null) {
				steps = Props.parseIntList(str);
			}
			int x = Units.toPixels(pos[0]);
			int y = Units.toPixels(pos[1]);
			int columns = count[0];
			int rows = count[1];
			int gapX = Units.toPixels(gaps[0]);
			int gapY = Units.toPixels(gaps[1]);
			int stepX = Units.toPixels(steps[0]);
			int stepY = Units.toPixels(steps[1]);
			this.mode = 3;
			// The align value doubles as the image key for the tile picture.
			this.frameImage = ResourceManager.getImageItem(String.valueOf(align));
			this.cols = columns;
			this.rows = rows;
			this.gapX = gapX;
			this.gapY = gapY;
			this.stepX = stepX;
			this.stepY = stepY;
			this.setPosition(x, y);
		}
	}


	private void loadPictures(int[] ids, int[][] positions, int[] align) {
		this.mode = 1;
		// More pictures than the array holds widen it.
		if (this.spriteCount + ids.length > this.sprites.length) {
			// Example: five slots holding two sprites plus six ids give a new array of exactly
			// eight, with the two existing sprites copied to the front.
			Sprite2[] grown = new Sprite2[this.spriteCount + ids.length];
			System.arraycopy(this.sprites, 0, grown, 0, this.spriteCount);
			this.sprites = grown;
		}
		for (int i = 0; i < ids.length; i++) {
			Log.sout("view.load pic = " + ids[i]);
			Sprite2 sprite = new Sprite2(String.valueOf(ids[i]), true);
			if (positions != null) {
				// The y value is negated, so a positive position in the data moves the sprite up
				// on screen.
				sprite.setPosition(Units.toPixels(positions[i][0]), -Units.toPixels(positions[i][1]));
			}
			if (align != null) {
				sprite.setAlpha(align[i]);
			}
			this.addSprite(sprite);
		}
	}


	private void loadAnimation(int[] ids, int[][] positions, int[] align, int[] times, int[] order, int type) {
		// This count holds only until setSprites replaces it with the length of the play order.
		this.frameCount = ids.length;
		Sprite2[] sprite = new Sprite2[this.frameCount];
		for (int i = 0; i < this.frameCount; i++) {
			Log.sout("view.load pic = " + ids[i]);
			Sprite2 sp = new Sprite2(String.valueOf(ids[i]), true);
			if (positions != null) {
				sp.setPosition(Units.toPixels(positions[i][0]), -Units.toPixels(positions[i][1]));
			}
			if (align != null) {
				sp.setAlpha(align[i]);
			}
			sprite[i] = sp;
		}
		this.setSprites(sprite, times, order, type);
	}


	public final Sprite2 addSprite(Sprite2 sprite) {
		// No bounds check: the array must already have a free slot; each addition recomputes the
		// area and size.
		this.sprites[this.spriteCount++] = sprite;
		this.updateArea();
		return sprite;
	}


	public final void setSprites(Sprite2[] sprites, int[] durations, int[] order, int animType) {
		// Setting loading first keeps paint from drawing and tick from advancing until every new
		// sprite reports ready.
		this.loading = true;
		this.sprites = sprites;
		this.spriteCount = sprites.length;
		this.updateArea();
		this.frameDurations = durations;
		// Without an order, frames play in sprite order, one per duration: durations {100, 200}
		// give order {0, 1}.
		if (order == null) {
			order = new int[durations.length];
			for (int i = 0; i < order.length; i++) {
				order[i] = i;
			}
		}
		this.frameOrder = order;
		this.frameCount = order.length;
		this.mode = 2;
		this.animType = animType;
	}


	public final void paint(Graphics g, int x, int y) {
		this.paintWithAlpha(g, x, y, -1);
	}


	public final void paintWithAlpha(Graphics g, int x, int y, int alpha) {
		if (this.loading) {
			return;
		}
		if (this.mode == 1) {
			// Drawn from last to first, so sprite 0 ends up on top.
			int i = this.spriteCount - 1;
			while (i >= 0) {
				this.sprites[i].paintWithAlpha(g, x + this.left, y + this.top, alpha);
				--i;
			}
		} else if (this.mode == 2 && this.frameIndex < this.frameCount) {
			// After a play-once animation passes its last frame, frameIndex equals frameCount and
			// nothing is drawn.
			this.sprites[this.currentSprite].paintWithAlpha(g, x + this.left, y + this.top, alpha);
		} else if (this.mode == 4) {
			g.setColor(this.fillColor);
			// Type 1 fills; otherwise a width of 1 uses drawRect and thicker borders are built
			// from four bands.
			if (this.animType == 1) {
				g.fillRect(x + this.left, y + this.top, this.width, this.height);
			} else if (this.strokeWidth == 1) {
				g.drawRect(x + this.left, y + this.top, this.width, this.height);
			} else {
				// Bands lie inside the box: width 20, height 10 and stroke 3 give rows 0–2 and
				// 7–9, and columns 0–2 and 17–19.
				int drawX = x + this.left;
				int drawY = y + this.top;
				g.fillRect(drawX, drawY, this.width, this.strokeWidth);
				g.fillRect(drawX, drawY + this.height - this.strokeWidth, this.width, this.strokeWidth);
				g.fillRect(drawX, drawY, this.strokeWidth, this.height);
				g.fillRect(drawX + this.width - this.strokeWidth, drawY, this.strokeWidth, this.height);
			}
		} else if (this.mode == 5) {
			if (this.textRenderer != null) {
				this.textRenderer.draw(g, this.text, x + this.left, y + this.top, this.textAlign);
			}
		} else if (this.mode == 3 && this.frameImage != null && this.frameImage.isReady()) {
			int itemWidth = this.frameImage.getItemWidth();
			int itemHeight = this.frameImage.getItemHeight();
			for (int row = 0; row < this.rows; ++row) {
				for (int col = 0; col < this.cols; ++col) {
					// Each column adds one tile width plus gapX to x and stepY to y; each row adds
					// one tile height plus gapY to y and stepX to x. With tile width 10, gapX 2
					// and stepX 5, column 2 of row 1 sits 29 pixels right of the origin.
					int drawX = x + this.left + col * (itemWidth + this.gapX) + row * this.stepX;
					int drawY = y + this.top + row * (itemHeight + this.gapY) + col * this.stepY;
					this.frameImage.drawIcon(g, drawX, drawY, 0);
				}
			}
		}
	}


	private void updateArea() {
		// With no sprites, the area and size keep their previous values.
		if (this.spriteCount == 0) {
			return;
		}
		// Each sprite contributes its bottom-centred box: one 10×20 sprite at (0, 0) gives area
		// (-5, -20, 10, 20).
		int left = this.sprites[0].getLeft();
		int top = this.sprites[0].getTop();
		int right = this.sprites[0].getRight();
		int bottom = this.sprites[0].getBottom();
		for (int i = 1; i < this.spriteCount; i++) {
			if (this.sprites[i].getLeft() < left) {
				left = this.sprites[i].getLeft();
			}
			if (this.sprites[i].getTop() < top) {
				top = this.sprites[i].getTop();
			}
			if (this.sprites[i].getRight() > right) {
				right = this.sprites[i].getRight();
			}
			if (this.sprites[i].getBottom() <= bottom) continue;
			bottom = this.sprites[i].getBottom();
		}
		this.area.setBounds(left, top, right - left, bottom - top);
		this.setSize(this.area.getWidth(), this.area.getHeight());
	}


	public final Rect getArea(boolean reload) {
		// The flag is not read; every call recomputes the area from the current pictures.
		this.updateArea();
		return this.area;
	}


	public final void reloadPictures() {
		for (int i = 0; i < this.spriteCount; i++) {
			MenuItem item = this.sprites[i].getPicture();
			// Each sprite's picture is replaced by a fresh lookup of its label, and the result is
			// stored even when it is null.
			MenuItem pic = ResourceManager.getImageItem(item.getLabel());
			this.sprites[i].setPicture(pic);
		}
	}


	public final int getSpriteCount() {
		return this.spriteCount;
	}


	public final Sprite2 getSprite(int index) {
		// Out-of-range indices, including any index on an empty view, yield null.
		if (index < 0 || index > this.spriteCount - 1) {
			return null;
		}
		return this.sprites[index];
	}


	public final MenuItem getFirstPicture() {
		if (this.spriteCount == 0) {
			return null;
		}
		return this.sprites[0].getPicture();
	}


	public final void tick() {
		if (this.mode == 2) {
			// While loading, the first sprite found not ready ends the check for this tick.
			if (this.loading) {
				boolean allReady = true;
				for (int i = 0; i < this.spriteCount; i++) {
					if (this.sprites[i].isReady()) continue;
					allReady = false;
					break;
				}
				if (allReady) {
					this.loading = false;
					this.resetAnimation();
				}
			} else if (this.frameDuration > 0L) {
				// Only a positive duration advances; a duration of zero or less halts on the
				// current frame and leaves it drawn.
				if (System.currentTimeMillis() - this.frameStart >= this.frameDuration) {
					++this.frameIndex;
					// Example with three frames: looping wraps index 3 to 0; play-once sets
					// duration 0, and nothing is drawn after that.
					if (this.animType == 2) {
						this.frameIndex %= this.frameCount;
					}
					if (this.frameIndex < this.frameCount) {
						this.currentSprite = this.frameOrder[this.frameIndex];
						this.frameDuration = this.frameDurations[this.frameIndex];
						this.frameStart = System.currentTimeMillis();
					} else {
						this.frameDuration = 0L;
					}
				}
			}
		}
	}


	public final void resetAnimation() {
		// With no frames nothing is reset; otherwise the clock restarts on the first entry of the
		// order.
		if (this.frameCount > 0) {
			this.frameStart = System.currentTimeMillis();
			this.frameDuration = this.frameDurations[0];
			this.frameIndex = 0;
			this.currentSprite = this.frameOrder[this.frameIndex];
		}
	}


	public final boolean isLoading() {
		return this.loading;
	}


	public final int getDepth() {
		return this.depth;
	}


	public final void setOrder(int order) {
		this.order = order;
	}


	public final int getOrder() {
		return this.order;
	}


	public static void staticClinitSuperClone() {
		MultiME.classLoaded("js");
	}


	public static void staticSuperCleaningRoutine() {
	}
}
