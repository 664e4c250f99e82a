package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.LoadProgress;
import galaxy.TextDirectory;
import multime.MultiME;

/**
 * Bottom bar with six buttons. Slots 0 and 1 are the primary/secondary pair shown in normal mode;
 * slots 2 to 5 form the row shown only in multi-button mode
 */
public final class iu {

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
    private iv[] buttons;
    private boolean multiButton;
    private String prompt;
    private int promptWidth;
    private boolean locked;
    private boolean compact;
    private int textWidth;
    static {
		MultiME.classLoaded("iu");
    }


    public iu(int w, int contentHeight, boolean isFullScreen) {
        // must run before height is read from backgroundImage; height is then overwritten from the
        // body part sizes below
        iu.loadImage();
        height = iu.backgroundImage.getHeight();
        expandedHeight = collapsedHeight = height;
        compact = isFullScreen;
        expandedHeight = 
        		 	BodyParts.item(BodyParts.HEADER).getItemHeight() 
        		+ 	BodyParts.item(BodyParts.FOOTER).getItemHeight();
        collapsedHeight = 
        			BodyParts.item(BodyParts.TITLE).getItemHeight() 
        		+ 	BodyParts.item(BodyParts.FOOTER).getItemHeight();
        // full screen uses header+footer height, otherwise title+footer
        if (isFullScreen) {
            height = expandedHeight;
        } else {
            height = collapsedHeight;
        }
        scrollOffset = 0;
        // height must already be set since top = contentHeight - height; buttons is still null
        // here, so placeButtons returns early
        setPosition(w, contentHeight);
        visible = true;
        new Rect();
        new Rect();
        buttons = new iv[6];
        iv button;
        (button = new iv(BodyParts.item(BodyParts.BUTTON_A_ICON),
        							BodyParts.item(BodyParts.BUTTON_A_PRESSED), 0))
            .setFixed(true);
        int buttonX = 0;
        button.setAnchor(buttonX + width / 4, top + height - button.getHeight());
        button.setPosition(buttonX + width / 4, top + height - button.getHeight());
        buttons[0] = button;
        (button = new iv(BodyParts.item(BodyParts.BUTTON_B_ICON),
									BodyParts.item(BodyParts.BUTTON_B_PRESSED), 
									0))
            .setFixed(true);
        button.setAnchor(buttonX + width * 3 / 4, top + height - button.getHeight());
        button.setPosition(buttonX + width * 3 / 4, top + height - button.getHeight());
        buttons[1] = button;
        button = new iv(BodyParts.item(BodyParts.BUTTON_C_ICON),
									BodyParts.item(BodyParts.BUTTON_C_PRESSED), 
									0);
        buttons[2] = button;
        button = new iv(BodyParts.item(BodyParts.BUTTON_D_ICON),
									BodyParts.item(BodyParts.BUTTON_D_PRESSED), 
									0);
        buttons[3] = button;
        button = new iv(BodyParts.item(BodyParts.BUTTON_E_ICON),
        							BodyParts.item(BodyParts.BUTTON_E_PRESSED), 
									0);
        buttons[4] = button;
        button = new iv(BodyParts.item(BodyParts.BUTTON_F_ICON),
									BodyParts.item(BodyParts.BUTTON_F_PRESSED), 
									0);
        buttons[5] = button;
        // all six buttons now exist, so the layout can run
        placeButtons();
    }
  
   
    /**
     * bottom aligns every button to top + height. Must rerun whenever width, top or button sizes
     * change
     */
    private void placeButtons() {
        if (buttons == null) {
            return;
        }
        
        iv button;
        (button = buttons[0]).setAnchor(0 + width / 4, top + height - button.getHeight());
        button.setPosition(0 + width / 4, top + height - button.getHeight());
        (button = buttons[1]).setAnchor(0 + width * 3 / 4, top + height - button.getHeight());
        button.setPosition(0 + width * 3 / 4, top + height - button.getHeight());
        int altWidth = 0;
        int i = 2;
        do {
            if (i > 5) {
                break;
            }
            altWidth += buttons[i].getWidth();
            i++;
        } while (true);
        // spread the four alternative buttons evenly across the width
        int padding = (width - altWidth - 10) / 5;
        int posX = padding + 5;
        int j = 2;
        
        iv currentButton;
        do {
        	if (j > 5) {
                break;
            }
            currentButton = buttons[j];
            int x = posX;
            posX += currentButton.getWidth();
            int posY = 0 + top + height - currentButton.getHeight();
            currentButton.setPosition(x, posY);
            posX += padding;
            j++;
        } while (true);
    }

    /**
     * h is the bar's bottom edge, e.g. h 320 and height 60 give top 260. Also refreshes textWidth
     * and button positions
     */
    public final void setPosition(int width, int h) {
        int y = h;
        top = y - height;
        this.width = width;
        layoutTexts();
        placeButtons();
    }

    public static void loadImage() {
    	iu.backgroundImage = BodyParts.image(BodyParts.BACKGROUND);
    }

    public final int getTop() {
        return top;
    }

    /**
     * returns the current height, which is expandedHeight in full-screen mode and collapsedHeight
     * otherwise
     */
    public final int getCollapsedHeight() {
        return height;
    }

    public final int getExpandedHeight() {
        return expandedHeight;
    }

    /**
     * title+footer height, whatever the current mode
     */
    public final int getHeightCollapsed() {
        return collapsedHeight;
    }

    /**
     * ignored while locked. Always leaves multi-button mode; buttons 0 and 1 show only if their
     * text is non-null
     */
    public final void setTexts(String s, String s1) {
    	iu self = this;
        String primary = s;
        String secondary = s1;
        if (self.locked) {
            return;
        } else {
        	self.multiButton = false;
            self.primaryText = TextRenderer.normalize(primary);
            self.secondaryText = TextRenderer.normalize(secondary);
            self.layoutTexts();
        }
    }

    /**
     * ignored while locked. Only type 6 turns on multi-button mode; type 10 and unknown types
     * leave both texts null, so neither button is painted or hit
     */
    public final void setButtonType(int which) {
    	iu self = this;
        int type = which;
        if (self.locked) {
            return;
        }
        self.primaryText = null;
        self.secondaryText = null;
        self.multiButton = false;
        
        String secondary = null;
        String primary = null;
        
        // set before the switch; the labels below are still stored in both modes
        if (type == 6) {
            self.multiButton = true;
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

        // the stored labels decide the icons chosen in layoutTexts
        String[] segments = new String[] { primary, secondary };
        self.primaryText = segments[0];
        self.secondaryText = segments[1];
        self.layoutTexts();	
       
    }

    /**
     * picks icons for buttons 0 and 1 by comparing the stored label with the localized strings. A
     * null label leaves that button's previous icons in place
     */
    private void layoutTexts() {
    	iu self = this;
        if (self.primaryText != null) {
            new StringBuffer().append("* ").append(self.primaryText).toString();
            String text = self.primaryText;
            if (text != null) {
                MenuItem icon;
                MenuItem pressedIcon;

                // only the exact literal "OK" from types 1 and 2 gets the accept icons
                if (text.equals("OK")) {
                    icon = BodyParts.item(BodyParts.ACCEPT_ICON);
                    pressedIcon = BodyParts.item(BodyParts.ACCEPT_PRESSED);
                } else if (text.equals(TextDirectory.get(TextDirectory.PRIMARY_TYPE16))) {
                    icon = BodyParts.item(BodyParts.RETRY_ICON);
                    pressedIcon = BodyParts.item(BodyParts.RETRY_PRESSED);
                } else if (text.equals(TextDirectory.get(TextDirectory.PRIMARY_TYPE8))) {
                    icon = BodyParts.item(BodyParts.BUTTON_C_ICON);
                    pressedIcon = BodyParts.item(BodyParts.BUTTON_C_PRESSED);
                } else {
                    icon = BodyParts.item(BodyParts.BUTTON_A_ICON);
                    pressedIcon = BodyParts.item(BodyParts.BUTTON_A_PRESSED);
                }

                // setIcons resizes the button and recentres it on its anchor, since the new icon
                // may differ in width
                self.buttons[0].setIcons(icon, pressedIcon);
            }
        }

        if (self.secondaryText != null) {
            if (!LoadProgress.isLoaded()) {
                new StringBuffer().append("# ").append(self.secondaryText).toString();
            }

            String secondaryText = self.secondaryText;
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

                self.buttons[1].setIcons(icon, overIcon);
            }
        }

        // width 240 gives a textWidth of 170
        int padding = 0x46;
        self.textWidth = self.width - padding;
    }

    public final void show() {
        
        visible = true;
    }

    public final void showWithType(int type) {
    	iu self = this;
        self.visible = true;
        self.setButtonType(type);
    }

    public final void showWithTexts(String s, String s1) {
        String primary = s;
        String secondary = s1;
        iu self = this;
        self.visible = true;
        self.setTexts(primary, secondary);
    }

    public final void hide() {
        visible = false;
    }

    
    /**
     * draws nothing while hidden. Normal pair mode draws title and footer rows; compact or
     * multi-button mode draws the frame with an optional prompt gap, then header and footer
     */
    public final void paint(Graphics g) {
    	iu self = this;
        Graphics gfx = g;
        if (!self.visible) {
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
                // 24 matches Graphics.TOP | Graphics.RIGHT, so the right end piece is placed at
                // the right edge
                galaxy.ImageKeyIndex.draw(gfx, BodyParts.image(BodyParts.TITLE), startingY + width, top,  24);
                hdrHeight = BodyParts.item(BodyParts.TITLE).getItemHeight();
                decorVertical = BodyParts.item(BodyParts.TITLE).getItemWidth();
                totalInnerWidth = decorVertical;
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

                    // gap width is promptWidth plus 1.5 frame centre widths, e.g. 60 and 8 give 72
                    leftX = promptWidth + BodyParts.item(BodyParts.FRAME_CENTER).getItemWidth() * 3 / 2;
                    prompt = null;
                }

                // gap is centred on the screen width, not on the bar width, e.g. screen 240 and
                // gap 72 give 84 and 156
                int leftHalf = (galaxy.LoadProgress.screenWidth - leftX) / 2;
                int rightHalf = (galaxy.LoadProgress.screenWidth + leftX) / 2;
                
                galaxy.ImageKeyIndex.drawTiled(gfx, BodyParts.image(BodyParts.FRAME_LEFT), 0, top,
                		leftHalf, 0, 0);
                galaxy.ImageKeyIndex.drawTiled(gfx, BodyParts.image(BodyParts.FRAME_LEFT), rightHalf, top,
                		leftHalf, 0, 0);

                int frameEdgeWidth = BodyParts.item(BodyParts.FRAME_CENTER).getItemWidth();
                barY = rightHalf;
                lastCx = frameEdgeWidth;
                // centre pieces are drawn only when the gap fits both edge pieces; the fill
                // between them is leftX - 2 * frameEdgeWidth wide
                if (leftX >= frameEdgeWidth * 2) {
                    int insetLeft = (galaxy.LoadProgress.screenWidth - leftX) / 2;
                    BodyParts.item(BodyParts.FRAME_CENTER).drawIcon(gfx, insetLeft, top, 0);
                    bottomY = top;
                    galaxy.ImageKeyIndex.draw(gfx, BodyParts.image(BodyParts.FRAME_CENTER), barY, bottomY, 24);
                    int fillWidthCenter = leftX - frameEdgeWidth * 2;
                    galaxy.ImageKeyIndex.drawTiled(gfx, BodyParts.image(BodyParts.FRAME_FILL), insetLeft + lastCx,
                    			top, fillWidthCenter, 0, 0);
                }

                BodyParts.item(BodyParts.HEADER).drawIcon(gfx, 0, top, 0);
                leftX = 0 + width;
                bottomY = top;
                galaxy.ImageKeyIndex.draw(gfx, BodyParts.image(BodyParts.HEADER), leftX, bottomY, 24);
                
                
                int headerHeightQF = BodyParts.item(BodyParts.HEADER).getItemHeight();
                int footerFrameWidth = BodyParts.item(BodyParts.FOOTER).getItemWidth();
                
                galaxy.ImageKeyIndex.drawTiled(gfx, BodyParts.image(BodyParts.FOOTER_FILL), footerFrameWidth,
                		top + headerHeightQF, width - footerFrameWidth * 2, 0, 0);
                
                BodyParts.item(BodyParts.FOOTER).drawIcon(gfx, 0, top + headerHeightQF, 0);
                galaxy.ImageKeyIndex.draw(gfx, BodyParts.image(BodyParts.FOOTER), 0 + width,
                		top + headerHeightQF, 24);
            }

            iv currentButton;
            // pair mode paints only the buttons that have a label; multi-button mode paints 2 to 5
            // and returns
            if (!multiButton) {
                if (primaryText != null) {
                    buttons[0].paint(gfx);
                }

                if (secondaryText != null) {
                    buttons[1].paint(gfx);
                }
            } else {
                int btnIndex = 2;
                do {
                    if (btnIndex > 5) {
                        return;
                    }
                    currentButton = buttons[btnIndex];
                    btnIndex++;
                    iv button = currentButton;

                    button.paint(gfx);
                } while (true);
            }
        }
    }

    /**
     * returns 0 or 1 in pair mode, 2 to 5 in multi-button mode, -1 when hidden or missed.
     * contains() marks the hit button pressed; clear it with resetButton or resetButtons
     */
    public final int pressedButton(int x, int y) {
    	iu self = this;
        int mx = x;
        int my = y;
        if (!self.visible) {
            return -1;
        } else {
            if (!self.multiButton) {
                // button 0 is tested first, so it wins where both hit areas overlap
                if (self.primaryText != null && self.buttons[0].contains(mx, my)) {
                    return 0;
                } else if (self.secondaryText != null && self.buttons[1].contains(mx, my)) {
                    return 1;
                }
            } else {
                int j = 2;
                do {
                    if (j > 5) {
                        return -1;
                    }

                    int i = j;
                    j++;
                    if (self.buttons[i].contains(mx, my)) {
                        break;
                    }
                } while (true);
                // j was advanced past the hit, so j - 1 is the hit index
                return j - 1;
            }
        }
        return -1;
    }

    public final void resetButtons() {
    	iu self = this;
        if (self.buttons == null) {
            return;
        }
        self.buttons[0].release();
        self.buttons[1].release();
        self.buttons[2].release();
        self.buttons[3].release();
        self.buttons[4].release();
        self.buttons[5].release();
    }

    /**
     * index must be 0 to 5, otherwise the array access throws
     */
    public final void resetButton(int index) {
    	iu self = this;
        int buttonIndex = index;
        if (self.buttons == null) {
            return;
        }
        self.buttons[buttonIndex].release();
    }

    /**
     * consumed by the next compact or multi-button paint, which clears it
     */
    public final void setPrompt(String p) {
        prompt = p;
    }

    public final void setPromptWidth(int i) {
        promptWidth = i;
    }

    /**
     * blocks setTexts and setButtonType only; show, hide and painting still work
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

    public final int getTextWidth() {
        return textWidth;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("iu");
    }

    /**
     * only the constructor reads backgroundImage, so existing bars keep painting
     */
    public static void staticSuperCleaningRoutine() {
        backgroundImage = null;
    }
}
