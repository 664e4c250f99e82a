package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * A single item of a list: an optional icon followed by a line of text that
 * scrolls when it doesn't fit.
 **/
public final class SpeechBubble {

    // Default icons that are shown for bubbles.
    private static SceneView defaultIcon, alternateIcon;
    private int iconId;
    // Full text of the item.
    private String text;
    private int fontId;
    // Where the text starts relative to the item's left edge.
    private int textX;
    // The width limit for text. Only this width will be painted, the rest
    // is scrolled.
    private int maxTextWidth;
    // Full width available to the item.
    private int width;
    private int lineHeight;
    // Visual properties:
    private SceneView view;
    private int frameHeight;
    // Part of the text that is presented.
    private String visibleText;
    private int scrollOffset;
    private long lastScrollTime;
    private long scrollDelay = 250;
    // If the text is larger than visible area then scrolling is used.
    private boolean textOverflows;
    // Set to true when one of the default icons is used:
    private boolean loadedIcon;
    private String label;
    private int value;
    // A listener notified when item is selected:
    private galaxy.Listener listener;
    // An optional help message
    private String hint;
    private String rawText;
    private int bubbleWidth;
    // Width of the full text in pixels.
    private int textHeight;

    static {
        MultiME.classLoaded("jq");
    }

    public SpeechBubble(String text,
            String rawText,
            int pic,
            int iconId,
            int width,
            int fontId) {

        // Makes sure the shared default icons exist before setIcon may assign them.
        reset(false);

        this.rawText = rawText;
        this.iconId = iconId;
        this.width = width;
        this.fontId = fontId;

        // width must already be set, because both calls recompute maxTextWidth from it.
        setIcon(pic);
        setText(text);

        lineHeight = Text.getLineHeight(fontId);
        if (galaxy.Device.largeScreen) {
            // Large screens use 1.5 times the line height, for example 12 becomes 18.
            lineHeight = 3 * lineHeight / 2;
        }

        bubbleWidth = lineHeight + 2;
    }

    // Create the default icons if they are missing or if forced to:
    public static void reset(boolean postNull) {
        // postNull forces both shared icons to be rebuilt even if they already exist.
        if (defaultIcon == null || postNull) {
            defaultIcon
                    = new SceneView(Strings.loadImage(Strings.getDefaultIconId()),
                            1, 6);

            alternateIcon
                    = new SceneView(Strings.loadImage(Strings.getAlternateIconId()),
                            1, 6);
        }
    }

    public final void setText(String text) {
        // A null text keeps the previous text and layout.
        if (text == null) {
            return;
        }
        this.text = text;
        this.text.length();
        scrollOffset = 0;
        measureText();
        wrapText();
        textHeight = Text.stringWidth(this.text, fontId);
    }

    public final String getText() {
        return text;
    }

    private void measureText() {
        // 3 px margin, plus the icon width and another 3 px when there is a view. For example
        // width 100 with a 16 px icon gives textX 22 and maxTextWidth 78.
        textX = 3;
        if (view != null) {
            textX += frameHeight + 3;
        }
        maxTextWidth = width - textX;
    }

    /**
     * Assign an icon to the speech bubble item: one of the default icons,
     * a cached view or an image loaded by its ID.
     * */
    private void setIcon(int pic) {

        SceneView cached = null;

        if (pic == Strings.getDefaultIconId()) {
            view = defaultIcon;
            loadedIcon = true;

        } else if (pic == Strings.getAlternateIconId()) {
            view = alternateIcon;
            loadedIcon = true;

        } else if (pic > 0) {
            // A cached view is reused as it is. Otherwise a load is requested and a new view is
            // built for the image. An id of 0 or below that matches neither default leaves view as
            // it was.
            cached = Cache.findCached(pic);
            if (cached == null) {
                Images.requestLoad(1);
                view = new SceneView(Images.loadById(pic, true, true), 6);
            }
        }

        if (cached == null) {
            setView(view);

        } else {
            setView(cached);
        }
    }

    /**
     * Just remove the view from the item.
     **/
    public final void clearView() {
        view = null;
        updateView();
        measureText();
    }

    private void setView(SceneView view) {
        this.view = view;
        updateView();
        measureText();
    }

    /**
     * Use a single image as the view of the item.
     **/
    public final void setSprite(ImageHolder image) {
        view = new SceneView(image, 6);
        updateView();
        measureText();
    }

    public final ImageHolder getSprite() {
        return view.getFirstSprite();
    }

    /**
     * Call when the view is re-assigned in the bubble.
     **/
    private void updateView() {
        if (view != null) {

            // Grid views take a fixed 14 px slot; other views use their width.
            if (view.getType() == SceneView.GRID_BAND_TYPE) {
                frameHeight = 14;

            } else {
                frameHeight = view.getWidth();
                view.getHeight();
            }
        } else {
            frameHeight = 0;
        }
    }

    /**
     * Draw the speech bubble here.
     *
     * @param x Left edge of the item.
     * */
    public final void draw(Graphics pencil, int x, int y) {

        if (view != null) {
            view.update();

            // Slightly lower the icon to fit it in the line:
            int smallIconY = 1, shiftedX, shiftedY;
            // For example lineHeight 12 puts the icon at y+8.
            smallIconY += lineHeight / 2;
            smallIconY++;
            shiftedX = x + 3;
            shiftedY = y + smallIconY;
            view.drawFrame(pencil, shiftedX, shiftedY, 6);
        }

        if (visibleText != null) {
            final int textY;
            textY = y + lineHeight / 2 + 1 - 1;

            Text.drawString(pencil, visibleText,
                    x + textX, textY, 2, fontId);
        }
    }

    /**
     * Compose the visible part of the text starting at the scroll offset and
     * cut to the available width.
     **/
    private void wrapText() {
        if (text == null) {
            return;
        }

        int textLength = text.length();
        if (textLength == 0) {
            visibleText = "";
            return;
        }

        int textWidth = 0;
        int nonOverflowingTextPartLength = -1;

        // scrollOffset must not exceed the text length. tick only advances it while the text still
        // overflows.
        visibleText = text.substring(scrollOffset);
        textLength = visibleText.length();
        textOverflows = true;

        for (int i = 0; i < textLength; i++) {
            textWidth += Text.charWidth(visibleText.charAt(i), fontId);

            // The cut falls at the first character that would exceed the limit. For example with
            // 10 px chars and a 50 px limit, 5 chars are kept and textOverflows stays true.
            if (textWidth > maxTextWidth) {
                nonOverflowingTextPartLength = i;
                break;
            } else {
                // The rest of the text fits:
                if (i == textLength - 1) {
                    nonOverflowingTextPartLength = textLength;
                    textOverflows = false;
                }
            }
        }

        if (nonOverflowingTextPartLength != -1) {
            // Crop the visible text:
            visibleText = visibleText.substring(0, nonOverflowingTextPartLength);
        }
    }

    public final void scroll(boolean fromBeginning) {
        scrollOffset = 0;
        wrapText();
        if (fromBeginning) {
            // Setting the time 2000 ms ahead holds the first scroll step back by about two seconds
            // plus scrollDelay.
            lastScrollTime = System.currentTimeMillis() + 2000;
        }

        // Items using a default icon show the alternate icon after a restart from the beginning,
        // and the default icon otherwise.
        if (loadedIcon) { // One of the default icons is used
            if (fromBeginning) {
                setIcon(Strings.getAlternateIconId());
            } else {
                setIcon(Strings.getDefaultIconId());
            }
        }
    }

    /**
     * Called every frame to scroll the text.
     */
    public final void tick() {
        // While the text overflows, it shifts by one character every scrollDelay ms.
        if (System.currentTimeMillis() - lastScrollTime >= scrollDelay) {
            lastScrollTime = System.currentTimeMillis();
            if (textOverflows) {
                scrollOffset++;
                wrapText();
            } else if (scrollOffset > 0) {
                // Reached the end, return to the beginning after a pause:
                lastScrollTime = System.currentTimeMillis() + 2000;
                scrollOffset = 0;
            } else {
                // Text that fits is restarted on every interval, which swaps a default icon to the
                // alternate one.
                scroll(true);
            }
        }
    }

    public final int getWidth() {
        return bubbleWidth;
    }

    /**
     * Get the size of the displayed text including its start offset.
     */
    public final int getTextWidth() {
        // textX plus the pixel width of the full text.
        return textX + textHeight;
    }

    public final String getRawText() {
        return rawText;
    }

    public final int measureRawText() {
        return galaxy.Draw.stringLength(rawText);
    }

    public final int getHeight() {
        // Returns the icon id passed to the constructor.
        return iconId;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    /**
     * An optional help message for the item.
     **/
    public final void setHint(String hint) {
        this.hint = hint;
    }

    public final String getHint() {
        return hint;
    }

    public final void setListener(galaxy.Listener listener) {
        this.listener = listener;
    }

    public final galaxy.Listener getListener() {
        return listener;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("jq");
    }

    public static void staticSuperCleaningRoutine() {
        defaultIcon = null;
        alternateIcon = null;
    }
}
