/*
 * A rectangle that draws one of two icons, normal or pressed, and reports touches. contains sets
 * the pressed state on a hit and release clears it, so the icon shown reflects the last hit test.
 * When the button is fixed, setPosition and setIcons keep it horizontally centred on its anchor x.
 * All buttons share one static Rect as scratch space for hit tests.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class SoftKeyButton extends Rect {

    private MenuItem normalIcon;
    private MenuItem pressedIcon;
    private String label = "";
    private int iconWidth;
    private boolean enabled = true;
    private int style;
    private boolean pressed;
    private boolean fixed;
    private int anchorX = -1;
    private int anchorY = -1;

    private static Rect sharedPanel;
    private static int margin;
   
    static {
		MultiME.classLoaded("iv");
        sharedPanel = new Rect();
        margin = 6;
    }
    
    
    public SoftKeyButton(MenuItem icon, MenuItem pressedIcon, int style) {

        normalIcon = icon;
        this.pressedIcon = pressedIcon;
        iconWidth = 0;
        // The style argument is not stored; style is 2 here and is not changed anywhere else, so
        // paint takes the icon branch.
        this.style = 2;
        setSize(icon.getItemWidth(), icon.getItemHeight());
    }

    public final void setIcons(MenuItem a, MenuItem b) {
        normalIcon = a;
        pressedIcon = b;
        setSize(normalIcon.getItemWidth(), normalIcon.getItemHeight());

        // Unfixed buttons keep their left edge while fixed ones re-centre; for example, anchor 60
        // and a new width of 40 give left 40.
        int newX = left;

        if ( fixed ) {
            newX = anchorX - width / 2;
        }

        setLeft(newX);
    }

    
    
    public final void paint(Graphics g) {
    	if (!enabled) {
            return;
        }

        if (style == 2) {
            MenuItem iconToDraw = pressed ? pressedIcon : normalIcon;

            int centerY = top + height / 2;

            // iconWidth 0 draws the icon at its own size; otherwise the raw image is drawn with
            // iconWidth passed as its width.
            if (iconWidth != 0) {
                if (iconToDraw.getIcon() != null) {
                    galaxy.ImageKeyIndex.draw(g, iconToDraw.getIcon(), left, centerY, iconWidth, 6);
                }
            } else {
                iconToDraw.drawIcon(g, left, centerY, 6);
            }
        } else {
            int shadowOffsetX = 10;
            int shadowOffsetY = 10;
            int shadowColor = 0x888888;
            fillRounded(g, shadowOffsetX, shadowOffsetY, shadowColor);

            int borderWidth = 10;    
    		int borderHeight = 10;
            int borderColor = 0xBBBBBB;
            drawRounded(g, borderWidth, borderHeight, borderColor);

            int iconX = left + 10;
            int padding = 10;

            if (normalIcon != null) {
                if (iconWidth == 0) {
                    normalIcon.drawIcon(g, iconX, top + height / 2, 6);
                } else if (normalIcon.getIcon() != null) {
                    galaxy.ImageKeyIndex.draw(g, normalIcon.getIcon(), iconX, top + height / 2, iconWidth, 6);
                }

                iconX += normalIcon.getItemWidth() + padding;
            }

            // The label starts after the icon and a 10-pixel gap, or 10 pixels in from the left
            // when there is no icon.
            TextMetrics.draw(g, label, iconX, top + height / 2, 2, 3);
        }
    }
   
    public final boolean contains(int mx, int my) {
        if (!enabled) {
            return false;
        }
        // hit area reaches a margin above the button
        sharedPanel.copyFrom(this);
        sharedPanel.translate(0, -margin);
        sharedPanel.setHeight(height + margin);
        if (sharedPanel.containsPoint(mx, my)) {
            pressed = true;
            return true;
        }
        return false;
    }

    public final void release() {
        pressed = false;
    }

    public final void setFixed(boolean flag) {
        fixed = flag;
    }

    public final void setAnchor(int baseX, int baseY) {
        anchorX = baseX;
        anchorY = baseY;
    }

    public final void setPosition(int targetX, int targetY) {

        // The first position becomes the anchor unless setAnchor ran before.
        if (anchorX == -1 && anchorY == -1) {
            anchorX = targetX;
            anchorY = targetY;
        }

        if (fixed) {
            // Fixed buttons take only y from the target and centre on anchorX.
            targetX = anchorX - width / 2;
        }

        super.setPosition(targetX, targetY);
    }

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("iv");
	    sharedPanel = new Rect();
	    margin = 6;
	}
	public static void staticSuperCleaningRoutine() {
		sharedPanel = null;
	    margin = 0;
	}




}
