/*
 * Draws a bar along the bottom of the screen from BodyParts images and manages six SoftKeyButton
 * instances on it. Buttons 0 and 1 carry the primary and secondary labels set by setTexts or
 * setButtonType, and layoutTexts chooses their icons from those labels. Buttons 2 to 5 form a row
 * that is used instead when multiButton is set by button type 6. setPosition fixes the bar's top
 * from a bottom edge and re-lays the buttons, paint draws the frame and the active buttons, and
 * pressedButton maps a touch point to a button index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.LoadProgress;
import galaxy.TextDirectory;
import multime.MultiME;

public final class SoftKeyBar {

    private String secondaryText;
    private String primaryText;
    private static Image backgroundImage;
    private int scrollOffset;
    private int top;
    private int width;
    private int height;
    private int collapsedHeight;
    private int expandedHeight;
    private boolean visible;
    private SoftKeyButton[] buttons;
    private boolean multiButton;
    private String prompt;
    private int promptWidth;
    private boolean locked;
    private boolean compact;
    private int textWidth;
    static {
		MultiME.classLoaded("iu");
    }


    public SoftKeyBar(int w, int contentHeight, boolean isFullScreen) {
        loadImage();
        // This first height is overwritten just below by the expanded height (HEADER plus FOOTER)
        // or the collapsed height (TITLE plus FOOTER), chosen by isFullScreen.
        height = backgroundImage.getHeight();
        expandedHeight = collapsedHeight = height;
        compact = isFullScreen;
        expandedHeight = 
        		 	BodyParts.item(BodyParts.HEADER).getItemHeight() 
        		+ 	BodyParts.item(BodyParts.FOOTER).getItemHeight();
        collapsedHeight = 
        			BodyParts.item(BodyParts.TITLE).getItemHeight() 
        		+ 	BodyParts.item(BodyParts.FOOTER).getItemHeight();
        if (isFullScreen) {
            height = expandedHeight;
        } else {
            height = collapsedHeight;
        }
        scrollOffset = 0;
        // setPosition runs before the buttons exist, so placeButtons returns at once; layoutTexts,
        // with no labels yet, only sets textWidth.
        setPosition(w, contentHeight);
        visible = true;
        new Rect();
        new Rect();
        buttons = new SoftKeyButton[6];
        SoftKeyButton button;
        (button = new SoftKeyButton(BodyParts.item(BodyParts.BUTTON_A_ICON),
        							BodyParts.item(BodyParts.BUTTON_A_PRESSED), 0))
            .setFixed(true);
        int buttonX = 0;
        // The anchor is set before the first setPosition, so the button keeps it instead of
        // defaulting to its first position. Being fixed, the button is centred on a quarter of the
        // width.
        button.setAnchor(buttonX + width / 4, top + height - button.getHeight());
        button.setPosition(buttonX + width / 4, top + height - button.getHeight());
        buttons[0] = button;
        (button = new SoftKeyButton(BodyParts.item(BodyParts.BUTTON_B_ICON),
									BodyParts.item(BodyParts.BUTTON_B_PRESSED), 
									0))
            .setFixed(true);
        // The secondary button is centred at three quarters of the width and bottom-aligned with
        // the bar.
        button.setAnchor(buttonX + width * 3 / 4, top + height - button.getHeight());
        button.setPosition(buttonX + width * 3 / 4, top + height - button.getHeight());
        buttons[1] = button;
        button = new SoftKeyButton(BodyParts.item(BodyParts.BUTTON_C_ICON),
									BodyParts.item(BodyParts.BUTTON_C_PRESSED), 
									0);
        buttons[2] = button;
        button = new SoftKeyButton(BodyParts.item(BodyParts.BUTTON_D_ICON),
									BodyParts.item(BodyParts.BUTTON_D_PRESSED), 
									0);
        buttons[3] = button;
        button = new SoftKeyButton(BodyParts.item(BodyParts.BUTTON_E_ICON),
        							BodyParts.item(BodyParts.BUTTON_E_PRESSED), 
									0);
        buttons[4] = button;
        button = new SoftKeyButton(BodyParts.item(BodyParts.BUTTON_F_ICON),
									BodyParts.item(BodyParts.BUTTON_F_PRESSED), 
									0);
        buttons[5] = button;
        // Buttons 2 to 5 get their real positions only here.
        placeButtons();
    }
  
   
    /**
     * Re-anchors buttons 0 and 1 on every call so that a width change moves them, then spreads
     * buttons 2 to 5.
     */
    private void placeButtons() {
        if (buttons == null) {
            return;
        }
        
        SoftKeyButton button;
        (button = buttons[0]).setAnchor(width / 4, top + height - button.getHeight());
        button.setPosition(width / 4, top + height - button.getHeight());
        (button = buttons[1]).setAnchor(width * 3 / 4, top + height - button.getHeight());
        button.setPosition(width * 3 / 4, top + height - button.getHeight());
        int altWidth = 0;
        for (int i = 2; i <= 5; i++) {
            altWidth += buttons[i].getWidth();
        }
        // spread the four alternative buttons evenly across the width
        int padding = (width - altWidth - 10) / 5;
        int posX = padding + 5;
        for (int j = 2; j <= 5; j++) {
            SoftKeyButton currentButton = buttons[j];
            int x = posX;
            posX += currentButton.getWidth();
            // Each button sits on the bar's bottom edge, so buttons of different heights align at
            // the bottom.
            int posY = top + height - currentButton.getHeight();
            currentButton.setPosition(x, posY);
            posX += padding;
        }
    }

    /**
     * h is the bottom edge of the bar; for example, h 320 with height 50 gives top 270. height
     * must already be set, and the constructor sets it before its call.
     */
    public final void setPosition(int width, int h) {
        top = h - height;
        this.width = width;
        layoutTexts();
        placeButtons();
    }

    /**
     * Must run before a bar is built, since the constructor reads the image's height. The
     * constructor calls it itself, which also restores the image after staticSuperCleaningRoutine.
     */
    public static void loadImage() {
    	backgroundImage = BodyParts.image(BodyParts.BACKGROUND);
    }

    public final int getTop() {
        return top;
    }

    public final int getHeight() {
        return height;
    }

    public final int getExpandedHeight() {
        return expandedHeight;
    }

    public final int getCollapsedHeight() {
        return collapsedHeight;
    }

    /**
     * Puts the bar back in two-button mode; ignored while locked.
     */
    public final void setTexts(String primary, String secondary) {
        if (locked) {
            return;
        } else {
        	multiButton = false;
            primaryText = TextRenderer.normalize(primary);
            secondaryText = TextRenderer.normalize(secondary);
            layoutTexts();
        }
    }

    public final void setButtonType(int type) {
        if (locked) {
            return;
        }
        // Both labels are cleared first, so an unlisted type such as 10 leaves no primary or
        // secondary button to paint or hit.
        primaryText = null;
        secondaryText = null;
        multiButton = false;
        
        String secondary = null;
        String primary = null;
        
        // Only type 6 switches to the four-button row; its labels are still set below.
        if (type == 6) {
            multiButton = true;
        }

        switch (type) {
        // type 2 also gets the "OK" label of type 1
        case 2: 
        	secondary = TextDirectory.get(TextDirectory.CLOSE);
        case 1: 
        	primary = "OK";
        break;

        case 3: 
        	primary = TextDirectory.get(TextDirectory.PRIMARY_TYPE3);
            secondary = TextDirectory.get(TextDirectory.CLOSE);
        break;

        case 4: 
        	primary = TextDirectory.get(TextDirectory.PRIMARY_TYPE4);
            secondary = TextDirectory.get(TextDirectory.CLOSE);
        break;

        case 5: 
        	primary = TextDirectory.get(TextDirectory.PRIMARY_TYPE5);
            secondary = TextDirectory.get(TextDirectory.CLOSE);
        break;

        case 6: 
        	primary = TextDirectory.get(TextDirectory.PRIMARY_TYPE6);
            secondary = TextDirectory.get(TextDirectory.SECONDARY_TYPE6);
        break;

        case 7: 
        	primary = "\u041e\u041a";
            secondary = TextDirectory.get(TextDirectory.SECONDARY_TYPE6);
        break;

        case 8: 
        	primary = TextDirectory.get(TextDirectory.PRIMARY_TYPE8);
            secondary = TextDirectory.get(TextDirectory.CLOSE);
        break;

        case 9: 
        	primary = TextDirectory.get(TextDirectory.PRIMARY_TYPE9);
            secondary = TextDirectory.get(TextDirectory.CLOSE);
        break;

        case 10: 
        default:
        break;

        case 11: 
        	secondary = TextDirectory.get(TextDirectory.SECONDARY_TYPE11);
        break;

        case 12: 
        	primary = TextDirectory.get(TextDirectory.PRIMARY_TYPE12);
        break;

        case 13: 
        	// Type 13 reuses the type-4 primary label but has no secondary button.
        	primary = TextDirectory.get(TextDirectory.PRIMARY_TYPE4);
        break;

        case 14: 
        	primary = TextDirectory.get(TextDirectory.PRIMARY_TYPE14);
        break;

        case 15: 
        	primary = TextDirectory.get(TextDirectory.PRIMARY_TYPE15);
        break;

        case 16: 
        	primary = TextDirectory.get(TextDirectory.PRIMARY_TYPE16);
            secondary = TextDirectory.get(TextDirectory.CLOSE);
        break;

        case 17: 
        	secondary = TextDirectory.get(TextDirectory.CLOSE);
        break;

        case 18: 
        	secondary = TextDirectory.get(TextDirectory.SECONDARY_TYPE18);
        break;

        case 19:
        	primary = TextDirectory.get(TextDirectory.PRIMARY_TYPE19);
            secondary = TextDirectory.get(TextDirectory.SECONDARY_TYPE19);
        break;
        }

        primaryText = primary;
        secondaryText = secondary;
        layoutTexts();
    }

    /**
     * Picks button icons by comparing the label text with localized strings, so matching depends
     * on the current TextDirectory texts. A null label keeps the button's previous icons; paint
     * and pressedButton skip that button.
     */
    private void layoutTexts() {
        if (primaryText != null) {
            MenuItem icon;
            MenuItem pressedIcon;

            if (primaryText.equals("OK")) {
                icon = BodyParts.item(BodyParts.ACCEPT_ICON);
                pressedIcon = BodyParts.item(BodyParts.ACCEPT_PRESSED);
            } else if (primaryText.equals(TextDirectory.get(TextDirectory.PRIMARY_TYPE16))) {
                icon = BodyParts.item(BodyParts.RETRY_ICON);
                pressedIcon = BodyParts.item(BodyParts.RETRY_PRESSED);
            } else if (primaryText.equals(TextDirectory.get(TextDirectory.PRIMARY_TYPE8))) {
                icon = BodyParts.item(BodyParts.BUTTON_C_ICON);
                pressedIcon = BodyParts.item(BodyParts.BUTTON_C_PRESSED);
            } else {
                // Any other primary label, including one set through setTexts, uses the default A
                // icons.
                icon = BodyParts.item(BodyParts.BUTTON_A_ICON);
                pressedIcon = BodyParts.item(BodyParts.BUTTON_A_PRESSED);
            }

            buttons[0].setIcons(icon, pressedIcon);
        }

        if (secondaryText != null) {
            MenuItem icon;
            MenuItem overIcon;

            if (secondaryText.equals(TextDirectory.get(TextDirectory.CLOSE))) {
                icon = BodyParts.item(BodyParts.CLOSE_ICON);
                overIcon = BodyParts.item(BodyParts.CLOSE_PRESSED);
            } else {
                icon = BodyParts.item(BodyParts.BUTTON_B_ICON);
                overIcon = BodyParts.item(BodyParts.BUTTON_B_PRESSED);
            }

            // setIcons re-centres the fixed button on its anchor, since the new icon may have a
            // different width.
            buttons[1].setIcons(icon, overIcon);
        }

        // textWidth is the width less 70 pixels; for example, 240 gives 170.
        int padding = 70;
        textWidth = width - padding;
    }

    /**
     * show keeps the current labels. showWithType and showWithTexts also replace them, subject to
     * the lock.
     */
    public final void show() {
        
        visible = true;
    }

    public final void showWithType(int type) {
        visible = true;
        setButtonType(type);
    }

    public final void showWithTexts(String primary, String secondary) {
        visible = true;
        setTexts(primary, secondary);
    }

    public final void hide() {
        visible = false;
    }

    
    /**
     * Uses one of two layouts. Unless compact or multiButton, it draws a title row over a footer
     * row; otherwise it draws a frame row with an optional gap for the prompt, over header and
     * footer rows. Left pieces are drawn at x 0 and right pieces at x width with anchor value 24,
     * which is TOP|RIGHT in MIDP Graphics, with tiled fill between them.
     */
    public final void paint(Graphics gfx) {
        if (!visible) {
            return;
        } else {
        	
            int startingY;
            int decorVertical;
            int hdrHeight;
            int totalInnerWidth;
            int fillWidth;
            int barY;
            int bottomY;
            int lastCx;
            int leftX;
            
            if (!compact && !multiButton) {
                startingY = 0;
                BodyParts.item(BodyParts.TITLE).drawIcon(gfx, startingY, top, 0);
                galaxy.ImageKeyIndex.draw(gfx, BodyParts.image(BodyParts.TITLE), startingY + width, top,  24);
                hdrHeight = BodyParts.item(BodyParts.TITLE).getItemHeight();
                decorVertical = BodyParts.item(BodyParts.TITLE).getItemWidth();
                totalInnerWidth = decorVertical;
                // The fill spans the width between the two end caps; for example, width 240 and
                // 12-pixel caps leave 216.
                fillWidth = width - decorVertical * 2;
                
                galaxy.ImageKeyIndex.drawTiled(gfx, BodyParts.image(BodyParts.TITLE_FILL), totalInnerWidth,
                			top, fillWidth, 0, 0);
                galaxy.ImageKeyIndex.drawTiled(gfx, BodyParts.image(BodyParts.FOOTER_FILL), totalInnerWidth,
                			top + hdrHeight, fillWidth, 0, 0);
                BodyParts.item(BodyParts.FOOTER).drawIcon(gfx, startingY, top + hdrHeight, 0);
                galaxy.ImageKeyIndex.draw(gfx, BodyParts.image(BodyParts.FOOTER), startingY + width, 
                		top + hdrHeight, 24);
            } else {
                leftX = 0;
                // the prompt is drawn once; its gap is left open for this frame only
                if (prompt != null && prompt.length() > 0) {

                    // The gap is the prompt width plus one and a half frame-centre widths; for
                    // example, promptWidth 60 and a 10-pixel centre give 75.
                    leftX = promptWidth + BodyParts.item(BodyParts.FRAME_CENTER).getItemWidth() * 3 / 2;
                    prompt = null;
                }

                int leftHalf = (LoadProgress.screenWidth - leftX) / 2;
                // With screen width 240 and a gap of 75, leftHalf is 82 and rightHalf is 157, so
                // the two tiled runs cover x 0 to 81 and 157 to 238. With no prompt, both halves
                // are 120 and the runs meet.
                int rightHalf = (LoadProgress.screenWidth + leftX) / 2;
                
                galaxy.ImageKeyIndex.drawTiled(gfx, BodyParts.image(BodyParts.FRAME_LEFT), 0, top,
                		leftHalf, 0, 0);
                galaxy.ImageKeyIndex.drawTiled(gfx, BodyParts.image(BodyParts.FRAME_LEFT), rightHalf, top,
                		leftHalf, 0, 0);

                int frameEdgeWidth = BodyParts.item(BodyParts.FRAME_CENTER).getItemWidth();
                barY = rightHalf;
                lastCx = frameEdgeWidth;
                // The end pieces and the fill between them are drawn only when the gap can hold
                // both edges; in the example, 75 minus 20 leaves a 55-pixel fill. barY here holds
                // rightHalf, an x position.
                if (leftX >= frameEdgeWidth * 2) {
                    int insetLeft = (LoadProgress.screenWidth - leftX) / 2;
                    BodyParts.item(BodyParts.FRAME_CENTER).drawIcon(gfx, insetLeft, top, 0);
                    bottomY = top;
                    galaxy.ImageKeyIndex.draw(gfx, BodyParts.image(BodyParts.FRAME_CENTER), barY, bottomY, 24);
                    int fillWidthCenter = leftX - frameEdgeWidth * 2;
                    galaxy.ImageKeyIndex.drawTiled(gfx, BodyParts.image(BodyParts.FRAME_FILL), insetLeft + lastCx,
                    			top, fillWidthCenter, 0, 0);
                }

                BodyParts.item(BodyParts.HEADER).drawIcon(gfx, 0, top, 0);
                leftX = width;
                bottomY = top;
                galaxy.ImageKeyIndex.draw(gfx, BodyParts.image(BodyParts.HEADER), leftX, bottomY, 24);
                
                
                // The footer row starts below the header row, as in the two-row layout above.
                int headerHeightQF = BodyParts.item(BodyParts.HEADER).getItemHeight();
                int footerFrameWidth = BodyParts.item(BodyParts.FOOTER).getItemWidth();
                
                galaxy.ImageKeyIndex.drawTiled(gfx, BodyParts.image(BodyParts.FOOTER_FILL), footerFrameWidth,
                		top + headerHeightQF, width - footerFrameWidth * 2, 0, 0);
                
                BodyParts.item(BodyParts.FOOTER).drawIcon(gfx, 0, top + headerHeightQF, 0);
                galaxy.ImageKeyIndex.draw(gfx, BodyParts.image(BodyParts.FOOTER), width,
                		top + headerHeightQF, 24);
            }

            // A button without a label is neither painted nor hit-tested.
            if (!multiButton) {
                if (primaryText != null) {
                    buttons[0].paint(gfx);
                }

                if (secondaryText != null) {
                    buttons[1].paint(gfx);
                }
            } else {
                for (int btnIndex = 2; btnIndex <= 5; btnIndex++) {
                    buttons[btnIndex].paint(gfx);
                }
            }
        }
    }

    /**
     * Returns 0 or 1 in two-button mode, 2 to 5 in row mode, and -1 otherwise; the primary button
     * is tested first. A hit also marks the button as pressed, so callers later call resetButton
     * or resetButtons to draw it normally again.
     */
    public final int pressedButton(int mx, int my) {
        if (!visible) {
            return -1;
        } else {
            if (!multiButton) {
                if (primaryText != null && buttons[0].contains(mx, my)) {
                    return 0;
                } else if (secondaryText != null && buttons[1].contains(mx, my)) {
                    return 1;
                }
            } else {
                for (int i = 2; i <= 5; i++) {
                    if (buttons[i].contains(mx, my)) {
                        return i;
                    }
                }
                return -1;
            }
        }
        return -1;
    }

    public final void resetButtons() {
        if (buttons == null) {
            return;
        }
        buttons[0].release();
        buttons[1].release();
        buttons[2].release();
        buttons[3].release();
        buttons[4].release();
        buttons[5].release();
    }

    /**
     * index must be 0 to 5.
     */
    public final void resetButton(int index) {
        if (buttons == null) {
            return;
        }
        buttons[index].release();
    }

    /**
     * In compact or multi-button mode, a non-empty prompt opens a gap in the frame row for the
     * next paint only and is then cleared. setPromptWidth gives the gap's base width.
     */
    public final void setPrompt(String p) {
        prompt = p;
    }

    public final void setPromptWidth(int i) {
        promptWidth = i;
    }

    /**
     * While locked, setTexts and setButtonType return without changes, though the show methods
     * still make the bar visible.
     */
    public final void lock() {
        locked = true;
    }

    public final void unlock() {
        locked = false;
    }

    /** The labels of buttons 0 and 1; null where a button has none. */
    public final String getPrimaryText() {
        return primaryText;
    }

    public final String getSecondaryText() {
        return secondaryText;
    }

    /**
     * Set by layoutTexts to the width less 70.
     */
    public final int getTextWidth() {
        return textWidth;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("iu");
    }

    /**
     * Drops the shared image; the next constructor reloads it through loadImage.
     */
    public static void staticSuperCleaningRoutine() {
        backgroundImage = null;
    }
}
