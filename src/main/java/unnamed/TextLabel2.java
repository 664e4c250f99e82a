/*
 * Single-line text field control with an optional label drawn above it. The label sits at (x, y),
 * and the field box, the content rectangle, lies below it by gap when the label is not empty.
 * layout gives the box the requested width and the theme's line height, then wrapText trims the
 * shown text, from startIndex, to what fits inside the width minus 15 pixels. setText wraps
 * against the current width, so text set before layout is wrapped again when layout runs. paint
 * draws the label, the themed left and right edges, a tiled center and the visible text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.Renderer;
import multime.MultiME;

public final class TextLabel2 extends Control
{

    private String      label;
    private String      text;
    private String      visibleText;
    private int gap;
    private Rect2 content;

    static
    {
        MultiME.classLoaded("hs");
    }

    public TextLabel2(Parent parent)
    {
        super(parent);
        content = new Rect2();
        label = "";
        text = "";
        visibleText = "";
        // One pixel more than a font-3 line, so the label clears the field box.
        gap = 1 + TextUtil.lineHeight(3);
    }

    public final void setLabel(String label)
    {
        this.label = label;
    }

    public final void setText(String text)
    {
        this.text = text;
        visibleText = text;
        maxLength = this.text.length() - 5;
        wrapText();
    }

    // Cuts the visible part of the text to what fits into the field width
    public final void wrapText()
    {
        if (text == null)
        {
            return;
        }
        if (text.length() == 0)
        {
            return;
        }

        // Example: width 100 gives maxWidth 85, and with 10-pixel characters the ninth pushes
        // currWidth to 90, so endOffset is 8 and 8 characters show. If every character fits,
        // endOffset becomes textLen and the whole tail stays. startIndex must not exceed the text
        // length, or substring throws.
        int currWidth = 0;
        visibleText = text.substring(startIndex);
        int textLen = visibleText.length();
        int endOffset = -1;
        int maxWidth = width - 15;
        for (int i = 0; i < textLen; i++)
        {
            currWidth += TextUtil.charWidth(visibleText.charAt(i), 3);
            if (currWidth > maxWidth)
            {
                endOffset = i;
                break;
            }
            if (i == textLen - 1)
            {
                endOffset = textLen;
            }
        }

        if (endOffset != -1)
        {
            visibleText = visibleText.substring(0, endOffset);
        }
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
        // With a label, the box starts gap pixels below the label's top.
        int yOffset = this.y;
        if (label.length() > 0)
        {
            yOffset += gap;
        }
        content.setPosition(this.x, yOffset);
    }

    /**
     * Only vertical movement applies: the content box is shifted by dy alone.
     */
    public final void translate(int dx, int dy)
    {
        x = x;
        y += dy;
        content.shiftBy(0, dy);
    }

    /**
     * Height is one theme line, plus gap when a label is present; fullHeight mirrors it.
     */
    public final void layout(int maxW)
    {
        int lineHeight = Theme.getPart(Theme.CENTER).getLineHeight();
        content.setSize(maxW, lineHeight);
        width = content.getWidth();
        if (label.length() == 0)
        {
            height = content.getHeight();
        } else
        {
            height = content.getHeight() + gap;
        }
        fullHeight = height;
        wrapText();
    }

    public final int paint(Graphics g, boolean foc)
    {
        int textY = y;
        int textX = x;
        TextUtil.drawText(g, label, textX, textY, 0, 2);
        int textY2;
        // Edges and the tiled center are drawn 3 pixels below the box top, while the text is drawn
        // at the box top.
        textY2 = content.getTop() + 3;
        Theme.getPart(Theme.EDGE_LEFT).paint(g, content.getLeft(), textY2, 0);
        Theme.getPart(Theme.EDGE_RIGHT).paint(g, content.getRight(), textY2, Graphics.TOP | Graphics.RIGHT);
        int border = Theme.getPart(Theme.EDGE_LEFT).getBorderWidth();
        // The center tile spans the box width minus both edge borders; for example, a 120-pixel
        // box with 6-pixel borders tiles 108 pixels.
        int centerWidth = content.getWidth() - border * 2;
        Renderer.drawTiled(g, Theme.getPartImage(Theme.CENTER), content.getLeft() + border, textY2, centerWidth, 0, 0);
        TextUtil.drawText(g, visibleText, border + 15, content.getTop(), 0, 3);
        // Always reports 0.
        return 0;
    }

    public final boolean contains(int offsetX, int offsetY)
    {
        return content.contains(offsetX, offsetY);
    }

    /**
     * Resets the box to the whole control, label area included, replacing the offset that
     * setPosition applied.
     */
    public final void updateBounds()
    {
        content.setBounds(x, y, width, height);
    }

    public final Rect2 getContent()
    {
        return content;
    }


    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("hs");
    }

    /**
     * No static state to clear.
     */
    public static void staticSuperCleaningRoutine()
    {
    }
}
