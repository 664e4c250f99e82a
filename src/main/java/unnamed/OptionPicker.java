/*
 * Shows an Icon's items as a drop-down list that opens below or above the Icon, lets the user
 * scroll, move or tap a row, and writes the chosen index back to the Icon. open sizes and places
 * the popup and sets the state every other instance method reads, so it must run first.
 * scrollUp/scrollDown and moveUp/moveDown keep topIndex and selectedIndex inside one window of
 * visibleCount rows, which the ScrollBar mirrors. handleClick records a click state on the owning
 * Browser that confirm checks before select commits. The static helpers wrap content in body tags
 * and parse a small HTML subset into HtmlTag nodes, with text runs turned into "p" nodes by
 * parseText.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galaxy.Log;
import galaxy.LoadProgress;
import galaxy.ImageKeyIndex;
import multime.MultiME;

public class OptionPicker
{
    //#if multime
    static
    {
        // Reports the key "ik" to MultiME when the class is initialised; staticClinitSuperClone
        // sends the same report on demand.
        multime.MultiME.classLoaded("ik");
    }

    //#endif

    private int itemHeight;
    /**
     * Rows that fit in the popup; once open has run it never exceeds itemCount.
     */
    private int visibleCount;
    /**
     * First row drawn; clampTopIndex keeps it between 0 and itemCount - visibleCount.
     */
    private int topIndex;
    /**
     * Highlighted row; it reaches the source only through select.
     */
    private int selectedIndex;
    private int itemCount;

    private boolean open;

    /**
     * Browser whose clickState handleClick sets and confirm reads.
     */
    private Browser owner;
    /**
     * Popup rectangle in screen pixels, used for both drawing and hit tests.
     */
    private Rect area;
    private Icon source;
    private TextRenderer renderer;
    private ScrollBar scrollBar;

    public static void staticSuperCleaningRoutine()
    {

    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("ik");
    }

    public OptionPicker(Browser owner)
    {
        this.area = new Rect();
        this.owner = owner;
        this.scrollBar = new ScrollBar();
    }

    public OptionPicker()
    {
    }

    public final void open(Icon source, TextRenderer renderer)
    {
        // Low-end devices get a fixed 30-pixel row; others use the renderer's line height.
        if (LoadProgress.isLowEnd)
            itemHeight = 30;
        else
            itemHeight = renderer.getHeight();

        this.source = source;
        itemCount = this.source.getItems().length;
        this.renderer = renderer;

        // default position
        int y = source.bounds.getBottom();

        // Room below the icon, keeping a 20-pixel margin at the screen bottom; available starts as
        // the room above it.
        int desired = LoadProgress.screenHeight - 20 - source.bounds.getBottom();
        int actual = itemHeight * itemCount;
        int available = source.bounds.getTop();
        boolean downward;
        // Opens upward only when the list doesn't fit below and there is less room below than
        // above. Example: screen 320, icon top 230 and bottom 250, 10 rows of 20: below is 50,
        // needed 200, above 230, so it opens upward.
        if (desired < actual && desired < available)
        {
            downward = false;
            Log.sout("expand up");
        }
        else
        {
            available = desired;
            downward = true;
            Log.sout("expand down");
        }
        // we only have limited space
        // calculate the largest amount of items we can show
        visibleCount = available / itemHeight;
        visibleCount = Math.min(visibleCount, itemCount);
        int height = visibleCount * itemHeight;

        if (!downward)
        {
            // An upward list ends at the icon's top edge: 230 - 200 puts the popup at y 30.
            y = source.bounds.getTop() - height;
        }

        area.setPosition(source.bounds.getLeft(), y);
        area.setSize(source.bounds.getWidth() - 4, height);
        selectedIndex = source.getSelectedIndex();
        // Starting the window at the selection shows it first; clampTopIndex then pulls the window
        // back if it would run past the last item.
        topIndex = selectedIndex;
        open = true;
        int x = area.getRight() - ScrollBar.getWidth();
        // The scroll bar sits inside the popup's right edge, inset one pixel at top and bottom.
        scrollBar.setGeometry(x, area.getTop() + 1, height - 2);
        scrollBar.setRange(visibleCount, itemCount);
        clampTopIndex();
    }

    public final boolean containsPoint(int x, int y)
    {
        return area.containsPoint(x, y);
    }

    public final void close()
    {
        source = null;
        open = false;
    }

    public final boolean isOpen()
    {
        return open;
    }

    public final void handleClick(int x, int y)
    {
        // -1 marks a click outside the popup, which makes confirm do nothing.
        owner.clickState = -1;
        if (!area.containsPoint(x, y))
            return;
        int itemY = y - area.getTop();
        // Row under the point is topIndex plus the pixel offset divided by row height, capped at
        // the last item; with rows of 20 and topIndex 3, y 45 below the top picks item 5.
        int newIndex = Math.min(topIndex + (itemY / itemHeight), itemCount - 1);
        int oldSelection = selectedIndex;
        selectedIndex = newIndex;
        // 0 means a different row was chosen, 1 that the selected row was tapped again.
        owner.clickState = 0;
        if (selectedIndex == oldSelection)
            owner.clickState = 1;

    }

    public final boolean isInside(int x, int y)
    {
        return area.containsPoint(x, y);
    }

    public final void confirm()
    {
        // Only a click that landed inside the popup, state 0 or 1, commits the selection.
        if (owner.clickState < 0)
            return;
        select();
    }

    public final void select()
    {
        source.setSelected(selectedIndex);
        // Closing clears source, so a new open must come before the next select.
        close();
    }

    public final void scrollUp()
    {
        topIndex--;
        clampTopIndex();
    }

    public final void scrollDown()
    {
        topIndex++;
        clampTopIndex();
    }

    public final void moveUp()
    {
        selectedIndex--;
        keepSelectionVisible();
    }

    public final void moveDown()
    {
        selectedIndex++;
        keepSelectionVisible();
    }

    private void keepSelectionVisible()
    {
        // The selection is clamped to the item range first, then the window scrolls just far
        // enough to include it.
        if (selectedIndex < 0)
            selectedIndex = 0;
        else if (selectedIndex >= itemCount)
            selectedIndex = itemCount - 1;

        if (selectedIndex < topIndex)
        {
            topIndex = selectedIndex;
        }
        else if (selectedIndex >= topIndex + visibleCount)
        {
            // Moving past the bottom puts the selection on the last visible row: with 4 visible
            // rows and topIndex 0, selection 4 gives topIndex 1.
            topIndex = selectedIndex - visibleCount + 1;
        }
        scrollBar.setPosition(topIndex);
    }

    private void clampTopIndex()
    {
        // Clamps the window and then drags the selection into it, the reverse of
        // keepSelectionVisible. Example: 10 items, 4 visible, topIndex 8 becomes 6, showing rows 6
        // to 9, and a selection of 2 moves to 6.
        if (topIndex < 0)
            topIndex = 0;
        else if (topIndex + visibleCount >= itemCount)
            topIndex = itemCount - visibleCount;

        if (selectedIndex < topIndex)
        {
            selectedIndex = topIndex;
        }
        else if (selectedIndex >= topIndex + visibleCount)
        {
            selectedIndex = topIndex + visibleCount - 1;
        }
        scrollBar.setPosition(topIndex);
    }

    public final void paint(Graphics g)
    {
        if (!open)
            return;

        // Drawing stops at topIndex + visibleCount, which clampTopIndex keeps within the item
        // array.
        int max = topIndex + visibleCount;
        int y = area.getTop();
        int x = area.getLeft();
        // Highlight bars stop at the scroll bar's left edge.
        int width = area.getWidth() - ScrollBar.getWidth();
        area.fill(g, 0xA0A0A0);
        // The rectangle is narrowed by 7 pixels only to clip row text short of the scroll bar; it
        // is widened back afterwards because the same rectangle serves hit tests and later paints.
        area.setWidth(area.getWidth() - 7);
        area.applyClip(g);
        String[] items = source.getItems();
        // Rows start one pixel above the popup's top edge.
        y--;
        int textX = x + 2;
        for (int i = topIndex; i < max; i++)
        {
            if (i == selectedIndex)
            {
                g.setColor(Colors2.SELECTED);
                g.fillRect(x, y, width, itemHeight);
            }
            renderer.draw(g, items[i], textX, y, 0);
            y += itemHeight;
        }
        ImageKeyIndex.resetClip(g);
        area.setWidth(area.getWidth() + 7);
        // The scroll bar is drawn after the clip is reset, so the text clip doesn't cut it off.
        scrollBar.paint(g);
    }

    public final int getItemHeight()
    {
        return itemHeight;
    }


    public static String wrapBody(String content)
    {
        // Drops anything before the first "<body", prepends an opening tag when none exists, and
        // appends a closing tag when "</body" is missing; a "<body" at index 0 is left alone. On
        // an exception the content is returned as changed so far.
        try
        {
            // make sure the content is wrapped in <body>...</body> tags
            int start = content.indexOf("<body");
            if (start > 0)
            {
                content = content.substring(start);
            }
            else if (start < 0)
            {
                content = "<body>" + content;
            }
            int end = content.indexOf("</body");
            if (end < 0)
            {
                content = content + "</body>";
            }

            System.gc();
        }
        catch (Exception e)
        {

        }

        return content;
    }


    public static HtmlTag[] parseHtml(String content)
    {
        // Builds HtmlTag nodes in document order: text between tags becomes "p" nodes, known tags
        // become elements with attributes, block tags get parsed children and other tags keep
        // their inner text. Any exception stops the parse and keeps the nodes built so far.
        Vector results = new Vector();
        String tag = "";
        boolean done = false;
        int textStart = 0;
        int start = 0;
        int openTag = 0;
        int whitespace = 0;
        int end = content.length();
        try
        {
            while (!done)
            {
                openTag = content.indexOf('<', start);
                // The tag name runs from after '<' to the first space or the closing '>',
                // whichever comes first.
                whitespace = content.indexOf(' ', openTag);
                int closeTag = content.indexOf('>', openTag);
                if (closeTag < 0)
                    closeTag = end;

                if (whitespace > closeTag || whitespace < 0)
                    whitespace = closeTag;

                if (openTag >= start)
                {
                    // A '<' followed directly by a space or '>' has no name and is skipped.
                    if (whitespace < openTag + 2)
                    {
                        start = whitespace + 1;
                        continue;
                    }
                    tag = content.substring(openTag + 1, whitespace);
                    // Unknown tags are passed over without moving textStart, so their markup stays
                    // in the next text run.
                    if (!HtmlTag.isKnownTag(tag))
                    {
                        start = whitespace + 1;
                        continue;
                    }
                }
                if (openTag > textStart)
                {
                    String text = content.substring(textStart, openTag);
                    parseText(text, results, false);
                }
                else if (openTag < 0)
                {
                    // With no '<' left, the rest becomes a final text node and parsing ends.
                    String text = content.substring(textStart);
                    parseText(text, results, false);
                    return toNodeArray(results);
                }


                // Matches "br", "br/" and any three-letter name starting with "br".
                if ((tag.length() == 2 || tag.length() == 3) && tag.startsWith("br"))
                {
                    int tagEnd = closeTag;
                    int ltTag = content.indexOf("<", openTag + 3);
                    // Another '<' before this tag's '>' means the br is not well formed; scanning
                    // resumes at that '<' and the "<br" text is kept as text.
                    if (ltTag > 0 && ltTag < tagEnd)
                    {
                        start = ltTag;
                        textStart = openTag;
                    }
                    else
                    {
                        HtmlTag node = new HtmlTag("br");

                        results.addElement(node);
                        textStart = start = tagEnd + 1;
                    }
                    if (start >= end)
                    {
                        done = true;
                    }
                    continue;
                }



                // create a new element
                HtmlTag element = new HtmlTag(tag);
                results.addElement(element);

                // get all the attributes of the tag
                start = whitespace;
                LoadProgress.tick();
                int tagEnd = content.indexOf('>', start);
                int eq = content.indexOf('=', start);
                int slash = content.indexOf("/>", start);

                // Attributes are read while an '=' comes before both the tag's '>' and any "/>";
                // once the next '=' lies beyond them, or none is left, the loop stops.
                while (tagEnd >= eq && (slash < 0 || slash >= eq) && eq >= 0)
                {
                    
                    eq = content.indexOf('=', start);

                    // The name is the trimmed text from the previous value's end to '=', and the
                    // value lies between the next two unescaped double quotes, with \" and \\
                    // unescaped.
                    String attr = content.substring(start, eq).trim();
                    int startQuote = findUnescapedQuote(content, '"', '\\', eq);
                    int endQuote = findUnescapedQuote(content, '"', '\\', startQuote + 1);

                    String value = content.substring(startQuote + 1, endQuote);
                    value = ImageKeyIndex.replace(value, "\\\"", "\"");
                    value = ImageKeyIndex.replace(value, "\\\\", "\\");

                    element.setAttribute(attr, value);
                    start = endQuote + 1;

                    LoadProgress.tick();
                    tagEnd = content.indexOf('>', start);
                    eq = content.indexOf('=', start);
                    slash = content.indexOf("/>", start);
                }
                // A "/>" before the '>' ends a self-closing element with no content.
                if (slash >= 0 && slash < tagEnd)
                {
                    tagEnd = slash + 2;
                }
                else
                {
                    String closingTag = "</" + tag;
                    int closeAt = content.indexOf(closingTag, tagEnd);
                    if (closeAt > 0)
                    {
                        if (HtmlTag.isBlockTag(tag))
                        {
                            // Block elements get their inner markup parsed recursively as
                            // children.
                            HtmlTag[] children = parseHtml(content.substring(tagEnd + 1, closeAt));
                            element.setChildren(children);
                            if (tag.equals("table"))
                            {
                                for (int i = 0; i < children.length; i++)
                                {
                                    // Inside a table, children other than table, tr or td are only
                                    // logged, never removed.
                                    if (!children[i].name.equals("table") &&
                                            !children[i].name.equals("tr") &&
                                            !children[i].name.equals("td"))
                                    {
                                        Log.sout("in table = " + children[i].name);
                                    }
                                }
                            }
                        }
                        else
                        {
                            String value = content.substring(tagEnd + 1, closeAt);
                            element.setText(value);
                        }
                        // Skips "</name" plus one more character for the '>': for "</b>" at index
                        // 40 this gives 44.
                        tagEnd = closeAt + closingTag.length() + 1;
                    }
                    else
                    {
                        // An element with no closing tag ends after its own '>'.
                        tagEnd++;
                    }
                }
                if (tagEnd >= end)
                {
                    done = true;
                    continue;
                }
                // Text after the element is read from where the element ended.
                textStart = tagEnd;
                start = tagEnd;
            }
        }
        catch (Exception e)
        {
        }
        // Input that produced no nodes returns null rather than an empty array.
        if (results.isEmpty())
            return null;

        return toNodeArray(results);
    }

    private static HtmlTag[] toNodeArray(Vector results)
    {
        HtmlTag[] nodes = new HtmlTag[results.size()];
        results.copyInto(nodes);
        return nodes;
    }

    private static int findUnescapedQuote(String content, char quote, char escape, int start)
    {
        // A quote counts as escaped when an odd number of backslashes precede it: in \" it is
        // escaped, in \\" the backslashes pair up and the quote ends the value. Returns -1 when no
        // quote follows.
        int quoteAt = content.indexOf('"', start);
        while (quoteAt > 0)
        {
            // a quote preceded by an odd number of backslashes is escaped
            int backSlashCount = 0;
            int index = quoteAt - 1;
            while (index >= 0 && content.charAt(index) == '\\')
            {
                index--;
                backSlashCount++;
            }
            if (backSlashCount % 2 != 0)
                quoteAt = content.indexOf('"', quoteAt + 1);
            else
                break;
        }
        return quoteAt;
    }

    public static void parseText(String value, Vector results, boolean paragraphs)
    {
        // Whitespace-only text, and any text when paragraphs is false as parseHtml passes it,
        // becomes one "p" node unchanged.
        if (value.trim().length() == 0 || !paragraphs)
        {
            HtmlTag element = new HtmlTag("p");
            element.setText(value);
            results.addElement(element);
            return;
        }
        String v = value;
        while (v != null)
        {
            // As used here, findImage returns the matched text, its offset in v and the image
            // source, or null when v holds no image.
            String[] images = ImageTagParser.findImage(v);
            if (images == null)
            {
                HtmlTag element = new HtmlTag("p");
                element.setText(v);
                results.addElement(element);
                return;
            }
            String url = images[0];
            int at = Integer.parseInt(images[1]);

            // Text before the image becomes its own paragraph, skipped when the image starts at
            // offset 0.
            if (at != 0)
            {
                String text = v.substring(0, at);
                HtmlTag element = new HtmlTag("p");
                element.setText(text);
                results.addElement(element);
            }
            // Each image becomes an "a" node flagged image=1, with width and height both set to
            // ImageTagParser.getImageSize.
            HtmlTag image = new HtmlTag("a");
            image.setAttribute("image", "1");
            image.setAttribute("src", images[2]);
            image.setAttribute("w", "" + ImageTagParser.getImageSize());
            image.setAttribute("h", "" + ImageTagParser.getImageSize());


            results.addElement(image);
            // Scanning resumes after the matched text; if the match reaches the end of v, nothing
            // is left to scan.
            at += url.length();
            if (at < v.length())
            {
                v = v.substring(at);
            }
            else
            {
                v = null;
            }
        }
    }
}
