/*
 * Groups up to ten views under one position, paints them as a stack and keeps a bounding box that
 * is the union of their areas. update is the per-frame call. It ticks every child, clears the
 * dirty flag and rebuilds the box once all child pictures are ready, and moves the group along a
 * path started by animateTo. It returns 2 when a move ends, or after placeAt or an interrupted
 * move, and 0 otherwise. hits tests a point against the box shifted to the group's position.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public abstract class ViewGroup extends Rect {
	private View[] children;
	private int childCount;
	protected int layer;
	protected String caption = "";
	protected boolean needsLayout;
	protected boolean dirty;
	protected Sprite2 firstChild;
	private boolean visible = true;
	protected boolean enabled = true;
	protected boolean selected;
	protected int itemCount;
	protected Vector pending = new Vector();
	/**
	 * Shared by all groups; animateTo stores its value so update can tell whether a move began
	 * before the static reset set it to 0.
	 */
	private static int epoch;
	private int startEpoch;
	protected boolean animating;
	private double velocity;
	private int fromX;
	private int fromY;
	private int toX;
	private int toY;
	private double quadA;
	private double quadB;
	private double distance;
	/**
	 * Number of frames for the linear path, on which stepIndex runs from 1 to 30.
	 */
	private int steps = 30;
	private int stepIndex;
	private long startTime;
	private long duration;
	private boolean finishPending;
	private Rect bounds = new Rect();
	protected int state;

	static {
		MultiME.classLoaded("jq");
		epoch = 1;
	}

	public ViewGroup() {
		this.state = 0;
		// Fixed capacity of ten: addChild does not grow the array.
		this.children = new View[10];
		this.width = this.height = 30;
	}


	public final View addChild(View child) {
		this.children[this.childCount++] = child;
		// Caches sprite 0 of child 0, or null when that child has no sprites.
		this.firstChild = (this.getChild(0) == null) ? null : this.getChild(0).getSprite(0);
		this.updateBounds();
		return child;
	}


	public final boolean isSelected() {
		return this.selected;
	}


	public final void setEnabled(boolean v) {
		this.enabled = v;
	}


	public final int getItemCount() {
		return this.itemCount;
	}


	public final void setLayer(int v) {
		this.layer = v;
	}


	public final int getLayer() {
		return this.layer;
	}


	public void setCaption(String s) {
		this.caption = TextRenderer.normalize(s);
	}


	public final String getCaption() {
		return this.caption;
	}


	public void paint(Graphics g, int x, int y) {
		// Drawn from last to first, so child 0 paints on top.
		int i = this.childCount - 1;
		while (i >= 0) {
			this.children[i].paint(g, x + this.left, y + this.top);
			--i;
		}
		
	}


	public void clear() {
		int i = 0;
		while (i < this.childCount) {
			// Slots are nulled to drop references; firstChild and bounds keep their old values.
			this.children[i] = null;
			++i;
		}
		this.childCount = 0;
	}


	public final void setX(int v) {
		this.left = v;
	}


	public int update() {
		boolean waiting = false;
		for (int i = 0; i < this.childCount; i++) {
			this.children[i].tick();
			// Readiness is only checked while dirty. A child with no sprites keeps the group
			// waiting; later children are still ticked.
			if (!this.dirty || waiting) continue;
			int count = this.children[i].getSpriteCount();
			if (count == 0) {
				waiting = true;
				continue;
			}
			// Any sprite that is not yet ready keeps the group waiting.
			for (int j = 0; j < count; j++) {
				if (this.children[i].getSprite(j).isReady()) continue;
				waiting = true;
			}
		}
		// Bounds are rebuilt only once every child has ready pictures, because the child areas
		// depend on picture sizes.
		if (this.dirty) {
			this.dirty = waiting;
			if (!waiting) {
				this.updateBounds();
			}
		}
		int result = 0;
		if (this.animating) {
			// timed arc motion; after a static reset the move falls back to linear steps
			if (this.startEpoch == epoch) {
				long elapsed = System.currentTimeMillis() - this.startTime;
				// Progress is the horizontal distance covered in proportion to elapsed time. The
				// parabola's height at that point is subtracted from fromY because screen y grows
				// downward.
				double progress = this.distance * elapsed / this.duration;
				this.left = this.fromX + (int)progress;
				this.top = this.fromY - (int)(this.quadA * progress * progress + this.quadB * progress);
				++this.stepIndex;
				if (elapsed >= this.duration) {
					// The final tick snaps to the exact target rather than the computed point.
					this.finishAnimation();
					result = 2;
				}
			} else {
				// Example: moving from x 0 to 90, stepIndex 15 gives 15 * 90 / 30 = 45; the pace
				// depends on how often update is called, not on time.
				this.left = this.fromX + this.stepIndex * (this.toX - this.fromX) / this.steps;
				this.top = this.fromY + this.stepIndex * (this.toY - this.fromY) / this.steps;
				if (this.stepIndex >= this.steps) {
					this.finishAnimation();
					result = 2;
				} else {
					++this.stepIndex;
				}
			}
		}
		if (result != 0) {
			return result;
		}
		// A pending finish is reported only on an update where no move ended; otherwise it stays
		// set for a later call.
		if (this.finishPending) {
			this.finishPending = false;
			return 2;
		}
		return 0;
	}


	public final boolean isDirty() {
		return this.dirty;
	}


	public final void requestLayout(boolean flag) {
		// The flag argument is not read.
		this.needsLayout = true;
	}


	public final void layout() {
		if (!this.needsLayout) {
			return;
		}
		for (int i = 0; i < this.childCount; ++i) {
			// Pictures are looked up again; setting dirty then makes update wait for them before
			// rebuilding the bounds.
			this.children[i].reloadPictures();
		}
		this.needsLayout = false;
		this.dirty = true;
	}


	// orders children by depth, then by order within each group of equal depth
	public final void sortChildren() {
		if (this.childCount < 2) {
			return;
		}
		// Example: depths {1, 3, 1, 2} sort to {3, 2, 1, 1}, highest first, with run counts {1, 1,
		// 2}; only the last run is then sorted by order.
		int last = 0;
		int[] buckets = new int[this.childCount];
		int bucketIndex = 0;
		for (int i = 0; i < this.childCount; i++) {
			View tmp;
			int key = this.children[i].getDepth();
			int j = i + 1;
			// Each pass swaps in any later child with a greater depth, so slot i ends up holding
			// the largest remaining depth.
			while (j < this.childCount) {
				int candidate = this.children[j].getDepth();
				if (candidate > key) {
					tmp = this.children[j];
					this.children[j] = this.children[i];
					this.children[i] = tmp;
					key = candidate;
				}
				++j;
			}
			// Runs of equal depth can be counted during the sort because slot i is final once its
			// pass ends.
			if (i > 0 && key != last) {
				++bucketIndex;
			}
			buckets[bucketIndex]++;
			last = key;
		}
		int start = 0;
		int b = 0;
		while (start < this.childCount) {
			// Within a run of two or more children, the same descending pass is repeated on order.
			if (buckets[b] >= 2) {
				int end = start + buckets[b];
				for (int i = start; i < end; i++) {
					View tmp;
					int key = this.children[i].getOrder();
					int j = i + 1;
					while (j < end) {
						int candidate = this.children[j].getOrder();
						if (candidate > key) {
							tmp = this.children[j];
							this.children[j] = this.children[i];
							this.children[i] = tmp;
							key = candidate;
						}
						++j;
					}
				}
			}
			start += buckets[b];
			b++;
		}
	}


	// yields the child at index, or null when there is none
	public final View getChild(int index) {
		if (index < 0 || index > this.childCount - 1) {
			return null;
		}
		return this.children[index];
	}


	public final void collectNames(Vector out) {
		for (int i = 0; i < this.childCount; i++) {
			View child = this.children[i];
			int count = child.getSpriteCount();
			for (int j = 0; j < count; j++) {
				Sprite2 sprite = child.getSprite(j);
				String name = sprite.getSource();
				// Vector.indexOf compares with equals, so each label appears once however many
				// sprites share it.
				if (name == null || out.indexOf(name) >= 0) continue;
				out.addElement(name);
			}
		}
	}


	public final boolean isVisible() {
		return this.visible;
	}


	public boolean hasPending() {
		return !this.pending.isEmpty();
	}


	public final void animateTo(int toX, int toY, int velocity, int duration) {
		if (this.animating) {
			// A running move is completed at once at its target. The pending flag makes the next
			// update report that finish, even if no new move starts.
			this.finishPending = true;
			this.finishAnimation();
		}
		if (toX == this.left && toY == this.top) {
			return;
		}
		this.finishPending = false;
		this.fromX = this.left;
		this.fromY = this.top;
		this.toX = toX;
		this.toY = toY;
		this.duration = duration;
		// A negative duration falls back to 600 ms.
		if (this.duration < 0L) {
			this.duration = 600L;
		}
		this.velocity = velocity;
		this.distance = this.toX - this.fromX;
		// A negative velocity derives the arc height from the horizontal distance: a distance of
		// 30 gives 15, and any distance above 40 gives 40.
		if (this.velocity < 0.0) {
			this.velocity = Math.abs(this.distance);
			if (this.velocity > 40.0) {
				this.velocity = 40.0;
			} else {
				this.velocity /= 2.0;
			}
		}
		this.stepIndex = 1;
		double peak = this.velocity;
		if (peak < 0.1) {
			peak = 0.1;
		}
		// dy is the upward rise, positive when the target is higher on screen.
		double startX = this.fromX;
		double startY = this.fromY;
		double endX = this.toX;
		double endY = this.toY;
		double dx = endX - startX;
		double dy = -(endY - startY);
		if (dy > 0.0) {
			// When the target is higher, the rise is added so that the apex clears it.
			peak += dy;
		}
		// two parabolas pass through both end points with an apex of height peak;
		// take the one whose apex lies between them
		double r = 1.0 - dy / peak;
		// Example: from (0, 100) to (100, 100) with velocity 20, r is 1, b1 is 0.8 and a1 is
		// -0.008, so the apex lies 50 pixels across at height 20.
		double b1 = 2.0 * peak * (Math.sqrt(r) + 1.0) / dx;
		double b2 = 2.0 * peak * (1.0 - Math.sqrt(r)) / dx;
		double a1 = -(b1 * b1) / (4.0 * peak);
		double a2 = -(b2 * b2) / (4.0 * peak);
		double apexX = startX - b1 / (2.0 * a1);
		double upperBound = Math.max(startX, startX + dx);
		double lowerBound = Math.min(startX, startX + dx);
		if (apexX >= lowerBound && apexX <= upperBound) {
			this.quadA = a1;
			this.quadB = b1;
		} else {
			this.quadA = a2;
			this.quadB = b2;
		}
		// The move follows the timed arc only if the epoch is unchanged when update runs.
		this.startEpoch = epoch;
		this.animating = true;
		this.startTime = System.currentTimeMillis();
	}


	private void finishAnimation() {
		this.left = this.toX;
		this.top = this.toY;
		this.animating = false;
	}


	public final void placeAt(int x, int y) {
		this.left = x;
		this.top = y;
		this.finishPending = true;
	}


	/**
	 * Bounds are centred horizontally on the origin, with the bottom edge at the group's y.
	 */
	public final void centerBounds(int w, int h) {
		// Example: w 20 and h 10 give bounds (-10, -10, 20, 10); updateBounds overwrites these
		// once children exist.
		this.bounds.setBounds(-w / 2, -h, w, h);
	}


	private void updateBounds() {
		if (this.childCount == 0) {
			return;
		}
		// getArea recomputes each child's area before it is merged into the box.
		Rect bounds = this.children[0].getArea(true);
		int left = bounds.getLeft();
		int top = bounds.getTop();
		int right = bounds.getRight();
		int bottom = bounds.getBottom();
		for (int i = 1; i < this.childCount; i++) {
			bounds = this.children[i].getArea(true);
			if (bounds.getLeft() < left) {
				left = bounds.getLeft();
			}
			if (bounds.getTop() < top) {
				top = bounds.getTop();
			}
			if (bounds.getRight() > right) {
				right = bounds.getRight();
			}
			if (bounds.getBottom() <= bottom) continue;
			bottom = bounds.getBottom();
		}
		this.bounds.setBounds(left, top, right - left, bottom - top);
	}


	public final int getAbsoluteLeft() {
		return this.left + this.bounds.getLeft();
	}


	public final int getAbsoluteRight() {
		return this.left + this.bounds.getRight();
	}


	public final int getBoundsHeight() {
		return this.bounds.getHeight();
	}


	public final int getBoundsWidth() {
		return this.bounds.getWidth();
	}


	public final boolean hits(int x, int y, int offX, int offY) {
		offX = this.left + offX;
		offY = this.top + offY;
		// The shared bounds object is shifted in place and must be shifted back, so the two
		// translate calls stay paired around the test. With left 100, offX 10 and a bounds left of
		// -15, the test starts at x 95.
		this.bounds.translate(offX, offY);
		boolean hit = this.bounds.containsPoint(x, y);
		this.bounds.translate(-offX, -offY);
		return hit;
	}


	public final int getState() {
		return this.state;
	}


	public static void staticClinitSuperClone() {
		MultiME.classLoaded("jq");
		epoch = 1;
	}


	public static void staticSuperCleaningRoutine() {
		// Zeroing the epoch sends moves that started before the reset onto the linear path in
		// update.
		epoch = 0;
	}

}
