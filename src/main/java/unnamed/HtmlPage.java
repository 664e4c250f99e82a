package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galaxy.Log;
import galaxy.Scheduler;
import galaxy.Strings;
import multime.MultiME;

/**
 * Builds a Box tree from parsed page nodes and keeps, for one page, the focusable elements, scroll
 * offsets and image loading. Static fields are shared by all instances.
 */
public final class HtmlPage
{

    private Box rootBlock;
    private Context context;
    private Rect2 pointer;
    private Labeled focusedElement;
    private int scrollX;
    private int scrollY;
    private int scrollRangeX;
    private int scrollRangeY;
    private ScrollBar verticalScroll;
    private ScrollBar horizontalScroll;
    protected Vector elements;
    private Box currentElement;
    private int currentIndex;
    private Vector links;
    protected Vector imageUrls;
    private Rect2 statusBar;
    protected Rect2 viewport;
    private static int barHeight;
    private boolean hasButton;
    protected boolean hasFocusable;
    private static int elementCounter;
    private Refresher refresher;
    private long lastImageCheck;
    private long imageCheckInterval;
    private String url;
    private static Link activeLink;

    static 
    {
        MultiME.classLoaded("hj");
    }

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
        // barHeight is static, so all pages share the value from the latest constructor, capped at
        // 10 px.
        barHeight = ScrollBar.getBarHeight();
        if(barHeight > 10)
            barHeight = 10;
        layoutViewport(true);
        layoutScrollBars(true);
        pointer = new Rect2();
    }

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
        // scrollRangeX comes from the last layoutScrollBars call, so this sees the previous
        // overflow; in the constructor it is still 0.
        if(scrollRangeX > 0)
            i1 = 8;
        statusBar.setBounds(viewport.getLeft(), viewport.getTop(), viewport.getWidth(), viewport.getHeight() - i1);
    }

    public final boolean loadPage(String s, String s1)
    {
        HtmlNode htmlnode = OptionPicker.parseHtml(s)[0];
        System.gc();
        url = s1;
        rootBlock = new Box(context);
        rootBlock.setMarginTop(0);
        int i = context.getWidth();
        // Content starts as wide as the context; wider children create horizontal scroll range.
        rootBlock.setWidth(i);
        parseChildren(htmlnode.getChildren(), rootBlock);
        new Rect2(rootBlock.bounds.getLeft(), rootBlock.bounds.getTop(), rootBlock.bounds.getWidth(), rootBlock.bounds.getHeight());
        // Layout runs after the tree is built and before the scroll ranges, which read the root's
        // laid-out bounds.
        rootBlock.layout(viewport.getLeft(), viewport.getTop(), 0);
        layoutScrollBars(true);
        scrollBy(0, 0);
        int j = 0;
        if(scrollRangeX > 0)
            j = 8;
        statusBar.setBounds(viewport.getLeft(), viewport.getTop(), viewport.getWidth(), viewport.getHeight() - j);
        Vector vector = new Vector();
        rootBlock.collect(vector);
        // keep only elements that can take the focus
        int l;
        for(int k = 0; k < vector.size(); k++)
        {
            l = 0;
            Box obj;
            // obj is assigned inside this condition, and the later checks rely on that.
            if(!((obj = (Box)vector.elementAt(k)) instanceof Labeled) || Link.isDisabled(obj))
                l = 1;
            if(obj instanceof Table && !((Table)obj).hasContent())
                l = 1;
            if(obj instanceof ScrollBox && !((ScrollBox)obj).hasContent())
                l = 1;
            if ((l == 1))
            {
                vector.removeElementAt(k);
                // Step back so the element that slid into slot k is checked too.
                k--;
            }
        }

        elements = vector;
        if(!elements.isEmpty())
        {
            hasFocusable = true;
            // The first focusable element gets focus without scrolling the page.
            setFocus((Box)elements.firstElement(), false);
        }
        System.gc();
        // Always false.
        return false;
    }

    public final String getUrl()
    {
        return url;
    }

    private Link findLink(Box obj, String s)
    {
        Link link;
        String label;
        // Depth first, and the first match in child order wins. A null or childless box yields
        // null.
        if(obj != null && obj.childCount != 0)
        {
            for(int i = 0; i < obj.childCount; i++)
            {
                if(Link.isLink(obj.children[i]))
                    link = (Link)obj.children[i];
                else
                if((link = findLink(obj.children[i], s)) == null)
                    continue;
                // A child that is itself a link is only tested against s; its own children are not
                // searched. The match uses indexOf, so s may be any part of the label.
                if((label = link.getLabel()) != null && label.indexOf(s) >= 0)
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

    private void layoutScrollBars(boolean flag)
    {
        int i = 0;
        // Without soft keys the vertical bar starts lower and is shorter by two thirds of the soft
        // key area height: 30 px gives 20 px.
        if(!context.hasSoftKeys)
            i = (context.softKeyArea.getHeight() * 2) / 3;
        int j = viewport.getRight();
        verticalScroll.setBounds(j, viewport.getTop() + 2 + i, viewport.getHeight() - 4 - i);
        int k = viewport.getBottom() - barHeight;
        horizontalScroll.setBounds(viewport.getLeft(), k, viewport.getWidth());
        // Ranges are computed only once content exists; before loadPage they stay 0.
        if(rootBlock != null)
        {
            int l = rootBlock.bounds.getHeight();
            if(flag)
                l += Context.verticalInset;
            int i1 = rootBlock.bounds.getWidth();
            // A negative range means the content fits, so it is clamped to 0.
            scrollRangeX = i1 - viewport.getWidth();
            if(scrollRangeX < 0)
                scrollRangeX = 0;
            int j1 = 0;
            if(scrollRangeX > 0)
                j1 = 8;
            // The vertical range is content height (plus the vertical inset when flag is set)
            // minus the viewport height, less 8 px when there is horizontal overflow. Content 500
            // in a 300 px viewport without overflow gives 200.
            scrollRangeY = l - (viewport.getHeight() - j1);
            if(scrollRangeY < 0)
                scrollRangeY = 0;
            verticalScroll.setRange(viewport.getHeight(), l);
            horizontalScroll.setRange(viewport.getWidth(), i1);
        }
    }

    public static void clearActiveLink()
    {
        // activeLink is static, so it is shared by all pages.
        if(activeLink != null)
            activeLink = null;
    }

    protected final boolean handleClick(int i, int j)
    {
        // The active link is cleared on every click, even one that hits nothing.
        clearActiveLink();
        pointer.moveTo(i, j);
        // focusState is 0 while a click is handled, 1 when the focused element was hit again, and
        // -1 when the click focused nothing.
        context.focusState = 0;
        Box obj;
        if(Link.isClickable(obj = rootBlock.findAt(pointer)))
            activeLink = (Link)obj;
        if(focusedElement != null && obj == focusedElement)
        {
            context.focusState = 1;
            return true;
        }
        boolean flag = true;
        // Only a visible, enabled Labeled box takes focus.
        if(obj == null || !obj.bounds.intersects(viewport))
            flag = false;
        if(!(obj instanceof Labeled) || Link.isDisabled(obj))
            flag = false;
        if (flag)
            setFocus(obj, true);
        else
            context.focusState = -1;
        return flag;
    }

    protected final boolean pressFocused(boolean flag)
    {
        if(currentElement != null && currentElement.bounds.intersects(viewport))
        {
            boolean flag1 = true;
            // With flag set, a press is refused when the last click focused nothing.
            if(flag && context.focusState < 0)
                flag1 = false;
            if(flag1)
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

    protected final void drawContent(Graphics g)
    {
        statusBar.paint(g);
        // Push and pop must stay paired. The status bar is drawn before the clip is pushed.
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

    private void parseChildren(HtmlNode ahtmlnode[], Box obj)
    {
        for(int i = 0; i < ahtmlnode.length; i++)
        {
            Box obj1;
            // Ticked for every node, nested ones included, since parsing recurses through here.
            Scheduler.tick();
            // an empty paragraph directly followed by a line break is skipped
            if(ahtmlnode[i].tag.equals("p") && ahtmlnode[i].getText() != null && ahtmlnode[i].getText().trim().length() == 0 && i + 1 < ahtmlnode.length && ahtmlnode[i + 1].tag.equals("br"))
                continue;
            if((obj1 = parseTag(ahtmlnode[i], obj)) != null)
                obj.addChild(obj1);
        }

        System.gc();
    }

    private Box parseTag(HtmlNode htmlnode, Box obj)
    {
        Box b = null;
        if(htmlnode.tag.equals("p"))
            b = parseParagraph(htmlnode, obj);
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
                    String s5 = htmlnode.getAttribute("w");
                    int i5 = 0;
                    int j3 = 0;
                    boolean flag = false;
                    if(s5 != null)
                    {
                        // A single percent flag serves both sizes; when h is present, its suffix
                        // decides it.
                        if(flag = s5.endsWith("%"))
                        {
                            s5 = s5.substring(0, s5.length() - 1);
                        }
                        i5 = Strings.toPixels(s5);
                    }
                    if((s5 = htmlnode.getAttribute("h")) != null)
                    {
                        if(flag = s5.endsWith("%"))
                        {
                            s5 = s5.substring(0, s5.length() - 1);
                        }
                        j3 = Strings.toPixels(s5);
                    }
                    b = new Widget2(context, i5, j3, flag);
                } else
                if(htmlnode.tag.equals("hlink"))
                    addLink(htmlnode);
                else
                if(htmlnode.tag.equals("input"))
                {
                    boolean flag1 = false;
                    String s6;
                    if((s6 = htmlnode.getAttribute("smiles")) != null && s6.equals("0"))
                        flag1 = true;
                    b = new InputField(htmlnode.getAttribute("name"), htmlnode.getAttribute("value"), htmlnode.getAttribute("phone"), flag1, context);
                    if((s6 = htmlnode.getAttribute("size")) != null)
                    {
                        int j6 = Integer.parseInt(s6);
                        ((InputField)b).setSize(j6);
                    }
                    int k6 = obj.getWidth();
                    s6 = htmlnode.getAttribute("w");
                    if(s6 != null && s6.endsWith("%") == true)
                    {
                        // A "%" width is kept as a percentage instead of being turned into pixels.
                        int percent = Integer.parseInt(s6.substring(0, s6.length() - 1));
                        b.setWidthPercent(percent);
                    } else
                    {
                        int width;
                        // A width equal to the parent width, including a missing w, loses 3 px:
                        // 240 becomes 237.
                        if((width = parseWidth(s6, k6)) == k6)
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
                    Vector vector;
                    String s1 = null;
                    if(!(vector = RaitSource.getItems(Integer.parseInt(htmlnode.getAttribute("ic")))).isEmpty())
                    {
                        for(int j2 = 0; j2 < vector.size(); j2++)
                            if((b = parseImage(OptionPicker.parseHtml(s1 = (String)vector.elementAt(j2))[0])) != null)
                                obj.addChild(b);
                            else
                                Log.sout("error in parse tag RAIT");

                    }
                    // The images were already added to obj inside the loop. Clearing b keeps the
                    // caller from adding the last one a second time.
                    b = null;
                } else
                if(htmlnode.tag.equals("table"))
                    b = parseTable(htmlnode, obj);
                else
                if(htmlnode.tag.equals("pers"))
                {
                    if(htmlnode.getAttribute("head") != null)
                    {
                        int k1 = Strings.toPixels(htmlnode.getAttribute("head"));
                        int l2 = Strings.toPixels(htmlnode.getAttribute("body"));
                        boolean flag2 = false;
                        boolean flag3 = false;
                        boolean flag4 = false;
                        String s9;
                        if((s9 = htmlnode.getAttribute("change_head")) != null && s9.equals("1"))
                            flag2 = true;
                        if((s9 = htmlnode.getAttribute("change_body")) != null && s9.equals("1"))
                            flag3 = true;
                        if((s9 = htmlnode.getAttribute("show_default")) != null && s9.equals("1"))
                            flag4 = true;
                        b = new PersonalBlock(htmlnode.getAttribute("name"), k1, l2, flag2, flag3, flag4, context);
                    } else
                    {
                        b = new PersonalBlock(htmlnode.getAttribute("params"), Strings.toPixels(htmlnode.getAttribute("w")), Strings.toPixels(htmlnode.getAttribute("h")), context);
                    }
                    String s3 = htmlnode.getAttribute("href");
                    String s7 = htmlnode.getAttribute("hint");
                    Link obj1 = (Link)b;
                    // Hint wins over href, and href over title. confirm is applied in every case.
                    if((s7) != null)
                        obj1.setHint(s7);
                    else
                    if((s3) != null)
                        obj1.setHref(s3, htmlnode.getAttribute("action"));
                    else
                    {
                        String title;
                        if((title = htmlnode.getAttribute("title")) != null)
                            obj1.setTitle(title, htmlnode.getAttribute("lst"), htmlnode.getAttribute("lst_action"));

                    }
                    String s8;
                    if((s8 = htmlnode.getAttribute("confirm")) != null)
                        obj1.setConfirm(s8, htmlnode.getAttribute("btn_yes"), htmlnode.getAttribute("btn_no"));
                } else
                if(htmlnode.tag.equals("scrollbox"))
                {
                    HtmlNode ahtmlnode[];
                    if((ahtmlnode = htmlnode.getChildren()) != null)
                    {
                        int i = 0;
                        int l4 = 0;
                        int i6 = 0;
                        boolean flag5 = false;
                        String s12;
                        if((s12 = htmlnode.getAttribute("w")) != null)
                            i = parseWidth(s12, obj.getWidth());
                        // A missing h counts as 100 percent. Percentages are of
                        // Fonts.getHeight(3), not of the parent: 200% with a 12 px font gives 24
                        // px.
                        if((s12 = htmlnode.getAttribute("h")) == null)
                        {
                            i6 = 100;
                            flag5 = true;
                        } else
                        {
                            if(s12.endsWith("%"))
                            {
                                flag5 = true;
                                s12 = s12.substring(0, s12.length() - 1);
                            }
                            i6 = Strings.toPixels(s12);
                        }
                        if(flag5)
                            i6 = (i6 * Fonts.getHeight(3)) / 100;
                        if((s12 = htmlnode.getAttribute("dy")) != null)
                            l4 = Strings.toPixels(s12);
                        boolean flag6 = true;
                        // Clickable unless clickable is "0".
                        if((s12 = htmlnode.getAttribute("clickable")) != null && s12.equals("0"))
                            flag6 = false;
                        b = new ScrollBox(context, i, i6, l4, htmlnode.getAttribute("action"), flag6);
                        for(int j7 = 0; j7 < ahtmlnode.length; j7++)
                            if((node = parseTag(ahtmlnode[j7], b)) != null)
                                b.addChild(node);

                    }
                } else
                if(htmlnode.tag.equals("refresh"))
                {
                    int i4 = Strings.toPixels(htmlnode.getAttribute("time"));
                    b = new Refresher(context, htmlnode.getAttribute("url"), i4);
                    // Only the last refresh tag is kept for startRefresh and stopRefresh.
                    refresher = (Refresher)b;
                } else
                if(htmlnode.tag.equals("hr"))
                {
                    String s10;
                    // Defaults are full parent width, 1 px height and color -1.
                    if((s10 = htmlnode.getAttribute("w")) == null)
                        s10 = "100%";
                    int k = parseWidth(s10, obj.getWidth());
                    if((s10 = htmlnode.getAttribute("h")) == null)
                        s10 = "1";
                    int j5 = Strings.toPixels(s10);
                    if((s10 = htmlnode.getAttribute("color")) == null)
                        s10 = "-1";
                    int k2 = parseColor(s10);
                    b = new Widget2(context, k, j5, k2);
                }
                else if(htmlnode.tag.equals("portal"))
                {
                    int l5 = Strings.toPixels(htmlnode.getAttribute("h"));
                    b = new Portal(context, htmlnode.getAttribute("colors"), l5, htmlnode.getAttribute("rand"));
                }
            } else
            {
                // img is marked as an image so it takes the image branch below.
                if(htmlnode.tag.equals("img"))
                    htmlnode.setAttribute("image", "1");
                Box parent = obj;
                HtmlNode htmlnode1 = htmlnode;

                HtmlPage page = this;
                String s14 = htmlnode1.getText();
                String s2 = htmlnode1.getAttribute("href");
                String s4 = htmlnode1.getAttribute("hint");
                String s11 = htmlnode1.getAttribute("confirm");
                String s13 = htmlnode1.getAttribute("title");
                String s15 = htmlnode1.getAttribute("lst");
                String s16 = htmlnode1.getAttribute("lst_action");
                String s17;
                if((s17 = htmlnode1.getAttribute("action")) != null)
                    s17 = s17.toLowerCase();
                String s19;
                int k3 = 0;
                if((s19 = htmlnode1.getAttribute("button")) != null && s19.equals("1"))
                    k3 = 1;
                int l6 = 0;
                if((s19 = htmlnode1.getAttribute("image")) != null && s19.equals("1"))
                    l6 = 1;
                if((s19 = htmlnode1.getAttribute("image_anim")) != null && s19.equals("1"))
                    l6 = 1;
                elementCounter++;
                // links split from one tag share this group id
                String s18 = (new StringBuffer()).append("").append(elementCounter).toString();
                // Text falls back to the text attribute, then to "".
                if(s14 == null)
                    s14 = htmlnode1.getAttribute("text");
                if(s14 == null)
                    s14 = "";
                // button="1" wins over image. A button without w gets width 0 rather than the
                // parent width.
                if(k3 != 0)
                {
                    Box button = new Link(htmlnode1.getAttribute("name"), s14, s2, s17, htmlnode1.getAttribute("param"), htmlnode1.getAttribute("cmd"), htmlnode1.getAttribute("phone"), htmlnode1.getAttribute("code"), htmlnode1.getAttribute("sms_extra"), page.context);
                    s19 = htmlnode1.getAttribute("w");
                    int width = 0;
                    if(s19 != null)
                        width = parseWidth(s19, parent.getWidth());
                    button.setWidth(width);
                    if(s11 != null)
                        ((Link)button).setConfirm(s11, htmlnode1.getAttribute("btn_yes"), htmlnode1.getAttribute("btn_no"));
                    parent.addChild(button);
                    page.hasButton = true;
                } else
                if(l6 != 0)
                {
                    Box image;
                    if((image = page.parseImage(htmlnode1)) != null)
                        parent.addChild(image);
                    else
                        Log.sout("create element link, image == null");
                } else
                {
                    Vector vector1 = new Vector();
                    // The text is split into text pieces and inline image pieces. Each piece
                    // becomes its own Link carrying the shared group id.
                    OptionPicker.parseText(s14, vector1, true);
                    for(int i3 = 0; i3 < vector1.size(); i3++)
                    {
                        HtmlNode node1;
                        Box box;
                        boolean flag7 = false;
                        s19 = (node1 = (HtmlNode)vector1.elementAt(i3)).getAttribute("image");
                        if(s19 != null && s19.equals("1"))
                            flag7 = true;
                        if(flag7)
                        {
                            // Image pieces inherit href, hint, title, lst and lst_action from the
                            // tag; confirm and action are not copied.
                            if(s2 != null)
                                node1.setAttribute("href", s2);
                            if(s4 != null)
                                node1.setAttribute("hint", s4);
                            if(s13 != null)
                                node1.setAttribute("title", s13);
                            if(s15 != null)
                                node1.setAttribute("lst", s15);
                            if(s16 != null)
                                node1.setAttribute("lst_action", s16);
                            box = page.parseImage(node1);
                        }
                        else if(s4 != null)
                            box = new Link(node1.getText(), s4, page.context);
                        else if(s13 != null)
                            box = new Link(node1.getText(), s13, s15, s16, page.context);
                        else
                        {
                            box = new Link(node1.getText(), s2, s17, page.context);
                            if(s11 != null)
                                ((Link)box).setConfirm(s11, htmlnode1.getAttribute("btn_yes"), htmlnode1.getAttribute("btn_no"));
                        }
                        if(box != null)
                            ((Link)box).setGroup(s18);
                        if(box != null)
                            parent.addChild(box);
                    }

                }
            }
        }
        // Null means the caller has nothing to add. Either no box was made (hlink, unknown tags,
        // scrollbox without children) or the boxes were already added to obj (a, img, rait, p).
        return b;
    }

    private TextBlock parseParagraph(HtmlNode htmlnode, Box obj)
    {
        String s = null;
        int fontId = 0;
        String s1;
        if((s1 = htmlnode.getAttribute("font")) != null)
            fontId = Integer.parseInt(s1);
        try
        {
            parseColor(htmlnode.getAttribute("color"));
        }
        catch(NullPointerException nullpointerexception) { }
        Vector vector = new Vector();
        s = htmlnode.getText();
        OptionPicker.parseText(s, vector, true);
        for(int i = 0; i < vector.size(); i++)
        {
            HtmlNode node;
            String s2;
            int id = 0;
            if((s2 = (node = (HtmlNode)vector.elementAt(i)).getAttribute("image")) != null && s2.equals("1"))
                id = 1;
            Box b;
            if(id == 0)
            {
                b = new TextBlock(node.getText(), fontId, context);
                HtmlNode children[];
                if((children = htmlnode.getChildren()) != null && children.length > 0)
                    parseChildren(children, b);
            } else
            {
                b = parseImage(node);
            }
            if(b != null)
                obj.addChild(b);
        }

        // Always null, because every block is added to obj here. The caller must not add anything
        // for a paragraph.
        return null;
    }

    private Box parseImage(HtmlNode htmlnode)
    {
        int i = 0;
        int j = 0;
        try
        {
            // Integer.parseInt also throws on null. A missing w leaves both sizes 0; a missing h
            // keeps the parsed w with height 0.
            i = Integer.parseInt(htmlnode.getAttribute("w"));
            j = Integer.parseInt(htmlnode.getAttribute("h"));
        }
        catch(NumberFormatException numberformatexception) { }
        String s = htmlnode.getAttribute("src");
        boolean flag = false;
        String s1;
        // store="1", or a src starting with a digit, sets the flag passed to the animated link and
        // to bindImage. An empty src throws at charAt(0).
        if((s1 = htmlnode.getAttribute("store")) != null && s1.equals("1"))
            flag = true;
        else
        if(s != null && Character.isDigit(s.charAt(0)))
            flag = true;
        String s2 = htmlnode.getAttribute("href");
        String s3 = htmlnode.getAttribute("hint");
        boolean flag1 = false;
        if((s1 = htmlnode.getAttribute("image_anim")) != null && s1.equals("1"))
            flag1 = true;
        if((s1 = htmlnode.getAttribute("anim")) != null && s1.equals("1"))
            flag1 = true;
        Link link;
        if(!flag1)
            link = new Link(i, j, s, context);
        else
            link = new Link(i, j, s, htmlnode.getAttribute("frames_delay"), htmlnode.getAttribute("frames_seq"), flag, context);
        // Hint wins over href, and href over title.
        if(s3 != null)
            link.setHint(s3);
        else
        if(s2 != null)
            link.setHref(s2, htmlnode.getAttribute("action"));
        else
        {
            String s4;
            if((s4 = htmlnode.getAttribute("title")) != null)
                link.setTitle(s4, htmlnode.getAttribute("lst"), htmlnode.getAttribute("lst_action"));
        }
        String s5;
        if((s5 = htmlnode.getAttribute("confirm")) != null)
            link.setConfirm(s5, htmlnode.getAttribute("btn_yes"), htmlnode.getAttribute("btn_no"));
        // Only non-animated images with a src are bound through Context.bindImage.
        if(!flag1 && s != null)
            Context.bindImage(link, this, flag);
        return link;
    }

    private Box parseTable(HtmlNode htmlnode, Box obj)
    {
        String s = htmlnode.getAttribute("bgcolor");
        // -1 when bgcolor is absent.
        int i = -1;
        if(s != null)
            i = parseColor(s);
        int j = parseAlign(htmlnode.getAttribute("align"));
        int k = parseVAlign(htmlnode.getAttribute("valign"));
        Table table = new Table(htmlnode, i, j, k, context);
        String s2 = htmlnode.getAttribute("w");
        int k1 = parseWidth(s2, obj.getWidth());
        table.setWidth(k1);
        Log.sout((new StringBuffer()).append("page.tableW = ").append(k1).toString());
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
        // The colon must not be first: "2:#FF0000" sets column 2.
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
        // Row index j1 counts every child, so non-tr nodes still use up a row number. Column index
        // j2 counts cells the same way.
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
                // Every cell sets its column width. The last row's cell wins, and a cell without w
                // sets 0.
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

    private OptionSource parseSelect(HtmlNode htmlnode)
    {
        OptionSource optionsource = null;
        HtmlNode ahtmlnode[] = htmlnode.getChildren();
        int i = 0;
        // Options are counted first to size both arrays; other children are ignored.
        for(int k = 0; k < ahtmlnode.length; k++)
            if(ahtmlnode[k].tag.equals("option"))
                i++;

        String s[] = new String[i];
        String as[] = new String[i];
        int j = 0;
        // Width is the widest option text in font 2, at least 20 px, plus 16: a widest text of 50
        // gives 66.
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

    private void addLink(HtmlNode htmlnode)
    {
        // The first hlink with a given name wins; later ones with the same name are dropped.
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
        // Links are applied in the order added, so a value that contains another #name# can be
        // replaced by a later link.
        for(int i = 0; i < links.size(); i++)
        {
            HtmlNode htmlnode;
            String s1 = "#".concat(String.valueOf(String.valueOf((htmlnode = (HtmlNode)links.elementAt(i)).getAttribute("name"))));
            s1 = (new StringBuffer()).append(s1).append("#").toString();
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

    public final boolean pollImages()
    {
        long i;
        // Image work runs at most once per imageCheckInterval (1000 ms). The animation result is
        // returned on every call.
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
                    // A leading "+" is stripped before the lookup and passes true to load.
                    if(s.startsWith("+"))
                    {
                        flag = true;
                        s2 = s.substring(1);
                    }
                    if((link = page.findLink(page.rootBlock, s2)) == null)
                        Log.sout((new StringBuffer()).append("img is null, url = ").append(s2).toString());
                    // Loads only images whose link is at least partly in the viewport and not yet
                    // cached. Off-screen images are tried again on later checks.
                    if(link != null && page.viewport.intersects(link.bounds) && !ImageCache.isCached(s2))
                    {
                        ImageCache.reserve(2);
                        CachedImage cachedimage;
                        if(!(cachedimage = ImageCache.load(s2, page.context)).isReady())
                            cachedimage.load(flag);
                    }
                }

            }
            // The timestamp is taken even when a busy context skipped the work, so the next try
            // waits the full interval.
            lastImageCheck = System.currentTimeMillis();
        }
        if(rootBlock.hasAnimation())
            return true;
        else
            return false;
    }

    protected final void dragTo(int i, int j, boolean flag)
    {
        pointer.moveBy(i, j);
        int k = pointer.getLeft();
        int l = pointer.getTop();
        if(k < 0)
            k = 0;
        if(l < 0)
            l = 0;
        // A pointer past the right or bottom edge of the content is set 10 px inside it.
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

    public final void scrollBy(int i, int j)
    {
        // A zero request returns before any repaint.
        if(i == 0 && j == 0)
            return;
        int k = i;
        int l = j;
        // Clamps so that scrollX stays in 0..scrollRangeX and scrollY in 0..scrollRangeY. With
        // scrollY 10 and j -30, only 10 px are scrolled.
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
            // Content moves opposite to the scroll step. The bars get the new absolute offset.
            rootBlock.moveBy(-k, -l);
            verticalScroll.setPosition(scrollY);
            horizontalScroll.setPosition(scrollX);
            context.repaint();
            return;
        }
    }

    protected final Box findPrevious(int i)
    {
        return moveFocus(-1, -i);
    }

    public final Box findNext(int i)
    {
        return moveFocus(1, i);
    }

    private static Link asLink(Box b)
    {
        // Null for non-links and disabled links, which ends group skipping in moveFocus.
        if(b instanceof Link && !Link.isDisabled(b))
            return (Link)b;
        else
            return null;
    }

    /**
     * An empty list or an out-of-range index gives null.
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

    private Box moveFocus(int i, int j)
    {
        Box result = null;
        // currentIndex is -1 when the focused box is not in elements, so a forward step starts at
        // the first element.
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
                // Steps past every following element of the current group in direction i. It stops
                // at a non-link, a disabled link, a link of another group, or the end of the list.
                for(; (b = elementAt(k)) != null && (link = asLink(b)) != null; k += i)
                {
                    if(link != null)
                        s1 = link.getGroup();
                    if(s1 == null || !s1.equals(s))
                        break;
                }
            }

            // If the next element is visible it takes focus. Otherwise the page scrolls by j, and
            // focus jumps only if the current element has left the viewport.
            if(b != null && viewport.intersects(b.bounds))
            {
                setFocus(b, true);
                result = b;
            } else
            {
                scrollBy(0, j);
                if(currentElement != null && !viewport.intersects(currentElement.bounds))
                    if(i > 0)
                        focusAbove(viewport.getTop());
                    else
                        focusBelow(viewport.getBottom());
            }
        }
        catch(Exception exception) { }
        // Null when focus did not move, including when a step above threw.
        return result;
    }

    private void setFocus(Box b, boolean flag)
    {
        // focusedElement and currentElement are assigned only here, so they always hold the same
        // box.
        focusedElement = (Labeled)b;
        Box b1 = currentElement;
        currentElement = b;
        // indexOf gives -1 for a box outside elements, such as a focusable one dropped by the
        // filter in loadPage but hit by a click.
        currentIndex = elements.indexOf(currentElement);
        // The old element is deactivated before the new one is activated.
        if(b1 != null)
            ((Labeled)b1).onDeactivate();
        if(currentElement != null)
            ((Labeled)currentElement).onActivate();
        if(flag)
        {
            int deltaY = 0;
            int margin = 5;
            int i = currentElement.bounds.getTop() - viewport.getTop();
            // j is how far the element's bottom plus a 5 px margin sticks out below the viewport.
            // For a viewport 0..300 and an element with top 320 and height 40: j = 360 - 300 + 5 =
            // 65.
            int j = (currentElement.bounds.getTop() + currentElement.bounds.getHeight()) - viewport.getBottom() + margin;
            if(i < 0)
                deltaY = i;
            else
            if(j > 0)
            {
                deltaY = j;
                int k;
                // When top - j lies above the viewport top, the step shrinks by the element's
                // distance below the top. With top 100 and j 205, it becomes 105.
                if((k = currentElement.bounds.getTop() - j) < viewport.getTop())
                {
                    deltaY = viewport.getTop() - k;
                }
            }
            // scroll at most a third of the viewport at once
            if (Math.abs(deltaY) > viewport.getHeight() / 3)
                deltaY = (deltaY < 0 ? -1 : 1) * (viewport.getHeight() / 3);
            // With a 300 px viewport one focus change scrolls at most 100 px, so the element may
            // still be partly hidden.
            scrollBy(0, deltaY);
        }
        // The old group is switched off before the new group is switched on, so refocusing within
        // one group leaves it active.
        if(currentElement != b1 && b1 != null)
            syncSameText((Labeled)b1, false);
        syncSameText((Labeled)currentElement, true);
        context.repaint();
    }

    private void syncSameText(Labeled labeled, boolean flag)
    {
        String s = null;
        if((labeled instanceof Link))
            s = ((Link)labeled).getGroup();
        if(s != null)
        {
            // Every element of the group gets the same call, including the one passed in.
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

    public final int getCursorType()
    {
        int i = -1;
        if(currentElement == null)
            return -1;
        if(!viewport.intersects(currentElement.bounds))
            return -1;
        // PersonalBlock is tested before Link, so its own kind wins. Elements matching no case
        // give -1.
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

    protected final void scrollUpPage()
    {
        int i;
        // A page step is the viewport height less 10 px of overlap, capped by what the bar still
        // allows: 300 px gives 290.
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

    private void scrollAndFocus(int i, boolean flag)
    {
        // With zero distance only the focus is updated.
        if(i != 0)
            scrollBy(0, i);
        if(flag)
            focusAbove(viewport.getTop());
        else
            focusBelow(viewport.getBottom());
    }

    private Box focusAbove(int i)
    {
        if(elements.isEmpty())
            return null;
        Box b = null;
        for(int j = elements.size() - 1; j >= 0;)
        {
            Box b1;
            // The scan walks back from the last element and stops at the first one whose top is
            // above i, so it assumes the list runs top to bottom. The result is the first element
            // of that trailing run.
            if((b1 = (Box)elements.elementAt(j)).bounds.getTop() >= i)
            {
                j--;
                b = b1;
            } else
            {
                break;
            }
        }

        // Focus moves only when the found element differs from the current one and is at least
        // partly visible. The element is returned either way.
        if(b != null && b != currentElement && viewport.intersects(b.bounds))
            setFocus(b, true);
        return b;
    }

    private Box focusBelow(int i)
    {
        if(elements.isEmpty())
            return null;
        Box b = null;
        for(int j = 0; j < elements.size();)
        {
            Box b1;
            // Stops at the first element reaching below i and keeps the one before it, so it
            // assumes the list runs top to bottom.
            if((b1 = (Box)elements.elementAt(j)).bounds.getBottom() <= i)
            {
                b = b1;
                j++;
            } else
            {
                break;
            }
        }

        // Unlike focusAbove, this may focus the current element again.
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

    public final void moveViewport(int i, int j, boolean flag)
    {
        int k = j + Context.sideInset;
        // The root moves by the difference between the requested origin and the current viewport.
        // The viewport is then recomputed without the vertical inset.
        int l = i - viewport.getTop();
        int i1 = k - viewport.getLeft();
        if(rootBlock != null)
            rootBlock.moveBy(i1, l);
        layoutViewport(false);
        layoutScrollBars(false);
    }

    public static String buildButtonTag(String s, String s1, String s2)
    {
        // ("OK", null, null) gives <a button="1">  OK  </a>; with s2 "back", action="back" is
        // added.
        String s3 = "<a button=\"1\"";
        if(s2 != null)
            s3 = (new StringBuffer()).append(s3).append(" action=\"").append(s2).append("\"").toString();
        s3 = (new StringBuffer()).append(s3).append(">").toString();
        s3 = (new StringBuffer()).append(s3).append("  ").toString();
        s3 = (new StringBuffer()).append(s3).append(s).toString();
        s3 = (new StringBuffer()).append(s3).append("  ").toString();
        s3 = (new StringBuffer()).append(s3).append("</a>").toString();
        return s3;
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

    private static int parseColor(String s)
    {
        // A leading '#' selects hex digits. Anything else is read as a signed decimal, so "-1"
        // gives -1. An empty string throws at charAt(0).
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
                // Each digit is weighted by 16 to the power of the digits after it. The shift is
                // (l - i1 - 1) * 4 because subtraction binds tighter than <<. For "#1A": 1 * 16 +
                // 10 * 1 = 26. Any character outside 0-9, A-F and a-f counts as 0.
                i += j * (1 << (l - i1 - 1 << 2));
                j = 0;
            }

            return i;
        } else
        {
            return Integer.parseInt(s);
        }
    }

    private static int parseVAlign(String s)
    {
        // center gives 1 and top gives 0; anything else, null included, gives 2.
        if(s != null)
            if(s.equals("center"))
                return 1;
            else
            if(s.equals("top"))
                return 0;
        return 2;
    }

    private static int parseAlign(String s)
    {
        // center gives 1 and right gives 2; anything else, null included, gives 0.
        if(s != null)
            if(s.equals("center"))
                return 1;
            else
            if(s.equals("right"))
                return 2;
        return 0;
    }

    private static int parseWidth(String s, int i)
    {
        // Null gives the full width i, and "50%" of 240 gives 120. Otherwise the value is read as
        // plain pixels.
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

    public static void staticSuperCleaningRoutine()
    {
        // Resets the statics shared by all pages. Group ids start again from 1 afterwards.
        barHeight = 0;
        elementCounter = 0;
        activeLink = null;
    }

}
