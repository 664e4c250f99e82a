/*
 * Turns an HTML-like markup string into a tree of Box objects under rootBlock, lays that tree out
 * inside a viewport, and then handles scrolling, focus and lazy image loading for it. loadPage
 * drives the build: OptionPicker.parseHtml produces nodes, and parseChildren hands each node to
 * parseTag, which uses parseParagraph, parseImage, parseTable and parseSelect for the tags that
 * need them. After layout, layoutScrollBars derives the scroll ranges, and the focusable boxes are
 * collected into elements. Scrolling physically moves rootBlock, so box bounds are in screen
 * coordinates and can be compared with viewport directly. setFocus, moveFocus, focusAbove and
 * focusBelow keep currentElement, currentIndex and focusedElement in step. Most methods that touch
 * rootBlock or elements expect loadPage to have run first.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galaxy.Log;
import galaxy.Scheduler;
import galaxy.Strings;
import multime.MultiME;

public final class HtmlPage
{

    /**
     * Root of the laid-out page. It is null until loadPage runs, and scrollBy and moveViewport
     * shift it in place instead of offsetting the paint.
     */
    private Box rootBlock;
    private Context context;
    /**
     * Reused rectangle: handleClick moves it to the tapped point for hit testing, and dragTo moves
     * it by drag deltas.
     */
    private Rect2 pointer;
    /**
     * The same object as currentElement, typed as Labeled. setFocus assigns both together.
     */
    private Labeled focusedElement;
    /**
     * Total scroll offset so far. scrollBy keeps it between 0 and scrollRangeX (scrollY likewise
     * with scrollRangeY).
     */
    private int scrollX;
    private int scrollY;
    /**
     * Largest allowed scroll: content size minus viewport size, clamped at 0. layoutScrollBars
     * recomputes it whenever rootBlock exists.
     */
    private int scrollRangeX;
    private int scrollRangeY;
    private ScrollBar verticalScroll;
    private ScrollBar horizontalScroll;
    /**
     * Focusable boxes in the order rootBlock.collect returned them, after loadPage filtered them.
     * It is null before the first loadPage.
     */
    protected Vector elements;
    private Box currentElement;
    /**
     * Position of currentElement in elements. It comes from indexOf, so it is -1 when the focused
     * box is not in the list.
     */
    private int currentIndex;
    /**
     * hlink nodes, kept unique by their name attribute, where the first one wins.
     * substituteVariables reads them.
     */
    private Vector links;
    /**
     * URLs that pollImages checks. An entry starting with "+" passes true to CachedImage.load
     * after the sign is removed.
     */
    protected Vector imageUrls;
    /**
     * Painted under the content by drawContent. It matches the viewport, except that it is 8
     * pixels shorter when the page scrolls horizontally.
     */
    private Rect2 statusBar;
    protected Rect2 viewport;
    /**
     * Horizontal scroll bar thickness, capped at 10. It is static, so every new page overwrites it
     * and staticSuperCleaningRoutine resets it.
     */
    private static int barHeight;
    private boolean hasButton;
    protected boolean hasFocusable;
    /**
     * Static counter that gives each a or img tag a group id. Only staticSuperCleaningRoutine
     * resets it, so ids keep growing across pages until then.
     */
    private static int elementCounter;
    /**
     * Refresher made by the last refresh tag parsed. startRefresh and stopRefresh do nothing while
     * it is null.
     */
    private Refresher refresher;
    /**
     * Together with imageCheckInterval (1000 ms), this makes pollImages scan at most once per
     * interval.
     */
    private long lastImageCheck;
    private long imageCheckInterval;
    private String url;
    /**
     * Last clickable Link that handleClick hit. It is static and shared by all pages, and
     * clearActiveLink and staticSuperCleaningRoutine reset it.
     */
    private static Link activeLink;

    /**
     * Registers the class with MultiME.classLoaded when the class is initialized.
     * staticClinitSuperClone repeats the same call.
     */
    static 
    {
        MultiME.classLoaded("hj");
    }

    /**
     * The viewport must be laid out before the scroll bars, because layoutScrollBars reads the
     * viewport's edges. rootBlock is still null here, so only the bar bounds get set and the
     * scroll ranges stay 0.
     */
    public HtmlPage(Context context1)
    {
        links = new Vector();
        imageUrls = new Vector();
        statusBar = new Rect2();
        viewport = new Rect2();
        imageCheckInterval = 1000L;
        context = context1;
        verticalScroll = new ScrollBar();
        horizontalScroll = new ScrollBar(1);
        barHeight = ScrollBar.getBarHeight();
        if(barHeight > 10)
            barHeight = 10;
        layoutViewport(true);
        layoutScrollBars(true);
        pointer = new Rect2();
    }

    /**
     * Places the viewport from the context's geometry. The height always subtracts verticalInset,
     * but the top moves down by it only when flag is true. Example: y=0, height=320,
     * verticalInset=20 with flag true gives top 20 and height 300. With flag false the top is 0
     * and the height is still 300.
     */
    private void layoutViewport(boolean flag)
    {
        int i = context.height - Context.verticalInset;
        int j = context.x + Context.sideInset;
        int k = context.y;
        if(flag)
            k += Context.verticalInset;
        int l = context.getWidth();
        viewport.setBounds(j, k, l, i);
        int i1 = 0;
        // Keeps an 8-pixel band at the bottom for the horizontal bar when the content is wider
        // than the viewport. layoutScrollBars reserves the same band.
        if(scrollRangeX > 0)
            i1 = 8;
        statusBar.setBounds(viewport.getLeft(), viewport.getTop(), viewport.getWidth(), viewport.getHeight() - i1);
    }

    /**
     * Builds the page in a fixed order: parse, build the boxes, lay out at the viewport's
     * top-left, compute the scroll ranges from the laid-out size, then collect the focusable
     * elements. Layout has to come first, because both the ranges and the focus filter read box
     * bounds.
     */
    public final boolean loadPage(String html, String pageUrl)
    {
        // Only the first node returned by the parser is used, and its children become rootBlock's
        // children.
        HtmlNode bodyNode = OptionPicker.parseHtml(html)[0];
        System.gc();
        url = pageUrl;
        rootBlock = new Box(context);
        rootBlock.setMarginTop(0);
        int rootWidth = context.getWidth();
        rootBlock.setWidth(rootWidth);
        parseChildren(bodyNode.getChildren(), rootBlock);
        new Rect2(rootBlock.bounds.getLeft(), rootBlock.bounds.getTop(), rootBlock.bounds.getWidth(), rootBlock.bounds.getHeight());
        rootBlock.layout(viewport.getLeft(), viewport.getTop(), 0);
        layoutScrollBars(true);
        scrollBy(0, 0);
        int hBarBand = 0;
        if(scrollRangeX > 0)
            hBarBand = 8;
        statusBar.setBounds(viewport.getLeft(), viewport.getTop(), viewport.getWidth(), viewport.getHeight() - hBarBand);
        Vector vector = new Vector();
        rootBlock.collect(vector);
        // keep only elements that can take the focus
        int drop;
        // Removing an item and then decrementing k keeps the next item from being skipped.
        // Example: [A (not Labeled), B]. At k=0, A is removed and k becomes -1, so the next pass
        // tests B at index 0.
        for(int k = 0; k < vector.size(); k++)
        {
            drop = 0;
            Box box;
            if(!((box = (Box)vector.elementAt(k)) instanceof Labeled) || Link.isDisabled(box))
                drop = 1;
            if(box instanceof Table && !((Table)box).hasContent())
                drop = 1;
            if(box instanceof ScrollBox && !((ScrollBox)box).hasContent())
                drop = 1;
            if ((drop == 1))
            {
                vector.removeElementAt(k);
                k--;
            }
        }

        // The first focusable element gets focus with flag false, so setFocus does not scroll and
        // the page stays at the top.
        elements = vector;
        if(!elements.isEmpty())
        {
            hasFocusable = true;
            setFocus((Box)elements.firstElement(), false);
        }
        System.gc();
        return false;
    }

    public final String getUrl()
    {
        return url;
    }

    /**
     * Depth-first search for the first Link whose label contains src. A child that is itself a
     * Link is only tested, never searched inside. The recursion returns only a matching Link or
     * null, so the label check after it always passes for a found link.
     */
    private Link findLink(Box box, String src)
    {
        Link link;
        String label;
        if(box != null && box.childCount != 0)
        {
            for(int i = 0; i < box.childCount; i++)
            {
                if(Link.isLink(box.children[i]))
                    link = (Link)box.children[i];
                else
                if((link = findLink(box.children[i], src)) == null)
                    continue;
                if((label = link.getLabel()) != null && label.indexOf(src) >= 0)
                    return link;
            }

            return null;
        }
        return null;
    }

    public final void relayout()
    {
        layoutScrollBars(true);
    }

    /**
     * Places both scroll bars at the viewport's edges. Once content exists, it also derives
     * scrollRangeX, scrollRangeY and the bar ranges. withInset adds verticalInset to the content
     * height. loadPage and relayout pass true, and moveViewport passes false.
     */
    private void layoutScrollBars(boolean withInset)
    {
        int softKeyInset = 0;
        // Without soft keys, the vertical bar gives up two thirds of the soft-key area's height at
        // its top. Example: a 30-pixel area shortens the bar by 20.
        if(!context.hasSoftKeys)
            softKeyInset = (context.softKeyArea.getHeight() * 2) / 3;
        int barX = viewport.getRight();
        verticalScroll.setBounds(barX, viewport.getTop() + 2 + softKeyInset, viewport.getHeight() - 4 - softKeyInset);
        int barY = viewport.getBottom() - barHeight;
        horizontalScroll.setBounds(viewport.getLeft(), barY, viewport.getWidth());
        if(rootBlock != null)
        {
            int contentHeight = rootBlock.bounds.getHeight();
            if(withInset)
                contentHeight += Context.verticalInset;
            int contentWidth = rootBlock.bounds.getWidth();
            // Example: content 260x500, viewport 240x300, inset 20. scrollRangeX = 20, so the
            // 8-pixel band applies and scrollRangeY = 520 - 292 = 228. With content width 240,
            // scrollRangeX = 0 and scrollRangeY = 220.
            scrollRangeX = contentWidth - viewport.getWidth();
            if(scrollRangeX < 0)
                scrollRangeX = 0;
            int hBarBand = 0;
            if(scrollRangeX > 0)
                hBarBand = 8;
            scrollRangeY = contentHeight - (viewport.getHeight() - hBarBand);
            if(scrollRangeY < 0)
                scrollRangeY = 0;
            verticalScroll.setRange(viewport.getHeight(), contentHeight);
            horizontalScroll.setRange(viewport.getWidth(), contentWidth);
        }
    }

    public static void clearActiveLink()
    {
        if(activeLink != null)
            activeLink = null;
    }

    /**
     * Hit-tests the point against rootBlock and records the outcome in context.focusState: 1 when
     * the hit is the box that already has focus, -1 when the hit cannot take focus, and 0 after a
     * successful refocus. pressFocused reads this state. A clickable Link becomes activeLink even
     * when it cannot take focus.
     */
    protected final boolean handleClick(int x, int y)
    {
        clearActiveLink();
        pointer.moveTo(x, y);
        context.focusState = 0;
        Box hit;
        if(Link.isClickable(hit = rootBlock.findAt(pointer)))
            activeLink = (Link)hit;
        if(focusedElement != null && hit == focusedElement)
        {
            context.focusState = 1;
            return true;
        }
        boolean focused = true;
        // A box that can take focus is rejected when it lies outside the viewport or is not a
        // usable Labeled element.
        if(hit == null || !hit.bounds.intersects(viewport))
            focused = false;
        if(!(hit instanceof Labeled) || Link.isDisabled(hit))
            focused = false;
        if (focused)
            setFocus(hit, true);
        else
            context.focusState = -1;
        return focused;
    }

    /**
     * Refreshes the focused element only when it is on screen. For a pointer press it also
     * requires that the last click did not miss (focusState not negative). It relies on setFocus
     * keeping focusedElement and currentElement the same object.
     */
    protected final boolean pressFocused(boolean byPointer)
    {
        if(currentElement != null && currentElement.bounds.intersects(viewport))
        {
            boolean allowed = true;
            if(byPointer && context.focusState < 0)
                allowed = false;
            if(allowed)
            {
                focusedElement.refresh();
                return true;
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
    }

    /**
     * statusBar is painted before the content so that it lies beneath it. The pushClip and popClip
     * calls must stay paired around the root paint.
     */
    protected final void drawContent(Graphics g)
    {
        statusBar.paint(g);
        Strings.pushClip(g);
        if(rootBlock != null)
            rootBlock.paint(g);
        Strings.popClip(g);
    }

    public final void paintScrollBars(Graphics g)
    {
        verticalScroll.paint(g);
        horizontalScroll.paint(g);
    }

    /**
     * Parses each node and adds the boxes that parseTag returns. Tags that add their own boxes (p,
     * a, img, rait) return null, so nothing is added twice. Scheduler.tick is called once per
     * node.
     */
    private void parseChildren(HtmlNode nodes[], Box parent)
    {
        for(int i = 0; i < nodes.length; i++)
        {
            Box child;
            Scheduler.tick();
            // an empty paragraph directly followed by a line break is skipped
            if(nodes[i].tag.equals("p") && nodes[i].getText() != null && nodes[i].getText().trim().length() == 0 && i + 1 < nodes.length && nodes[i + 1].tag.equals("br"))
                continue;
            if((child = parseTag(nodes[i], parent)) != null)
                parent.addChild(child);
        }

        System.gc();
    }

    /**
     * Maps one node to a box by tag name. Unknown tags return null and are dropped together with
     * their children, because only p, table, scrollbox and a few others look at child nodes.
     */
    private Box parseTag(HtmlNode htmlnode, Box parent)
    {
        Box b = null;
        if(htmlnode.tag.equals("p"))
            b = parseParagraph(htmlnode, parent);
        else
        if(htmlnode.tag.equals("br"))
        {
            b = Widget2.getInstance(context);
        } else
        {
            Box node;
            if(!htmlnode.tag.equals("a") && !htmlnode.tag.equals("img"))
            {
                if(htmlnode.tag.equals("space"))
                {
                    // For a space tag, w and h are read separately. The percent flag passed on
                    // comes from h when h is present, and from w only when h is absent. Example:
                    // w="50%" with h="10" passes percent false.
                    String size = htmlnode.getAttribute("w");
                    int w = 0;
                    int h = 0;
                    boolean percent = false;
                    if(size != null)
                    {
                        if(percent = size.endsWith("%"))
                        {
                            size = size.substring(0, size.length() - 1);
                        }
                        w = Strings.toPixels(size);
                    }
                    if((size = htmlnode.getAttribute("h")) != null)
                    {
                        if(percent = size.endsWith("%"))
                        {
                            size = size.substring(0, size.length() - 1);
                        }
                        h = Strings.toPixels(size);
                    }
                    b = new Widget2(context, w, h, percent);
                } else
                if(htmlnode.tag.equals("hlink"))
                    addLink(htmlnode);
                else
                if(htmlnode.tag.equals("input"))
                {
                    boolean smiles = false;
                    String value;
                    // The flag passed to InputField is true only when the smiles attribute is
                    // exactly "0".
                    if((value = htmlnode.getAttribute("smiles")) != null && value.equals("0"))
                        smiles = true;
                    b = new InputField(htmlnode.getAttribute("name"), htmlnode.getAttribute("value"), htmlnode.getAttribute("phone"), smiles, context);
                    if((value = htmlnode.getAttribute("size")) != null)
                    {
                        // A size value that is not a number throws NumberFormatException, which is
                        // not caught anywhere in this class.
                        int maxLength = Integer.parseInt(value);
                        ((InputField)b).setSize(maxLength);
                    }
                    int parentWidth = parent.getWidth();
                    value = htmlnode.getAttribute("w");
                    if(value != null && value.endsWith("%"))
                    {
                        int percent = Integer.parseInt(value.substring(0, value.length() - 1));
                        b.setWidthPercent(percent);
                    } else
                    {
                        int width;
                        // A width equal to the parent's width loses 3 pixels. Example: parent 240
                        // and w missing or "240" gives 237, while "50%" takes the setWidthPercent
                        // branch instead.
                        if((width = parseWidth(value, parentWidth)) == parentWidth)
                            width -= 3;
                        b.setWidth(width);
                    }
                } else
                if(htmlnode.tag.equals("select"))
                    b = parseSelect(htmlnode);
                else
                if(htmlnode.tag.equals("chbox"))
                    b = new CheckBox(htmlnode.getAttribute("name"), htmlnode.getAttribute("value"), context);
                else
                if(htmlnode.tag.equals("rait"))
                {
                    Vector images;
                    String markup = null;
                    // The ic attribute selects the item list. Each item is markup that is parsed
                    // on its own, and its first node goes to parseImage.
                    if(!(images = RaitSource.getItems(Integer.parseInt(htmlnode.getAttribute("ic")))).isEmpty())
                    {
                        for(int n = 0; n < images.size(); n++)
                            if((b = parseImage(OptionPicker.parseHtml(markup = (String)images.elementAt(n))[0])) != null)
                                parent.addChild(b);
                            else
                                Log.sout("error in parse tag RAIT");

                    }
                    // The images were already added to parent inside the loop. Clearing b keeps the
                    // caller from adding the last one a second time.
                    b = null;
                } else
                if(htmlnode.tag.equals("table"))
                    b = parseTable(htmlnode, parent);
                else
                if(htmlnode.tag.equals("pers"))
                {
                    // With a head attribute, the block is built from head, body and the
                    // change_head, change_body and show_default flags, each of which is on only
                    // when set to "1". Without head, it is built from params, w and h.
                    if(htmlnode.getAttribute("head") != null)
                    {
                        int head = Strings.toPixels(htmlnode.getAttribute("head"));
                        int body = Strings.toPixels(htmlnode.getAttribute("body"));
                        boolean changeHead = false;
                        boolean changeBody = false;
                        boolean showDefault = false;
                        String value;
                        if((value = htmlnode.getAttribute("change_head")) != null && value.equals("1"))
                            changeHead = true;
                        if((value = htmlnode.getAttribute("change_body")) != null && value.equals("1"))
                            changeBody = true;
                        if((value = htmlnode.getAttribute("show_default")) != null && value.equals("1"))
                            showDefault = true;
                        b = new PersonalBlock(htmlnode.getAttribute("name"), head, body, changeHead, changeBody, showDefault, context);
                    } else
                    {
                        b = new PersonalBlock(htmlnode.getAttribute("params"), Strings.toPixels(htmlnode.getAttribute("w")), Strings.toPixels(htmlnode.getAttribute("h")), context);
                    }
                    String href = htmlnode.getAttribute("href");
                    String hint = htmlnode.getAttribute("hint");
                    // The block is used as a Link. Only one of hint, href or title is applied, in
                    // that order of priority, while confirm is applied on its own.
                    Link link = (Link)b;
                    if((hint) != null)
                        link.setHint(hint);
                    else
                    if((href) != null)
                        link.setHref(href, htmlnode.getAttribute("action"));
                    else
                    {
                        String title;
                        if((title = htmlnode.getAttribute("title")) != null)
                            link.setTitle(title, htmlnode.getAttribute("lst"), htmlnode.getAttribute("lst_action"));

                    }
                    String confirm;
                    if((confirm = htmlnode.getAttribute("confirm")) != null)
                        link.setConfirm(confirm, htmlnode.getAttribute("btn_yes"), htmlnode.getAttribute("btn_no"));
                } else
                if(htmlnode.tag.equals("scrollbox"))
                {
                    HtmlNode children[];
                    if((children = htmlnode.getChildren()) != null)
                    {
                        int w = 0;
                        int dy = 0;
                        int h = 0;
                        boolean percent = false;
                        String value;
                        if((value = htmlnode.getAttribute("w")) != null)
                            w = parseWidth(value, parent.getWidth());
                        if((value = htmlnode.getAttribute("h")) == null)
                        {
                            // A missing h means 100 percent. Percent heights are scaled by the
                            // height of font 3. Example: h="50%" with a 16-pixel font gives 8, and
                            // the default gives 16.
                            h = 100;
                            percent = true;
                        } else
                        {
                            if(value.endsWith("%"))
                            {
                                percent = true;
                                value = value.substring(0, value.length() - 1);
                            }
                            h = Strings.toPixels(value);
                        }
                        if(percent)
                            h = (h * Fonts.getHeight(3)) / 100;
                        if((value = htmlnode.getAttribute("dy")) != null)
                            dy = Strings.toPixels(value);
                        boolean clickable = true;
                        if((value = htmlnode.getAttribute("clickable")) != null && value.equals("0"))
                            clickable = false;
                        b = new ScrollBox(context, w, h, dy, htmlnode.getAttribute("action"), clickable);
                        // Child tags are parsed with the scroll box as their parent, so percent
                        // widths inside it resolve against its width.
                        for(int n = 0; n < children.length; n++)
                            if((node = parseTag(children[n], b)) != null)
                                b.addChild(node);

                    }
                } else
                if(htmlnode.tag.equals("refresh"))
                {
                    int delay = Strings.toPixels(htmlnode.getAttribute("time"));
                    b = new Refresher(context, htmlnode.getAttribute("url"), delay);
                    // Only the last refresh tag on a page is kept in refresher.
                    refresher = (Refresher)b;
                } else
                if(htmlnode.tag.equals("hr"))
                {
                    String value;
                    // Defaults for hr: full parent width, height 1 and color "-1". parseColor
                    // turns "-1" into -1 through Integer.parseInt.
                    if((value = htmlnode.getAttribute("w")) == null)
                        value = "100%";
                    int w = parseWidth(value, parent.getWidth());
                    if((value = htmlnode.getAttribute("h")) == null)
                        value = "1";
                    int h = Strings.toPixels(value);
                    if((value = htmlnode.getAttribute("color")) == null)
                        value = "-1";
                    int color = parseColor(value);
                    b = new Widget2(context, w, h, color);
                }
                else if(htmlnode.tag.equals("portal"))
                {
                    int h = Strings.toPixels(htmlnode.getAttribute("h"));
                    b = new Portal(context, htmlnode.getAttribute("colors"), h, htmlnode.getAttribute("rand"));
                }
            } else
            {
                // img is treated as an a tag with image="1", so it takes the image branch below.
                if(htmlnode.tag.equals("img"))
                    htmlnode.setAttribute("image", "1");
                String text = htmlnode.getText();
                String href = htmlnode.getAttribute("href");
                String hint = htmlnode.getAttribute("hint");
                String confirm = htmlnode.getAttribute("confirm");
                String title = htmlnode.getAttribute("title");
                String lst = htmlnode.getAttribute("lst");
                String lstAction = htmlnode.getAttribute("lst_action");
                String action;
                // The action is lowercased once here and passed to both button and text links.
                if((action = htmlnode.getAttribute("action")) != null)
                    action = action.toLowerCase();
                String value;
                int buttonFlag = 0;
                if((value = htmlnode.getAttribute("button")) != null && value.equals("1"))
                    buttonFlag = 1;
                int imageFlag = 0;
                if((value = htmlnode.getAttribute("image")) != null && value.equals("1"))
                    imageFlag = 1;
                if((value = htmlnode.getAttribute("image_anim")) != null && value.equals("1"))
                    imageFlag = 1;
                // The counter advances for every a or img tag, including buttons and images that
                // never use groupId.
                elementCounter++;
                // links split from one tag share this group id
                String groupId = String.valueOf(elementCounter);
                if(text == null)
                    text = htmlnode.getAttribute("text");
                if(text == null)
                    text = "";
                // A button is built as one Link from the tag's own attributes. A missing w passes
                // width 0 to setWidth.
                if(buttonFlag != 0)
                {
                    Box button = new Link(htmlnode.getAttribute("name"), text, href, action, htmlnode.getAttribute("param"), htmlnode.getAttribute("cmd"), htmlnode.getAttribute("phone"), htmlnode.getAttribute("code"), htmlnode.getAttribute("sms_extra"), context);
                    value = htmlnode.getAttribute("w");
                    int width = 0;
                    if(value != null)
                        width = parseWidth(value, parent.getWidth());
                    button.setWidth(width);
                    if(confirm != null)
                        ((Link)button).setConfirm(confirm, htmlnode.getAttribute("btn_yes"), htmlnode.getAttribute("btn_no"));
                    parent.addChild(button);
                    hasButton = true;
                } else
                if(imageFlag != 0)
                {
                    Box image;
                    if((image = parseImage(htmlnode)) != null)
                        parent.addChild(image);
                    else
                        Log.sout("create element link, image == null");
                } else
                {
                    // OptionPicker.parseText splits the text into pieces, and each piece becomes
                    // its own Link or image. Because all pieces share groupId, focus treats them
                    // as one link.
                    Vector pieces = new Vector();
                    OptionPicker.parseText(text, pieces, true);
                    for(int n = 0; n < pieces.size(); n++)
                    {
                        HtmlNode piece;
                        Box box;
                        boolean isImage = false;
                        value = (piece = (HtmlNode)pieces.elementAt(n)).getAttribute("image");
                        if(value != null && value.equals("1"))
                            isImage = true;
                        if(isImage)
                        {
                            // Image pieces get only href, hint, title, lst and lst_action copied
                            // from the tag. Other tag attributes, such as confirm and action, are
                            // not copied.
                            if(href != null)
                                piece.setAttribute("href", href);
                            if(hint != null)
                                piece.setAttribute("hint", hint);
                            if(title != null)
                                piece.setAttribute("title", title);
                            if(lst != null)
                                piece.setAttribute("lst", lst);
                            if(lstAction != null)
                                piece.setAttribute("lst_action", lstAction);
                            box = parseImage(piece);
                        }
                        else if(hint != null)
                            box = new Link(piece.getText(), hint, context);
                        else if(title != null)
                            box = new Link(piece.getText(), title, lst, lstAction, context);
                        else
                        {
                            box = new Link(piece.getText(), href, action, context);
                            if(confirm != null)
                                ((Link)box).setConfirm(confirm, htmlnode.getAttribute("btn_yes"), htmlnode.getAttribute("btn_no"));
                        }
                        if(box != null)
                            ((Link)box).setGroup(groupId);
                        if(box != null)
                            parent.addChild(box);
                    }

                }
            }
        }
        // Null means the caller has nothing to add. Either no box was made (hlink, unknown tags,
        // scrollbox without children) or the boxes were already added to parent (a, img, rait, p).
        return b;
    }

    /**
     * Splits the paragraph text into pieces. Text pieces become TextBlocks in the given font
     * (default 0), and image pieces go through parseImage. All of them are added straight to
     * parent.
     */
    private TextBlock parseParagraph(HtmlNode htmlnode, Box parent)
    {
        String text = null;
        int fontId = 0;
        String font;
        if((font = htmlnode.getAttribute("font")) != null)
            fontId = Integer.parseInt(font);
        // A missing color attribute makes parseColor throw NullPointerException, which is caught
        // here.
        try
        {
            parseColor(htmlnode.getAttribute("color"));
        }
        catch(NullPointerException nullpointerexception) { }
        Vector pieces = new Vector();
        text = htmlnode.getText();
        OptionPicker.parseText(text, pieces, true);
        for(int i = 0; i < pieces.size(); i++)
        {
            HtmlNode node;
            String image;
            int id = 0;
            if((image = (node = (HtmlNode)pieces.elementAt(i)).getAttribute("image")) != null && image.equals("1"))
                id = 1;
            Box b;
            if(id == 0)
            {
                b = new TextBlock(node.getText(), fontId, context);
                HtmlNode children[];
                // The paragraph's child nodes are parsed into every TextBlock made from it.
                // Example: text split into two pieces plus one child tag gives that child's boxes
                // in both blocks.
                if((children = htmlnode.getChildren()) != null && children.length > 0)
                    parseChildren(children, b);
            } else
            {
                b = parseImage(node);
            }
            if(b != null)
                parent.addChild(b);
        }

        // Always null, because every block is added to parent here. The caller must not add anything
        // for a paragraph.
        return null;
    }

    /**
     * Builds an image as a Link. Animated images (image_anim or anim set to "1") get frame delay
     * and sequence data. Static images with a src are registered through Context.bindImage with
     * this page.
     */
    private Box parseImage(HtmlNode htmlnode)
    {
        int w = 0;
        int h = 0;
        try
        {
            // A missing or non-numeric w leaves both sizes 0, because the exception skips reading
            // h. A valid w with an invalid h keeps w and leaves h at 0.
            w = Integer.parseInt(htmlnode.getAttribute("w"));
            h = Integer.parseInt(htmlnode.getAttribute("h"));
        }
        catch(NumberFormatException numberformatexception) { }
        String src = htmlnode.getAttribute("src");
        boolean store = false;
        String value;
        if((value = htmlnode.getAttribute("store")) != null && value.equals("1"))
            store = true;
        else
        if(src != null && Character.isDigit(src.charAt(0)))
            store = true;
        String href = htmlnode.getAttribute("href");
        String hint = htmlnode.getAttribute("hint");
        boolean animated = false;
        if((value = htmlnode.getAttribute("image_anim")) != null && value.equals("1"))
            animated = true;
        if((value = htmlnode.getAttribute("anim")) != null && value.equals("1"))
            animated = true;
        Link link;
        if(!animated)
            link = new Link(w, h, src, context);
        else
            link = new Link(w, h, src, htmlnode.getAttribute("frames_delay"), htmlnode.getAttribute("frames_seq"), store, context);
        if(hint != null)
            link.setHint(hint);
        else
        if(href != null)
            link.setHref(href, htmlnode.getAttribute("action"));
        else
        {
            String title;
            if((title = htmlnode.getAttribute("title")) != null)
                link.setTitle(title, htmlnode.getAttribute("lst"), htmlnode.getAttribute("lst_action"));
        }
        String confirm;
        if((confirm = htmlnode.getAttribute("confirm")) != null)
            link.setConfirm(confirm, htmlnode.getAttribute("btn_yes"), htmlnode.getAttribute("btn_no"));
        if(!animated && src != null)
            Context.bindImage(link, this, store);
        return link;
    }

    /**
     * Builds a Table from the table's attributes and then fills its cells row by row. Width
     * defaults to the parent's full width through parseWidth.
     */
    private Box parseTable(HtmlNode htmlnode, Box obj)
    {
        String s = htmlnode.getAttribute("bgcolor");
        int i = -1;
        if(s != null)
            i = parseColor(s);
        int j = parseAlign(htmlnode.getAttribute("align"));
        int k = parseVAlign(htmlnode.getAttribute("valign"));
        Table table = new Table(htmlnode, i, j, k, context);
        String s2 = htmlnode.getAttribute("w");
        int k1 = parseWidth(s2, obj.getWidth());
        table.setWidth(k1);
        Log.sout("page.tableW = " + k1);
        String s1;
        if((s1 = htmlnode.getAttribute("padding")) != null)
            table.setPadding(Strings.toPixels(s1));
        if((s1 = htmlnode.getAttribute("padding-x")) != null)
            table.setPaddingX(Strings.toPixels(s1));
        if((s1 = htmlnode.getAttribute("padding-y")) != null)
            table.setPaddingY(Strings.toPixels(s1));
        if((s1 = htmlnode.getAttribute("border")) != null && s1.equals("1"))
            table.setBorder(true);
        if((s1 = htmlnode.getAttribute("bordercolor")) != null)
            table.setBorderColor(parseColor(s1));
        else
        if(obj.hasBorder())
            table.setBorderColor(0);
        if((s1 = htmlnode.getAttribute("margin")) != null)
            table.setMargin(Strings.toPixels(s1));
        // format "column:color"
        int l1;
        // Example: "1:#FF0000" sets column 1 to color 0xFF0000. The colon must come after at least
        // one character.
        if((s1 = htmlnode.getAttribute("col_bgcolor")) != null && (l1 = s1.indexOf(':')) > 0)
            table.setColumnBg(Strings.toPixels(s1.substring(0, l1)), parseColor(s1.substring(l1 + 1, s1.length())));
        if((s1 = htmlnode.getAttribute("clickable")) != null && s1.equals("1"))
            table.setClickable(true);
        if((s1 = htmlnode.getAttribute("min_col_width")) != null)
            table.setMinColWidth(parseWidth(s1, obj.getWidth()));
        if((s1 = htmlnode.getAttribute("nowrap")) != null && s1.equals("1"))
            table.setNoWrap(true);
        HtmlNode ahtmlnode[];
        if((ahtmlnode = htmlnode.getChildren()) == null)
            return table;
        int i2 = ahtmlnode.length;
        // Row and cell indexes are positions among all child nodes, not counts of tr or td tags.
        // Example: children [text, tr, tr] fill rows 1 and 2.
        for(int j1 = 0; j1 < i2; j1++)
        {
            HtmlNode node2;
            if(!(node2 = ahtmlnode[j1]).tag.equals("tr"))
                continue;
            HtmlNode ahtmlnode1[];
            if((ahtmlnode1 = node2.getChildren()) == null)
                continue;
            String s3;
            if((s3 = node2.getAttribute("bgcolor")) != null)
                table.setRowBgColor(j1, parseColor(s3));
            if((s3 = node2.getAttribute("valign")) != null)
                table.setRowValign(j1, parseVAlign(s3));
            if((s3 = node2.getAttribute("align")) != null)
                table.setRowAlign(j1, parseAlign(s3));
            if((s3 = node2.getAttribute("border")) != null)
                if(s3.equals("1"))
                    table.setRowBorder(j1, true);
                else
                    table.setRowBorder(j1, false);
            if((s3 = node2.getAttribute("bordercolor")) != null)
                table.setRowBorderColor(j1, parseColor(s3));
            int k2 = ahtmlnode1.length;
            for(int j2 = 0; j2 < k2; j2++)
            {
                HtmlNode node1;
                if(!(node1 = ahtmlnode1[j2]).tag.equals("td"))
                    continue;
                Box b;
                (b = table.getCell(j2, j1)).setWidth(table.getWidth());
                String s4 = node1.getAttribute("w");
                int l = 0;
                if(s4 != null)
                    l = parseWidth(s4, table.getWidth());
                // Every td sets its column's width, 0 when w is missing, so the last row that has
                // a given column decides that column's width.
                table.setColumnWidth(j2, l);
                if((s3 = node1.getAttribute("bgcolor")) != null)
                    table.setCellBg(j2, j1, parseColor(s3));
                if((s3 = node1.getAttribute("valign")) != null)
                    table.setCellValign(j2, j1, parseVAlign(s3));
                if((s3 = node1.getAttribute("align")) != null)
                    table.setCellAlign(j2, j1, parseAlign(s3));
                if((s3 = node1.getAttribute("border")) != null)
                    if(s3.equals("1"))
                        table.setCellBorder(j2, j1, true);
                    else
                        table.setCellBorder(j2, j1, false);
                if((s3 = node1.getAttribute("bordercolor")) != null)
                    table.setCellBorderColor(j2, j1, parseColor(s3));
                if((s3 = node1.getAttribute("min_col_width")) != null)
                    table.setColumnMinWidth(j2, parseWidth(s3, obj.getWidth()));
                if((s3 = node1.getAttribute("nowrap")) != null)
                    if(s3.equals("1"))
                        table.setCellNoWrap(j2, true);
                    else
                        table.setCellNoWrap(j2, false);
                HtmlNode ahtmlnode2[];
                if((ahtmlnode2 = node1.getChildren()) != null)
                    parseChildren(ahtmlnode2, b);
            }

        }

        return table;
    }

    /**
     * Counts the option children first to size the arrays, then fills the labels and values in
     * order. The width is the widest label in font 2, at least 20, plus 16. Example: labels 30 and
     * 50 pixels wide give 66, and only narrow labels give 36.
     */
    private OptionSource parseSelect(HtmlNode htmlnode)
    {
        OptionSource optionsource = null;
        HtmlNode ahtmlnode[] = htmlnode.getChildren();
        int i = 0;
        for(int k = 0; k < ahtmlnode.length; k++)
            if(ahtmlnode[k].tag.equals("option"))
                i++;

        String s[] = new String[i];
        String as[] = new String[i];
        int j = 0;
        int i1 = 20;
        for(int l = 0; l < ahtmlnode.length; l++)
            if(ahtmlnode[l].tag.equals("option"))
            {
                s[j] = ItemRenderer.prepareText(ahtmlnode[l].getAttribute("text"));
                as[j] = ahtmlnode[l].getAttribute("value");
                int j1;
                if(s[j] != null && (j1 = Context.getFont(2).stringWidth(s[j])) > i1)
                    i1 = j1;
                j++;
            }

        i1 += 16;
        optionsource = new OptionSource(htmlnode.getAttribute("name"), s, as, htmlnode.getAttribute("sel"), context);
        optionsource.setWidth(i1);
        return optionsource;
    }

    /**
     * Adds an hlink node unless one with the same name is already stored, so the first definition
     * of a name wins.
     */
    private void addLink(HtmlNode htmlnode)
    {
        for(int i = 0; i < links.size(); i++)
        {
            HtmlNode htmlnode1;
            if((htmlnode1 = (HtmlNode)links.elementAt(i)).getAttribute("name").equals(htmlnode.getAttribute("name")))
                return;
        }

        links.addElement(htmlnode);
    }

    // replaces every "#name#" with the value of the matching hlink
    public final String substituteVariables(String s)
    {
        for(int i = 0; i < links.size(); i++)
        {
            HtmlNode htmlnode;
            String s1 = "#".concat(String.valueOf(String.valueOf((htmlnode = (HtmlNode)links.elementAt(i)).getAttribute("name"))));
            s1 = s1 + "#";
            // Example: hlink name="user" value="Bob" turns "Hi #user#" into "Hi Bob". Links are
            // applied in the order they were added.
            s = Strings.replace(s, s1, htmlnode.getAttribute("value"));
        }

        return s;
    }

    public final boolean isRoot(Box b)
    {
        if(b != null && b == rootBlock)
            return true;
        else
            return false;
    }

    /**
     * At most once per imageCheckInterval, and only when URLs are waiting and the context is not
     * busy, starts loading every listed image whose Link is visible and not yet cached. The return
     * value is rootBlock.hasAnimation() whether or not a scan ran.
     */
    public final boolean pollImages()
    {
        long i;
        if((i = System.currentTimeMillis()) - lastImageCheck >= imageCheckInterval)
        {
            if(!imageUrls.isEmpty() && !context.isBusy())
            {
                HtmlPage page = this;
                for(int j = 0; j < page.imageUrls.size(); j++)
                {
                    String s;
                    Link link;
                    boolean flag = false;
                    String s2 = s = (String)page.imageUrls.elementAt(j);
                    // The "+" prefix is removed before the lookup and cache check, and its
                    // presence passes true to CachedImage.load.
                    if(s.startsWith("+"))
                    {
                        flag = true;
                        s2 = s.substring(1);
                    }
                    if((link = page.findLink(page.rootBlock, s2)) == null)
                        Log.sout("img is null, url = " + s2);
                    if(link != null && page.viewport.intersects(link.bounds) && !ImageCache.isCached(s2))
                    {
                        ImageCache.reserve(2);
                        CachedImage cachedimage;
                        if(!(cachedimage = ImageCache.load(s2, page.context)).isReady())
                            cachedimage.load(flag);
                    }
                }

            }
            // The timestamp is updated even when the scan was skipped because the list was empty
            // or the context was busy.
            lastImageCheck = System.currentTimeMillis();
        }
        if(rootBlock.hasAnimation())
            return true;
        else
            return false;
    }

    /**
     * Moves the pointer by the drag delta and clamps it to the content. Example: content width 240
     * and x 250 become 230, and a negative x becomes 0. It then scrolls the content by the same
     * delta.
     */
    protected final void dragTo(int i, int j, boolean flag)
    {
        pointer.moveBy(i, j);
        int k = pointer.getLeft();
        int l = pointer.getTop();
        if(k < 0)
            k = 0;
        if(l < 0)
            l = 0;
        if(k > rootBlock.bounds.getWidth())
            k = rootBlock.bounds.getWidth() - 10;
        if(l > rootBlock.bounds.getHeight())
            l = rootBlock.bounds.getHeight() - 10;
        pointer.moveTo(k, l);
        pointer.getLeft();
        pointer.getTop();
        pointer.getLeft();
        viewport.getWidth();
        pointer.getTop();
        viewport.getHeight();
        scrollBy(i, j);
    }

    /**
     * Clamps the delta so that the offset stays between 0 and the range. Example: scrollY 200,
     * range 220, j 50 gives a step of 20 and scrollY 220. The root box moves by the negative step,
     * which keeps box bounds in screen coordinates.
     */
    public final void scrollBy(int i, int j)
    {
        if(i == 0 && j == 0)
            return;
        int k = i;
        int l = j;
        if(scrollX + i < 0)
            k = -scrollX;
        if(scrollY + j < 0)
            l = -scrollY;
        if(scrollX + k > scrollRangeX)
            k = scrollRangeX - scrollX;
        if(scrollY + l > scrollRangeY)
            l = scrollRangeY - scrollY;
        if(k == 0 && l == 0)
        {
            return;
        } else
        {
            scrollX += k;
            scrollY += l;
            rootBlock.moveBy(-k, -l);
            verticalScroll.setPosition(scrollY);
            horizontalScroll.setPosition(scrollX);
            context.repaint();
            return;
        }
    }

    /**
     * Moves focus back one element. If the target is not visible, it scrolls up by i instead.
     */
    protected final Box findPrevious(int i)
    {
        return moveFocus(-1, -i);
    }

    public final Box findNext(int i)
    {
        return moveFocus(1, i);
    }

    /**
     * Returns the box as a Link only when it is a Link that Link.isDisabled does not reject.
     * Otherwise it returns null.
     */
    private static Link asLink(Box b)
    {
        if(b instanceof Link && !Link.isDisabled(b))
            return (Link)b;
        else
            return null;
    }

    /**
     * Bounds-checked lookup that returns null for an empty list or an index out of range.
     */
    private Box elementAt(int i)
    {
        if(elements.isEmpty())
            return null;
        if(i >= 0 && i < elements.size())
            return (Box)elements.elementAt(i);
        else
            return null;
    }

    /**
     * Tries the element at currentIndex + i, skipping the other parts of the current link group.
     * If that element is visible it gets focus and is returned. Otherwise the page scrolls by j,
     * and if the old focus has left the screen, focus moves to an element at the leading edge. Any
     * exception is swallowed and gives null.
     */
    private Box moveFocus(int i, int j)
    {
        Box result = null;
        int k = currentIndex + i;
        Link link1 = asLink(currentElement);
        String s = null;
        if(link1 != null)
            s = link1.getGroup();
        String s1 = null;
        try
        {
            Box b;
            // skip the other parts of the currently focused link group
            if((b = elementAt(k)) != null && s != null)
            {
                Link link;
                // Example: elements [L1(g5), L2(g5), X] with L1 focused and i=1. L2 shares group
                // g5 and is skipped, and X is not a Link, so the loop stops with b = X.
                for(; (b = elementAt(k)) != null && (link = asLink(b)) != null; k += i)
                {
                    if(link != null)
                        s1 = link.getGroup();
                    if(s1 == null || !s1.equals(s))
                        break;
                }
            }

            if(b != null && viewport.intersects(b.bounds))
            {
                setFocus(b, true);
                result = b;
            } else
            {
                scrollBy(0, j);
                // Moving down refocuses through focusAbove at the top edge. Moving up uses
                // focusBelow at the bottom edge.
                if(currentElement != null && !viewport.intersects(currentElement.bounds))
                    if(i > 0)
                        focusAbove(viewport.getTop());
                    else
                        focusBelow(viewport.getBottom());
            }
        }
        catch(Exception exception) { }
        return result;
    }

    /**
     * Moves focus to b. The old element is deactivated before the new one is activated. With flag
     * true, the page scrolls so that b fits, and then both link groups are switched. b must not be
     * null when flag is true.
     */
    private void setFocus(Box b, boolean flag)
    {
        focusedElement = (Labeled)b;
        Box b1 = currentElement;
        currentElement = b;
        currentIndex = elements.indexOf(currentElement);
        if(b1 != null)
            ((Labeled)b1).onDeactivate();
        if(currentElement != null)
            ((Labeled)currentElement).onActivate();
        if(flag)
        {
            int deltaY = 0;
            int margin = 5;
            // i is how far the top sits above the viewport, and j is how far the bottom plus a
            // 5-pixel margin overshoots below it. Example: viewport 20 to 320 and element top 300,
            // height 40: i=280 and j=25, so the page scrolls down 25.
            int i = currentElement.bounds.getTop() - viewport.getTop();
            int j = (currentElement.bounds.getTop() + currentElement.bounds.getHeight()) - viewport.getBottom() + margin;
            if(i < 0)
                deltaY = i;
            else
            if(j > 0)
            {
                deltaY = j;
                int k;
                if((k = currentElement.bounds.getTop() - j) < viewport.getTop())
                {
                    deltaY = viewport.getTop() - k;
                }
            }
            // scroll at most a third of the viewport at once
            if (Math.abs(deltaY) > viewport.getHeight() / 3)
                deltaY = (deltaY < 0 ? -1 : 1) * (viewport.getHeight() / 3);
            scrollBy(0, deltaY);
        }
        if(currentElement != b1 && b1 != null)
            syncSameText((Labeled)b1, false);
        syncSameText((Labeled)currentElement, true);
        context.repaint();
    }

    /**
     * Activates or deactivates every Link in elements that has the same group as labeled. Boxes
     * that are not Links, and Links without a group, change nothing.
     */
    private void syncSameText(Labeled labeled, boolean flag)
    {
        String s = null;
        if((labeled instanceof Link))
            s = ((Link)labeled).getGroup();
        if(s != null)
        {
            for(int j = elements.size() - 1; j >= 0; j--)
                if(((Labeled)elements.elementAt(j)) instanceof Link)
                {
                    Link link;
                    if(s.equals((link = (Link)elements.elementAt(j)).getGroup()))
                        if(flag)
                            link.onActivate();
                        else
                            link.onDeactivate();
                }

        }
    }

    /**
     * Returns -1 when nothing is focused or the focused box is off screen. Otherwise: InputField
     * gives 13, PersonalBlock gives its getKind(), OptionSource or Link.isSpecial gives 14, a
     * phone Link gives 15, a Link with an action gives 14, other Links give 12, and any other box
     * gives -1.
     */
    public final int getCursorType()
    {
        int i = -1;
        if(currentElement == null)
            return -1;
        if(!viewport.intersects(currentElement.bounds))
            return -1;
        if(currentElement instanceof InputField)
            i = 13;
        else
        if(currentElement instanceof PersonalBlock)
            i = ((PersonalBlock)currentElement).getKind();
        else
        if(currentElement instanceof OptionSource || (Link.isSpecial(currentElement)))
            i = 14;
        else
        if(currentElement instanceof Link)
        {
            Link link;
            if((link = (Link)currentElement).isPhoneLink())
                i = 15;
            else
            if(link.hasAction() || Link.isSpecial(currentElement))
                i = 14;
            else
                i = 12;
        }
        return i;
    }

    protected final void setInputText(String s)
    {
        if(currentElement == null)
            return;
        if(currentElement instanceof InputField)
            ((InputField)currentElement).setText(s);
    }

    /**
     * Scrolls up by the viewport height minus 10, but no further than the bar's up limit, then
     * focuses at the top edge. Example: height 300 gives 290, or 120 if the limit is 120.
     */
    protected final void scrollUpPage()
    {
        int i;
        if((i = viewport.getHeight() - 10) > verticalScroll.getScrollUpLimit())
            i = verticalScroll.getScrollUpLimit();
        scrollAndFocus(-i, true);
    }

    protected final void scrollDownPage()
    {
        int i;
        if((i = viewport.getHeight() - 10) > verticalScroll.getScrollDownLimit())
            i = verticalScroll.getScrollDownLimit();
        scrollAndFocus(i, false);
    }

    public final void scrollToTop()
    {
        scrollAndFocus(-verticalScroll.getScrollUpLimit(), true);
    }

    protected final void scrollToBottom()
    {
        scrollAndFocus(verticalScroll.getScrollDownLimit(), false);
    }

    /**
     * Scrolls only for a nonzero amount, but always refocuses: at the top edge for upward moves
     * and at the bottom edge for downward moves.
     */
    private void scrollAndFocus(int i, boolean flag)
    {
        if(i != 0)
            scrollBy(0, i);
        if(flag)
            focusAbove(viewport.getTop());
        else
            focusBelow(viewport.getBottom());
    }

    /**
     * Walks backward from the end while element tops are at or below i, and ends on the earliest
     * element of that run. Example: tops [0, 50, 120, 200] with i=100 picks the element at 120. It
     * focuses that element only if it is visible and not already focused, and returns it either
     * way.
     */
    private Box focusAbove(int i)
    {
        if(elements.isEmpty())
            return null;
        Box b = null;
        for(int j = elements.size() - 1; j >= 0;)
        {
            Box b1;
            if((b1 = (Box)elements.elementAt(j)).bounds.getTop() >= i)
            {
                j--;
                b = b1;
            } else
            {
                break;
            }
        }

        if(b != null && b != currentElement && viewport.intersects(b.bounds))
            setFocus(b, true);
        return b;
    }

    /**
     * Walks forward while element bottoms are at or above i, and ends on the last element of that
     * leading run. Example: bottoms [40, 90, 160, 240] with i=200 picks the element ending at 160.
     * It focuses that element if it is visible.
     */
    private Box focusBelow(int i)
    {
        if(elements.isEmpty())
            return null;
        Box b = null;
        for(int j = 0; j < elements.size();)
        {
            Box b1;
            if((b1 = (Box)elements.elementAt(j)).bounds.getBottom() <= i)
            {
                b = b1;
                j++;
            } else
            {
                break;
            }
        }

        if(b != null && viewport.intersects(b.bounds))
            setFocus(b, true);
        return b;
    }

    public final int getChildCount()
    {
        if(rootBlock == null)
            return 0;
        else
            return rootBlock.childCount;
    }

    public final Box getChild(int i)
    {
        if(rootBlock == null)
            return null;
        if(i >= 0 && i < rootBlock.childCount)
            return rootBlock.children[i];
        else
            return null;
    }

    public final int getContentHeight()
    {
        if(rootBlock != null)
            return rootBlock.bounds.getHeight();
        else
            return 0;
    }

    /**
     * Shifts the root box by the difference between the requested top and left (the left plus
     * sideInset) and the current viewport corner. It then recomputes the viewport without the top
     * inset and the scroll ranges without the content inset.
     */
    public final void moveViewport(int i, int j, boolean flag)
    {
        int k = j + Context.sideInset;
        int l = i - viewport.getTop();
        int i1 = k - viewport.getLeft();
        if(rootBlock != null)
            rootBlock.moveBy(i1, l);
        layoutViewport(false);
        layoutScrollBars(false);
    }

    public static String buildButtonTag(String title, String hlink, String action)
    {
        // ("OK", null, null) gives <a button="1">  OK  </a>; with action "back", action="back" is
        // added.
        String tag = "<a button=\"1\"";
        if(action != null)
            tag = tag + " action=\"" + action + "\"";
        tag = tag + ">  " + title + "  </a>";
        return tag;
    }

    public final boolean hasButtons()
    {
        return hasButton;
    }

    public final boolean hasFocusables()
    {
        return hasFocusable;
    }

    public final void startRefresh()
    {
        if(refresher != null)
            refresher.start();
    }

    public final void stopRefresh()
    {
        if(refresher != null)
            refresher.stop();
    }

    /**
     * Reads a value that starts with '#' as hexadecimal and anything else as decimal. The shift
     * parses as (l - i1 - 1) << 2, so each digit is weighted by 16 to its position from the right.
     * Example: "#1A" gives 16 + 10 = 26. A character that is not a hex digit adds 0 but still
     * takes up a position. A null argument throws NullPointerException.
     */
    private static int parseColor(String s)
    {
        if(s.charAt(0) == '#')
        {
            String s1 = s.substring(1);
            int i = 0;
            int l = s1.length();
            int j = 0;
            for(int i1 = 0; i1 < l; i1++)
            {
                char c;
                if((c = s1.charAt(i1)) >= '0' && c <= '9')
                    j = c - 48;
                else
                if(c >= 'A' && c <= 'F')
                    j = 10 + (c - 65);
                else
                if(c >= 'a' && c <= 'f')
                    j = 10 + (c - 97);
                i += j * (1 << (l - i1 - 1 << 2));
                j = 0;
            }

            return i;
        } else
        {
            return Integer.parseInt(s);
        }
    }

    /**
     * "center" maps to 1 and "top" to 0. Anything else, including null, maps to 2.
     */
    private static int parseVAlign(String s)
    {
        if(s != null)
            if(s.equals("center"))
                return 1;
            else
            if(s.equals("top"))
                return 0;
        return 2;
    }

    /**
     * "center" maps to 1 and "right" to 2. Anything else, including null, maps to 0.
     */
    private static int parseAlign(String s)
    {
        if(s != null)
            if(s.equals("center"))
                return 1;
            else
            if(s.equals("right"))
                return 2;
        return 0;
    }

    /**
     * null returns the full reference width i. Example: "50%" with i=240 gives 120, and "80" gives
     * 80.
     */
    private static int parseWidth(String s, int i)
    {
        if(s == null)
            return i;
        int j = s.length() - 1;
        if(s.charAt(j) == '%')
            return (Integer.parseInt(s.substring(0, j)) * i) / 100;
        else
            return Integer.parseInt(s);
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("hj");
    }

    /**
     * Resets the static state that pages share, so link group ids start again from 1 on the next
     * tag.
     */
    public static void staticSuperCleaningRoutine()
    {
        barHeight = 0;
        elementCounter = 0;
        activeLink = null;
    }

}
