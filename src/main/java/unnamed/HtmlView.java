/*
 * Turns page markup into a tree of widgets and handles scrolling, focus, taps and delayed image
 * loading for that tree. loadPage parses the text and builds the tree through parseChildren and
 * parseTag, which hand off to the table, image, link and select builders. It then lays the tree
 * out and keeps its active Listener widgets, in tree order, as the focus list elements. Widget
 * bounds stay in screen coordinates: scrollBy shifts the whole tree by the opposite of the scroll,
 * so a visibility check is a plain intersection with viewport. Focus changes through moveFocus,
 * the page and edge scrolls, clickAt and focus, all of which end in setSelected, which blurs and
 * focuses whole groups of links that share an id.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galaxy.ImageKeyIndex;
import galaxy.LoadProgress;
import galaxy.Log;
import multime.MultiME;

public final class HtmlView {

	/**
	 * Stored hlink tags, at most one per name, whose values expandVariables puts into text.
	 */
	private Vector links = new Vector();
	private Vector focusable;
	private ScrollBar vBar;
	private ScrollBar hBar;
	/**
	 * Index of selected in elements, or -1 when the selected widget is not in that list. moveFocus
	 * steps from it.
	 */
	private int selIdx;
	/**
	 * Current scroll offsets, kept between 0 and maxScrollX and maxScrollY by scrollBy.
	 */
	private int scrollX;
	private int scrollY;
	private int maxScrollX;
	private int maxScrollY;
	/**
	 * Root of the widget tree for the current page. It is null until loadPage runs, and methods
	 * such as relayout and scrollBy need it set.
	 */
	private Widget root;
	/**
	 * Screen area the page shows in. Widgets count as visible when their bounds intersect it.
	 */
	protected Rect viewport;
	private Widget selected;
	/**
	 * Focus list built by loadPage: Listener widgets in tree order, without inactive links and
	 * without non-clickable tables and scroll boxes.
	 */
	protected Vector elements;
	/**
	 * The same object as selected, kept as a Listener so clickAt can compare it and
	 * activateFocused can call it.
	 */
	private Listener selectedListener;
	/**
	 * Point reused by clickAt for hit tests and moved by scrollTo.
	 */
	private Rect cursor;
	/**
	 * Paint clip: the viewport less 8 pixels at the bottom while the page scrolls sideways, so the
	 * horizontal bar is not painted over.
	 */
	private Rect clipRect;
	private Browser browser;
	private boolean buttonLinks;
	protected boolean hasElements;
	private String url;
	private long lastLoadTime;
	/**
	 * Least time in milliseconds between two image request passes in loadPendingImages.
	 */
	private long loadInterval = 1000L;
	/**
	 * Image URLs waiting to be requested. A leading "+" marks the image as persistent.
	 */
	protected Vector pendingImages;
	/** Set when a picture without a size of its own has arrived; the page is laid out again once. */
	boolean sizeChanged;
	/**
	 * Link shown as pressed by the last tap. It is static, so it is shared by every view, and
	 * releasePressed clears it.
	 */
	private static LinkElement pressedLink;
	/**
	 * Source of link group ids. Each a or img tag gets the next number, so the pieces of one link
	 * share an id.
	 */
	private static int idCounter;
	/**
	 * Gap between the viewport bottom and the horizontal bar. It is static and is set to 8 by each
	 * constructor.
	 */
	private static int hBarInset;
	/**
	 * Auto-refresh task from the last refresh tag parsed. startRefresh and stopRefresh control it.
	 */
	private AutoRefreshTask refresher;

	static {
		MultiME.classLoaded("jy");
	}

	public HtmlView(Browser b) {
	  this.pendingImages = new Vector();
	  this.clipRect = new Rect();
	  this.viewport = new Rect();
		
		browser = b;
		vBar = new ScrollBar();
		hBar = new ScrollBar(1);
		
		// Must be set before updateScrollBars places hBar at the viewport bottom minus this inset.
		hBarInset = 8;
		
		// The viewport is computed first because the scroll bar geometry is taken from it. With no
		// root yet, updateScrollBars only places the bars.
		updateViewport(true);
		updateScrollBars(true);
		cursor = new Rect();
	}

	/**
	 * Sets the viewport from the browser's view area. The height always loses Browser.topMargin,
	 * but the top only moves down by it when b is set. The clip then drops 8 pixels whenever
	 * sideways scrolling is possible.
	 */
	private void updateViewport(boolean b) {
		int H = browser.viewHeight - Browser.topMargin;
		int x = browser.viewX + Browser.leftMargin;
		int y = browser.viewY;
		if (b) y += Browser.topMargin;
		int W = browser.getViewWidth();
		viewport.setBounds(x, y, W, H);

		int sbh = maxScrollX > 0 ? 8 : 0;
		clipRect.setBounds(viewport.getLeft(), 
							 viewport.getTop(), 
							 viewport.getWidth(), 
							 viewport.getHeight() - sbh);
	}

	/**
	 * Replaces the page. The markup is wrapped, parsed and its first tag used as the page body,
	 * then the widgets are built, laid out at the viewport corner with no scroll, and the focus
	 * list is rebuilt. The first focusable element is selected without scrolling. Always returns
	 * false.
	 */
	public final boolean loadPage(String html, String url) {
		HtmlTag[] tags = OptionPicker.parseHtml(OptionPicker.wrapBody(html));
		HtmlTag page = tags[0];
	
		System.gc();
	
		this.url = url;
		root = new Widget(browser);
		root.setAlignX(0);
		// Top-level widgets size themselves against this width, for example a "100%" hr or a table
		// with no w.
		root.setPrefWidth(browser.getViewWidth());
		
		parseChildren(page.getChildren(), root);
		root.layoutItems(viewport.getLeft(), viewport.getTop(), 0);
    
		// Scroll limits depend on the laid-out size of root, so this must follow layoutItems. The
		// clip below in turn needs the new maxScrollX.
		updateScrollBars(true);
		scrollBy(0, 0);
		
		int sbh = maxScrollX > 0 ? 8 : 0;
		clipRect.setBounds(viewport.getLeft(), 
							 viewport.getTop(), 
							 viewport.getWidth(), 
							 viewport.getHeight() - sbh);
		
		Vector v = new Vector();
		root.collectItems(v);
		// Each kept widget must be a Listener and not an inactive link. Tables and scroll boxes
		// must also be clickable. After a removal, i is stepped back so the element that shifted
		// into slot i is checked too.
		for (int i = 0; i < v.size(); i++) {
			boolean remove = false;
			Widget w = (Widget) v.elementAt(i);
			if (!(w instanceof Listener) 
					|| LinkElement.isInactive(w)) {
				remove = true;
			}
			if (w instanceof Table 
					&& !((Table) w).isClickable()) {
				remove = true;
			}
			if (w instanceof Focusable 
					&& !((Focusable) w).isClickable()) {
				remove = true;
			}
			if (remove) {
				v.removeElementAt(i--);
			}
		}
		
		elements = v;
		
		if (!elements.isEmpty()) {
			hasElements = true;
			setSelected((Widget) elements.firstElement(), false);
		}
	
	 	System.gc();
	  return false;
	}

	public final String getUrl() {
		return url;
	}

	/**
	 * Depth-first search for the first link whose image URL contains l as a substring. A child
	 * that is itself a link is tested but not searched further; any other child is searched
	 * recursively. Returns null for a null or childless widget.
	 */
	private LinkElement findLink(Widget w, String l) {
		if (w == null 
				|| w.childCount == 0) return null;
		
		for (int i = 0; i < w.childCount; i++) {
			LinkElement el = null;
			if (LinkElement.isLink(w.children[i])) {
				el = (LinkElement)  w.children[i];
			} else {
				el = findLink(w.children[i], l);
			}
			
			if (el == null) continue;

			String s = el.getImageUrl();
			if (s != null 
					&& s.indexOf(l) >= 0) {
				return el;
			}
		}
		
		return null;
	}
	
	/** Lays the page out again where it stands, keeping the scroll position and the focus. */
	public final void relayout() {
	  // Laying out at the viewport corner minus the scroll offset keeps the content where it was
	  // on screen, so scrollX and scrollY stay valid.
	  root.layoutItems(viewport.getLeft() - scrollX, viewport.getTop() - scrollY, 0);
	  updateScrollBars(true);
	}
	
	/**
	 * Places the bars, then sets the scroll limits from the size of root. When b is set, the
	 * content height counts Browser.topMargin as well. A visible horizontal bar takes 8 pixels
	 * from the usable height. For example, a 240x300 viewport with 300x500 content gives
	 * maxScrollX 60 and maxScrollY 500 - 292 = 208. With 240x500 content it gives 0 and 200.
	 */
	private void updateScrollBars(boolean b) {
	  int x = viewport.getRight();
	  vBar.setGeometry(x, viewport.getTop() + 2, viewport.getHeight() - 4);
	  
	  int y = viewport.getBottom() - hBarInset;
	  hBar.setGeometry(viewport.getLeft(), y, viewport.getWidth());
	  
	  if (root == null) return;
	  
	  int H = root.bounds.getHeight();
	  if (b) H += Browser.topMargin;
	  
	  int W = root.bounds.getWidth();
	    
	  maxScrollX = W - viewport.getWidth();
	  if (maxScrollX < 0) maxScrollX = 0;
	    
	  int h = maxScrollX > 0 ? 8 : 0;
	  maxScrollY = H - (viewport.getHeight() - h) ;
	  if (maxScrollY < 0) maxScrollY = 0;
	    
	  vBar.setRange(viewport.getHeight(), H);
	  hBar.setRange(viewport.getWidth(), W);
	}
	
	/**
	 * Returns the pressed link to its normal look. Any view can call this because pressedLink is
	 * static.
	 */
	public static void releasePressed() {
	  if (pressedLink != null) {
	    pressedLink.release();
	    pressedLink = null;
	  }
	}

	/**
	 * Handles a tap at screen point x, y and records its result in browser.clickState. The value
	 * is 1 when the selected element is tapped again, 0 when a new visible active Listener is
	 * selected, and -1 when the tap hits nothing usable. A pressable link is shown as pressed
	 * whatever follows. Returns true in the first two cases.
	 */
	protected final boolean clickAt(int x, int y) {
		releasePressed();
		
		cursor.setPosition(x, y);
		browser.clickState = 0;
		
		Widget w = root.hitTest(cursor);
		if (LinkElement.isPressable(w)) {
		  pressedLink = (LinkElement) w;
		  pressedLink.press();
		}
		
		// A second tap on the selected element leaves the selection alone and only sets clickState
		// to 1.
		if (selectedListener != null && w == selectedListener) {
			browser.clickState = 1;
			return true;
		}
		
		boolean b = w != null 
			       && w.bounds.intersects(viewport) 
			       && w instanceof Listener 
			       && !LinkElement.isInactive(w);
		
		if (b) {
			setSelected(w, true);
		} else {
			browser.clickState = -1;
		}
		
		return b;
	}

	/**
	 * Activates the selected element when it is on screen. With b set, it also requires that the
	 * last tap did not miss (clickState 0 or 1). Without b, as for a key press, a visible
	 * selection is always activated.
	 */
	protected final boolean activateFocused(boolean b) {
    Widget s = selected;
    
    if (s == null 
        || !s.bounds.intersects(viewport)) {
      return false;
    }
    
    if (!b 
        || browser.clickState >= 0) {
      selectedListener.activate();
      return true;
    }
    
    return false;
	}
	
	protected final void paintContent(Graphics g) {
	  // The root paint is wrapped in the save and restore calls, after the clip is set to
	  // clipRect.
	  clipRect.applyClip(g);
	  ImageKeyIndex.saveClip(g);
    if (root != null) root.paint(g);
    ImageKeyIndex.restoreClip(g);
	}
	
	public final void paintScrollBars(Graphics g) {
	  vBar.paint(g);
	  hBar.paint(g);
	}

	/**
	 * Builds the widget for each tag and adds it to r, advancing the load progress once per tag. A
	 * p holding only whitespace that comes straight before a br is skipped, so that pair gives a
	 * single break.
	 */
	private void parseChildren(HtmlTag[] t, Widget r) {
		for (int i = 0; i < t.length; i++) {
		  LoadProgress.step();
      if (t[i].name.equals("p") 
          && t[i].getText() != null 
          && t[i].getText().trim().length() == 0 
          && i+1 < t.length 
          && t[i+1].name.equals("br")) {
          
        // do nothing
      } else {
        Widget el = parseTag(t[i], r);
        if (el != null) r.addChild(el);
      }
		}
		
		System.gc();
	}

	/**
	 * Builds the widget for one tag and returns it for the caller to add to r. Some tags (p, a,
	 * img, rait) add their widgets to r themselves and return null. hlink only stores a variable.
	 * Unknown tags also give null.
	 */
	private Widget parseTag(HtmlTag t, Widget r) {
		Widget ret = null;
		if (t.name.equals("p")) {
			ret = parseParagraph(t, r);
		} else if (t.name.equals("br")) {
			ret = TextCell.getInstance(browser);
		} else if (t.name.equals("a") 
				|| t.name.equals("img")) {
			if (t.name.equals("img")) {
		      // Marks the tag as an image so createElementLink takes its image path.
		      t.setAttribute("image", "1");
		  }
			createElementLink(t, r);
		} else if (t.name.equals("space")) {
			// Gap cell. A "%" suffix is stripped and sets b. When both w and h are given, b ends
			// up reflecting h alone: w="50%" with h="10" gives b false.
			int h = 0, w = 0;
			boolean b = false;
			String size = t.getAttribute("w");
			if (size != null) {
				b = size.endsWith("%");
				if (b) size = size.substring(0, size.length() - 1);
				w = ImageKeyIndex.parseInt(size);
			}
			
			size = t.getAttribute("h");
			if (size != null) {
				b = size.endsWith("%");
				if (b) size = size.substring(0, size.length() - 1);
				h = ImageKeyIndex.parseInt(size);
			}
			
			ret = new TextCell(browser, w, h, b);
		} else if (t.name.equals("hlink")) {
		    addHyperlink(t);
	    } else if (t.name.equals("input")) {
	      // smiles is true only when the attribute is exactly "0".
	      boolean smiles = false;
	      String s = t.getAttribute("smiles");
	      if (s != null 
	          && s.equals("0")) {
	        smiles = true;
	      }
	      ret = new InputElement(t.getAttribute("name"),
                               t.getAttribute("value"),
                               t.getAttribute("phone"), 
                               smiles,
                               browser);
	      
        String p = t.getAttribute("size");
        if (p != null) {
          int sz = Integer.parseInt(p);
          ((InputElement) ret).setMaxLength(sz);
        }
        
        // A w ending in "%" becomes a width percent. Otherwise parseSize gives pixels, with no w
        // meaning the full inner width. A result equal to the full width is cut by 3: with inner
        // width 200, both no w and w="200" give 197.
        p =  t.getAttribute("w");
        int W = r.getInnerWidth();
        int w = 0;
        
        boolean b = false;
        if (p != null) {
          b = p.endsWith("%");
        }
        if (b) {
          p = p.substring(0, p.length() - 1);            
          w = Integer.parseInt(p);
          
          ret.setWidthPercent(w);
        } else {
          w =  parseSize(p, W);
          if (w == W) w -= 3;
          
          ret.setPrefWidth(w);
        }
	      
		} else if (t.name.equals("select")) {
		    ret = parseSelect(t);
	    } else if (t.name.equals("chbox")) {
	      ret = new CheckBoxElement(t.getAttribute("name"), 
                                  t.getAttribute("value"), 
                                  browser);
      } else if (t.name.equals("rait")) {
        // Each string from the rating set is parsed as markup, and its first tag is built as an
        // image added straight to r, so no widget is returned.
        int icon = Integer.parseInt(t.getAttribute("ic"));
        
        Vector v = ResourceLoader.getRatingImages(icon);
        if(!v.isEmpty()) {
          for(int i = 0; i < v.size(); i++) {
            String s1 = (String) v.elementAt(i);
            HtmlTag hTag[] = OptionPicker.parseHtml(s1);
            Widget ce = parseImage(hTag[0]);
            if(ce != null) {
              r.addChild(ce);
            } else {
              Log.sout("error in parse tag RAIT");
            }
          }
        }
        ret = null;
	    } else if (t.name.equals("table")) {
        ret = parseTable(t, r); 
	    } else if (t.name.equals("pers")) {
	      // A head attribute chooses the head and body form. Otherwise the widget is built from
	      // params with w and h.
	      if (t.getAttribute("head") != null) {
  	      int head = ImageKeyIndex.parseInt(t.getAttribute("head"));
  	      int body = ImageKeyIndex.parseInt(t.getAttribute("body"));
  	      
  	      boolean changeHead = false, changeBody = false, showDefault = false;
  	      
  	      String s = t.getAttribute("change_head");
  	      if (s != null && s.equals("1")) changeHead = true;
  	      
  	      s = t.getAttribute("change_body");
          if (s != null && s.equals("1")) changeBody = true;
  	      
          s = t.getAttribute("show_default");
          if (s != null && s.equals("1")) showDefault = true;
          
  	      ret = new BrowserWidget(t.getAttribute("name"), head, body, changeHead, changeBody, showDefault, browser);
	      } else {	        
	        int w = ImageKeyIndex.parseInt(t.getAttribute("w"));
  	      int h = ImageKeyIndex.parseInt(t.getAttribute("h"));
  	      
  	      ret = new BrowserWidget(t.getAttribute("params"), w, h, browser);
        }
	      
  	    String s = t.getAttribute("href");
        String hint = t.getAttribute("hint");
        
        // The cast requires BrowserWidget to be a LinkElement. Link roles follow the order hint, then
        // href, then title menu. confirm applies on its own.
        LinkElement pe = (LinkElement) ret;
        
        if (hint != null) {
          pe.setHint(hint);
        } else	if (s != null) {
          pe.setHref(s, t.getAttribute("action"));
        } else {
          String title = t.getAttribute("title");
          if (title != null) {
            pe.setTitleMenu(title, t.getAttribute("lst"), t.getAttribute("lst_action"));
          }
        }

        s = t.getAttribute("confirm");
        if (s != null) {
          pe.setConfirm(s, t.getAttribute("btn_yes"), t.getAttribute("btn_no"));
        }
        
	    } else if (t.name.equals("scrollbox")) {
	      HtmlTag[] tags = t.getChildren();
	      if (tags != null) {
  	      // Width comes from w against the parent's inner width, or 0 when w is missing. A missing
  	      // h counts as 100 percent. A percent height is scaled by TextMetrics.getMetric(3): "50%"
  	      // with a metric of 320 gives 160, while "80" stays 80 pixels.
  	      int w = 0, h = 0, dy = 0;
  	      boolean b = true;
  	      
  	      String tmp = t.getAttribute("w");
  	      if (tmp != null) {
  	        w = parseSize(tmp, r.getInnerWidth());
  	      }
      	    
      	  tmp = t.getAttribute("h");
      	  if (tmp == null) {
            h = 100;
            b = true;
      	  } else {
      	    b = tmp.endsWith("%");
      	    if (b) tmp = tmp.substring(0, tmp.length() - 1);
      	    h = ImageKeyIndex.parseInt(tmp);
      	  }
      	      
          if(b) {
            h = h * TextMetrics.getMetric(3) / 100;
          }
      	  
      	  tmp = t.getAttribute("dy");
      	  if (tmp != null) {
      	    dy = ImageKeyIndex.parseInt(tmp);
      	  }
      	  
      	  // The scroll box is clickable unless clickable is exactly "0". Its children are built
      	  // recursively with the box as parent. With no child tags no box is made.
      	  b = true;
      	  tmp = t.getAttribute("clickable");
      	  if (tmp != null) {
      	    if (tmp.equals("0")) {
      	      b = false;
      	    }
      	  }
      	  
  	      ret = new Focusable(browser, w, h, dy, t.getAttribute("action"), b);
  	      
  	      for (int i = 0; i < tags.length; i++) {
  	        Widget elem = parseTag(tags[i], ret);
  	        if (elem != null) ret.addChild(elem);
  	      }
	      }
      } else if (t.name.equals("refresh")) {
        int time = ImageKeyIndex.parseInt(t.getAttribute("time"));
        ret = new AutoRefreshTask(browser, t.getAttribute("url"), time);
        // Only the last refresh tag is kept for startRefresh and stopRefresh, but each one is also
        // returned into the tree.
        refresher = (AutoRefreshTask) ret;
      } else if (t.name.equals("hr")) {	      
        // Defaults are full inner width, 1 pixel high and color "-1", which parseColor reads as
        // the integer -1.
        String s = t.getAttribute("w");
        if (s == null) {
          s = "100%";
        }
        int w = parseSize(s, r.getInnerWidth());

        s = t.getAttribute("h");
        if (s == null) {
          s = "1";
        }
        int h = ImageKeyIndex.parseInt(s);

        s = t.getAttribute("color");
        if (s == null) {
          s = "-1";
        }
        int color = parseColor(s);
        ret = new TextCell(browser, w, h, color);
        
      } else if(t.name.equals("portal")) {
        int height = ImageKeyIndex.parseInt(t.getAttribute("h"));
        ret = new PulseBar(browser, t.getAttribute("colors"), height, t.getAttribute("rand"));
      }
	        
		return ret;
	}

	/**
	 * Splits the paragraph text into pieces and adds a widget for each one straight to r, then
	 * returns null. Text pieces become TextElements with the paragraph's font and color; image
	 * pieces go through parseImage. The paragraph's child tags are parsed into every text piece.
	 */
	private TextElement parseParagraph(HtmlTag t, Widget r) {
		int font = 0;
		int color = 0;

		String sFont = t.getAttribute("font");
		if (sFont != null) {
			font = Integer.parseInt(sFont);
		}

		// parseColor reads s.charAt(0), so a missing color attribute throws NullPointerException
		// here and leaves color at 0.
		try {
			String sColor = t.getAttribute("color");
			color = parseColor(sColor);
		} catch (NullPointerException n) {
			// no color attribute
		}

		Vector v = new Vector();
		OptionPicker.parseText(t.getText(), v, true);

		for (int i = 0; i < v.size(); i++) {
			HtmlTag el = (HtmlTag) v.elementAt(i);

			String image = el.getAttribute("image");
			boolean isImage = image != null && image.equals("1");
			
			Widget e = null;
			if (!isImage) {
				e = new TextElement(el.getText(), font, browser);
				e.color = color;
				HtmlTag[] rTags = t.getChildren();
	      	    if (rTags != null && rTags.length > 0) {
	      	      parseChildren(rTags, e);
		        }
			} else {
				e = parseImage(el);
			}
			
			if (e != null) r.addChild(e);
		}

		return null;
	}

	private Widget parseImage(HtmlTag el) {
		int w = 0, h = 0;
		// Integer.parseInt throws NumberFormatException for null, so a missing w leaves both sizes
		// 0. A missing h keeps the parsed w with h 0.
		try {
			w = Integer.parseInt(el.getAttribute("w"));
			h = Integer.parseInt(el.getAttribute("h"));
		} catch (NumberFormatException e) {
	        // do nothing
	    }

		String name = el.getAttribute("src");
		
		String store = el.getAttribute("store");
		// The image counts as stored when store is "1" or when src starts with a digit. Only the
		// animated constructor and the loader call receive this flag.
		boolean isStore = false;
		if (store != null && store.equals("1")) {
			isStore = true;
		} else if (name != null && Character.isDigit(name.charAt(0))) {
			isStore = true;
		}
		
		String href = el.getAttribute("href");
		String hint = el.getAttribute("hint");
		
		Widget e = null;
		
		String anim = el.getAttribute("image_anim");
        boolean isAnim = anim != null && anim.equals("1");
        
        anim = el.getAttribute("anim");
        isAnim |= anim != null && anim.equals("1");
		if (!isAnim) {
			e = new LinkElement(w, h, name, browser);
		} else {
			e = new LinkElement(w, h, name, el
					.getAttribute("frames_delay"), el.getAttribute("frames_seq"),
					isStore, browser);
		}
		// Link roles go in the order hint, then href, then title menu. confirm is applied on its
		// own.
		LinkElement pe = (LinkElement) e;
		if (hint != null) {
			pe.setHint(hint);
		} else if (href != null) {
			pe.setHref(href, el.getAttribute("action"));
		} else {
			String title = el.getAttribute("title");
	    	if (title != null) {
	    	  pe.setTitleMenu(title, el.getAttribute("lst"), el.getAttribute("lst_action"));
  	    	}
		}
		
		String s = el.getAttribute("confirm");
        if (s != null) {
          pe.setConfirm(s, el.getAttribute("btn_yes"), el.getAttribute("btn_no"));
        }
		
		// Only still images with a src are handed to the loader here.
		if (!isAnim && name != null) {
			Browser.loadImage(pe, this, isStore);
		}

		return pe;
	}

	/**
	 * Builds a Table from table attributes, then applies row and cell attributes and parses each
	 * td's children into its cell. Any tag that is not a tr, or a td in a row, is skipped. The
	 * width is w against the parent's inner width, or the full inner width when w is missing.
	 */
	private Widget parseTable(HtmlTag t, Widget r) {

		String bgcolor = t.getAttribute("bgcolor");
		// The default background is 0xffffffff, which is -1 as an int.
		int bgcol = 0xffffffff;
		if (bgcolor != null) {
			bgcol = parseColor(bgcolor);
		}

		String align = t.getAttribute("align");
		int Align = parseAlign(align);
    
    String valign = t.getAttribute("valign");
    int Valign = parseVAlign(valign);
    
    Table table = new Table(t, bgcol, Align, Valign, browser);
    
    String tableWS = t.getAttribute("w");
    int tableW = r.getInnerWidth();
    
    tableW = parseSize(tableWS, tableW);
    table.setPrefWidth(tableW);
    Log.sout("page.tableW = " + tableW);
    
    String padding = t.getAttribute("padding");
    if (padding != null) {
      int p = ImageKeyIndex.parseInt(padding);
      table.setPadding(p);
    }

    String paddingX = t.getAttribute("padding-x");
    if (paddingX != null) {
      int p = ImageKeyIndex.parseInt(paddingX);
      table.setPaddingX(p);
    }

    String paddingY = t.getAttribute("padding-y");
    if (paddingY != null) {
      int p = ImageKeyIndex.parseInt(paddingY);
      table.setPaddingY(p);
    }
    
    String border = t.getAttribute("border");
    if (border != null && border.equals("1")) {
      table.setBorder(true);
    }
    
    String bordercolor = t.getAttribute("bordercolor");
    if (bordercolor != null) {
      int color = parseColor(bordercolor);
      table.setBorderColor(color);
    } else {
      // With no bordercolor, a table inside a bordered parent gets border color 0.
      boolean isHeader = r.isBordered();
      if(isHeader) {
        table.setBorderColor(0);
      }
    }
    
    String margin = t.getAttribute("margin");
    if (margin != null) {
      int m = ImageKeyIndex.parseInt(margin);
      table.setMargin(m);
    }
    
    String colBG = t.getAttribute("col_bgcolor");
    if (colBG != null) {
      // Format is column, colon, color: "2:#ff0000" sets column 2 to 0xff0000. A value with no
      // colon, or one starting with a colon, is ignored.
      int p = colBG.indexOf(':');
      if (p > 0) {
        String colStr = colBG.substring(0, p);
        int colN = ImageKeyIndex.parseInt(colStr);
        String col = colBG.substring(p+1, colBG.length());
        table.setColumnBackground(colN, parseColor(col));
      }
    }
    
    String clickable = t.getAttribute("clickable");
    if (clickable != null && clickable.equals("1")) {
      table.setClickable(true);
    }
    
    String minColW = t.getAttribute("min_col_width");
    if (minColW != null) {
      table.setMinColumnWidth(parseSize(minColW, r.getInnerWidth()));
    }
    
    String nowrap = t.getAttribute("nowrap");
    if (nowrap != null && nowrap.equals("1")) {
      table.setNoWrap(true);
    }

		HtmlTag[] rows = t.getChildren();

		if (rows == null) {
			return table;
		}

		// row and column numbers are the tag positions, counting skipped tags too
		for (int row = 0, N = rows.length; row < N; row++) {
			HtmlTag tr = rows[row];
			if (!tr.name.equals("tr")) {
				continue;
			}

			HtmlTag[] cols = tr.getChildren();
			if (cols == null) {
				continue;
			}

  		bgcolor = tr.getAttribute("bgcolor");
			if (bgcolor != null) {
				int rowBg = parseColor(bgcolor);
				table.setRowBackground(row, rowBg);
			}
			
			valign = tr.getAttribute("valign");
			if (valign != null) {
			  int rowV = parseVAlign(valign);
			  table.setRowVAlign(row, rowV);
			}
			
			align = tr.getAttribute("align");
			if (align != null) {
			  int rowA = parseAlign(align);
			  table.setRowAlign(row, rowA);
			}
			
			border = tr.getAttribute("border");
			if (border != null) {
			  if (border.equals("1")) {
			    table.setRowBorder(row, true);
			  } else {
			    table.setRowBorder(row, false);
			  }
			}
			
			bordercolor = tr.getAttribute("bordercolor");
			if (bordercolor != null) {
			  int rowBColor = parseColor(bordercolor);
			  table.setRowBorderColor(row, rowBColor);
			}

			for (int col = 0, M = cols.length; col < M; col++) {
				HtmlTag td = cols[col];
				if (!td.name.equals("td")) {
					continue;
				}
				
				Widget cell = table.getCell(col, row);
				// Each td calls setColumnWidth for its column, passing 0 when it has no w.
				cell.setPrefWidth(table.getInnerWidth());
        
        int cellW = 0;
        String cellWS = td.getAttribute("w");
        if (cellWS != null) {
          cellW = parseSize(cellWS, table.getInnerWidth());
        }
        table.setColumnWidth(col, cellW);
        
				bgcolor = td.getAttribute("bgcolor");
				if (bgcolor != null) {
					int cellBg = parseColor(bgcolor);
					table.setCellBackground(col, row, cellBg);
				}
				
				valign = td.getAttribute("valign");
				if (valign != null) {
				  int cellV = parseVAlign(valign);
				  table.setCellVAlign(col, row, cellV);
				}
				
				align = td.getAttribute("align");
				if (align != null) {
				  int cellA = parseAlign(align);
				  table.setCellAlign(col, row, cellA);
				}
				
				border = td.getAttribute("border");
				if (border != null) {
				  if (border.equals("1")) {
				    table.setCellBorder(col, row, true);
				  } else {
				    table.setCellBorder(col, row, false);
				  }
				}
				
				bordercolor = td.getAttribute("bordercolor");
				if (bordercolor != null) {
				  int cellBColor = parseColor(bordercolor);
				  table.setCellBorderColor(col, row, cellBColor);
				}
				
				String minCellW = td.getAttribute("min_col_width");
        if (minCellW != null) {
          table.setColumnMinWidth(col, parseSize(minCellW, r.getInnerWidth()));
        }
        
				String cellWrap = td.getAttribute("nowrap");
				if (cellWrap != null) {
				  if (cellWrap.equals("1")) {
				    table.setColumnNoWrap(col, true);
				  } else {
				    table.setColumnNoWrap(col, false);
				  }
				}

				HtmlTag[] cellTags = td.getChildren();
				if (cellTags != null) {
					parseChildren(cellTags, cell);
				}
			}
		}

		return table;
	}

	/**
	 * Builds a choice widget from the option children, with parallel arrays of display texts and
	 * values. Other child tags are ignored. The width is the widest text in font 2, at least 20,
	 * plus 6 and the arrow image width: a widest text of 50 with a 10-pixel arrow gives 66.
	 */
	private Icon parseSelect(HtmlTag t) {
		HtmlTag[] options = t.getChildren();
		if (options == null) {
			options = new HtmlTag[0];
		}

		int cnt = 0;
		for (int i = 0; i < options.length; i++) {
			if (options[i].name.equals("option")) {
				cnt++;
			}
		}
      
		String[] items = new String[cnt];
		String[] values = new String[cnt];
     
		int item = 0;
		int maxWidth = 20;
		for (int i = 0; i < options.length; i++) {
			if (options[i].name.equals("option")) {
				items[item] = TextRenderer.convert(options[i].getAttribute("text"));
				values[item] = options[i].getAttribute("value");
				if (items[item] != null) {
					int w  = Browser.getFont(2).stringWidth(items[item]);
					if (w > maxWidth) {
						maxWidth = w;
					}
				}
				item++;
			}
		}

		int width = maxWidth + 6 + BodyParts.get(BodyParts.selectArrow).getWidth();

		Icon e = new Icon(t.getAttribute("name"), items, values,
				               t.getAttribute("sel"), browser);
		e.setPrefWidth(width);
		return e;
	}

	/**
	 * Reads "#" followed by hex digits, or a decimal integer. Each hex digit is weighted by 16 to
	 * the power of the digits after it, and characters that are not hex count as 0: "#1A" gives 16
	 * + 10 = 26. Eight digits fill all 32 bits through int wraparound, so "#ffffffff" gives -1. A
	 * null string throws NullPointerException.
	 */
	private static int parseColor(String s) {
	  int c = 0;

	  if(s.charAt(0) == '#') {
	    s = s.substring(1);

	    int N = s.length();
	    for (int i = 0; i < N; ++i) {
	      char ch = s.charAt(i);

	      int n = 0;
	      if (ch >= '0' && ch <= '9') {
	        n = ch - '0';
	      } else if (ch >= 'A' && ch <= 'F') {
	        n = ch - 'A' + 10;
	      } else if (ch >= 'a' && ch <= 'f') {
	        n = ch - 'a' + 10;
	      }
	    
	      c += n * ( 1 << ( ( N - i - 1 ) << 2 ) );
	    }

	  } else {
        c = Integer.parseInt(s);
      }
      
	  return c;
	}
	
	/**
	 * "top" maps to 0 and "center" to 1. Anything else, null included, maps to 2.
	 */
	private static int parseVAlign(String s) {
	  int valign = 2;
    if(s != null) {
      if(s.equals("top")) {
        valign = 0;
      } else if(s.equals("center")) {
        valign = 1;
      } 
    }
    return valign;
	}
	
	/**
	 * "center" maps to 1 and "right" to 2. Anything else, null included, maps to 0.
	 */
	private static int parseAlign(String s) {
	  int ret = 0;
    if(s != null) {
      if(s.equals("center")) {
        ret = 1;
      } else if(s.equals("right")) {
        ret = 2;
      } 
    }
    return ret;
	}
	
	/**
	 * A null size gives r. A "%" suffix gives that share of r with integer division: "50%" of 240
	 * is 120 and "33%" of 100 is 33. Any other text is read as pixels.
	 */
	public static int parseSize(String s, int r) {
	  if (s == null) {
      return r;
    }
    
	  int S = s.length(),
        R;
    if (s.charAt(S - 1) == '%') {
      R = r * Integer.parseInt(s.substring(0, S-1)) / 100;
    } else {
      R = Integer.parseInt(s);
    }
    
	  return R;
  }
	
	/**
	 * Called repeatedly. At most once per loadInterval, and only while the browser is not busy, it
	 * requests each pending image whose link is in view and not yet cached. Entries stay in
	 * pendingImages. lastLoadTime is updated once the interval has passed, even if nothing was
	 * requested. It returns true when the tree reports changes, and runs one relayout when
	 * sizeChanged is set.
	 */
	public final boolean loadPendingImages() {
		long current = System.currentTimeMillis();
		boolean dirty = false;

		if(current - lastLoadTime >= loadInterval) {
		  if(!pendingImages.isEmpty()
				  && !browser.isBusy()) {
		    for(int i = 0; i < pendingImages.size(); i++) {

			    String url = (String) pendingImages.elementAt(i);
			    boolean put = false;
			    // The "+" prefix is removed before the URL search and sets the persistent flag on
			    // the request.
			    if(url.startsWith("+")) {
			      url = url.substring(1);
			      put = true;
			    }
			  
				  LinkElement im = findLink(root, url);
				
				  if(im == null) {
				      Log.sout("img is null, url = " + url);
				  }
				
				  if (im != null 
				      && viewport.intersects(im.bounds)
				      && !ResourceManager.isCached(url)) {
					  ResourceManager.addBehaviorFlags(2);
					  MenuItem mi = ResourceManager.getImageItem(url, browser);
	    			
					  if (!mi.isReady()) {
						  mi.setPersistent(put);
					  }
				  }
		     }
		  }
		
		  lastLoadTime = System.currentTimeMillis();
		}
		
		if (root.hasChanges()) {
			dirty = true;
		}
		if (sizeChanged) {
			sizeChanged = false;
			relayout();
		}
		
		return dirty;
	}

	/**
	 * destX and destY are offsets. The cursor moves by them and is clamped to the content: below 0
	 * it becomes 0, and past the content width or height it becomes 10 less than that size, so y
	 * 520 with height 500 gives 490. The view then scrolls by the same offsets.
	 */
	protected final void scrollTo(int destX, int destY, boolean force) {
	  cursor.translate(destX, destY);
	  int x = cursor.getLeft(), y = cursor.getTop();
	 
	  if (x < 0) x = 0;
	  if (y < 0) y = 0;
	  
	  if (x > root.bounds.getWidth()) x = root.bounds.getWidth() - 10;
	  if (y > root.bounds.getHeight()) y = root.bounds.getHeight() - 10;
	  
	  cursor.setPosition(x, y);
	  
	  scrollBy(destX, destY);
	}

	/**
	 * Clamps the move so the scroll stays between 0 and the limits. With scrollY 50 and maxScrollY
	 * 200, y = -80 moves by -50 and y = 300 moves by 150. The tree shifts the opposite way, which
	 * keeps widget bounds in screen coordinates. Nothing happens when the clamped move is zero.
	 */
	public final void scrollBy(int x, int y) {
		if (x == 0 && y == 0) return;
		int sx = x, 
			sy = y;
		
		if (scrollX + x < 0) sx = -scrollX;
		if (scrollY + y < 0) sy = -scrollY;
		if (scrollX + sx > maxScrollX) sx = maxScrollX - scrollX;
		if (scrollY + sy > maxScrollY) sy = maxScrollY - scrollY;
		
		if (sx == 0 && sy == 0) return;
		
		scrollX = scrollX + sx;
		scrollY = scrollY + sy;
		
		root.shiftBy(-sx, -sy);
		
		vBar.setPosition(scrollY);
		hBar.setPosition(scrollX);
		
		browser.requestRepaint();
	}

	/**
	 * dy is negated so a positive value scrolls up.
	 */
	protected final Widget focusPrevious(int dy) {
		return moveFocus(-1, -dy);
	}

	public final Widget focusNext(int dy) {
		return moveFocus(1, dy);
	}
	
	/**
	 * Returns w as a link only when it is a LinkElement that is not inactive. Otherwise it returns
	 * null.
	 */
	private static LinkElement asLink(Widget w) {
	  LinkElement ret = null;
	  
		if (w instanceof LinkElement
				&& !LinkElement.isInactive(w)) {
			ret = (LinkElement) w;
		}
		
	  return ret;
	}

	/**
	 * Returns null for an empty list or an index out of range, which lets moveFocus run off either
	 * end without an exception.
	 */
	private Widget elementAt(int idx) {
		if (elements.isEmpty()) {
      return null;
    }
    
		if (idx < 0 || idx >= elements.size()) {
			return null;
		}
    
		return (Widget) elements.elementAt(idx);
	}

	/**
	 * Moves through elements by dir. Links sharing the current link's id are stepped over as a
	 * group. A visible target is selected directly. Otherwise the view scrolls by dy, and if the
	 * selection left the view, an element at the edge is chosen. Returns null unless focus moved
	 * directly to a target.
	 */
	private Widget moveFocus(int dir, int dy) {
		Widget ret = null;
		
		int idx = selIdx + dir;
		
		LinkElement current = asLink(selected);
		String currentId = null;
		if (current != null) {
			currentId = current.getLinkId();
		}
		String linkId = null;
		
		try {
		
			Widget w = elementAt(idx);
      
			// Example: if elements 3 and 4 share the id of selected element 2, a forward step
			// lands on 5. The loop also stops at the first non-link, which then becomes the
			// target.
			if (w != null && currentId != null) {
				LinkElement l;
				// skip the links that share the current link's id
				while ((w = elementAt(idx)) != null && (l = asLink(w)) != null) {
				  linkId = l.getLinkId();
					if (linkId == null || !linkId.equals(currentId)) {
					  break;
					} 
          idx += dir;
    		}
			}
    
			if (w != null && viewport.intersects(w.bounds)) {
				setSelected(w, true);
				ret = w;
			} else {
			  // The target is missing or off screen, so the view scrolls instead. If the old
			  // selection has left the view, a forward move selects the earliest element at or
			  // below the new top, and a backward move the last one ending at or above the new
			  // bottom.
			  scrollBy(0, dy);
			  if (selected != null && !viewport.intersects(selected.bounds)) {
			    if(dir > 0) {
			      focusAtOrAbove(viewport.getTop());
			    } else {
			      focusAtOrBelow(viewport.getBottom());
			    }
			  }
      }
		} catch (Exception e) {
		  // do nothing
		}
     
		return ret;
	}

	/**
	 * Makes w the selection. w must be a Listener, which every entry of elements is. When scroll
	 * is set, the element is brought into view with the scroll capped at a third of the viewport
	 * height. Example: with viewport top 20, bottom 320 and height 300, an element at top 330 and
	 * height 20 scrolls by 5 + 350 - 320 = 35. One at top 400 and height 30 would need 115 but
	 * gets 100.
	 */
	private void setSelected(Widget w, boolean scroll) {
		selectedListener = (Listener) w;
		Widget old = selected;
		selected = w;
		selIdx = elements.indexOf(selected);
		
		if (old != null) {
			 ((Listener) old).onBlur();
		}
		
		if (selected != null) {
			((Listener) selected).onFocus();
		}
		
		if (scroll) {
			int dy1 = selected.bounds.getTop() - viewport.getTop();
			int dy2 = 5 + (selected.bounds.getTop() + selected.bounds.getHeight()) - viewport.getBottom();
			int dy = 0;
      
			if(dy1 < 0) {
			  dy = dy1;
			} else if(dy2 > 0) {
			  dy = dy2;
			  // If scrolling to show the bottom would push the top above the viewport, the element
			  // is taller than the view, so its top is aligned instead.
			  int ny = selected.bounds.getTop() - dy2;
			  if(ny < viewport.getTop()) {
			    dy = dy1;
			  }
			}
			
			if(Math.abs(dy) > viewport.getHeight() / 3) {
			  dy = (viewport.getHeight() / 3) * (dy < 0 ? -1 : 1);
			}
			
			scrollBy(0, dy);
		}
		
		// Every link sharing the old or new link's id is blurred or focused with it, so the
		// group highlights as one. When selected equals old, nothing is blurred.
		if (selected != old && old != null) {
		  updateLinkState((Listener) old, false);
		}
		
		if (selected != null) {
      updateLinkState((Listener) selected, true);
    }
		
		browser.requestRepaint();
	}
	
	/**
	 * Focuses or blurs every link in elements that has the same link id as l. Does nothing when l
	 * is not a link or has no id.
	 */
	private void updateLinkState(Listener l, boolean state) {
	  String linkId = null;
	  
	  if(l instanceof LinkElement) {
	    linkId = ((LinkElement) l).getLinkId();
	  }
	  
	  if(linkId == null) return;
	  
	  for(int i = elements.size() - 1; i >= 0; i--) {
	    l = (Listener) elements.elementAt(i);
	    
	    if(!(l instanceof LinkElement)) continue;
	    LinkElement le = (LinkElement) l;
	    String nextId = le.getLinkId();
	    
	    if(linkId.equals(nextId)) {
	      if(state) {
	        le.onFocus();
	      } else {
	        le.onBlur();
	      }
	    }
	  }
	}

	protected final void setInputText(String s) {
	  if (selected == null) return;
	  
	  if (selected instanceof InputElement) {
      ((InputElement) selected).setText(s);
    }
	}

	protected final void pageUp() {
		// One page is the viewport height less 10, capped by how far the view can still move, so a
		// 300-high view moves 290 or less.
		int dy = viewport.getHeight() - 10;
		if (dy > vBar.getPosition()) {
		  dy = vBar.getPosition();
		}
		scrollAndSelect(-dy, true);
	}

	protected final void pageDown() {
		int dy = viewport.getHeight() - 10;
		if (dy > vBar.getRemaining()) {
      dy = vBar.getRemaining();
    }
		scrollAndSelect(dy, false);
	}

	public final void scrollToTop() {
	  scrollAndSelect(-vBar.getPosition(), true);
	}

	protected final void scrollToBottom() {
	  scrollAndSelect(vBar.getRemaining(), false);
	}

	/**
	 * Scrolls vertically, then selects near the new top when moving up or near the new bottom when
	 * moving down.
	 */
	private void scrollAndSelect(int dy, boolean up) {
		if(dy != 0) scrollBy(0, dy);
		if(up) {
		  focusAtOrAbove(viewport.getTop());
		} else {
		  focusAtOrBelow(viewport.getBottom());
		}
	}
	
	/**
	 * Scans from the last element backwards and keeps each one whose top is at or below y,
	 * stopping at the first one above. It returns the earliest of that last run, so the list is
	 * expected in top-to-bottom order. The element is selected only when it differs from the
	 * current selection and is in view, but it is returned either way.
	 */
	private Widget focusAtOrAbove(int y) {
    if (elements.isEmpty()) return null;
    
    Widget w = null, ret = null;
    
    for (int idx = elements.size() - 1; idx >= 0; idx--) {
      w = (Widget) elements.elementAt(idx);
      if (w.bounds.getTop() < y) break;
      ret = w;
    }
    
    if (ret != null 
        && ret != selected
        && viewport.intersects(ret.bounds)) {
      setSelected(ret, true);
    }
    
    return ret;
	}
    
	/**
	 * Scans forward and keeps the last element whose bottom is at or above y before the first one
	 * that reaches past it. That element is selected if it is in view, and returned either way.
	 */
	private Widget focusAtOrBelow(int y) {
	  if(elements.isEmpty()) return null;
    
	  Widget w = null;
	  Widget ret = null;
    
	  int idx = 0;
    
	  for (idx = 0; idx < elements.size(); idx++) {
	    w = (Widget) elements.elementAt(idx);
	    if (w.bounds.getBottom() > y) break;
	    ret = w;
	  }
    
	  if (ret != null && viewport.intersects(ret.bounds)) {
	    setSelected(ret, true);
	  }
    
	  return ret;
	}

	/**
	 * Counts only the top-level widgets of root, not the focus list.
	 */
	public final int getElementCount() {
		if (root == null) return 0; 
		return root.childCount;
	}

	public final Widget getElement(int idx) {
		if (root == null) return null;
		if (idx < 0 || idx >= root.childCount) return null;
		return root.children[idx];
	}
	
	/**
	 * The first hlink with a given name is kept and later ones are ignored.
	 */
	private void addHyperlink(HtmlTag t) {
		for(int i = 0; i < links.size(); i++) {
			HtmlTag curLink = (HtmlTag) links.elementAt(i);
			if(curLink.getAttribute("name").equals(t.getAttribute("name"))) return;
		}
		
		links.addElement(t);
	}
	
  /**
   * Replaces each "#name#" with the stored value, one hlink at a time. With an hlink named nick
   * and valued 42, "Hi #nick#" becomes "Hi 42".
   */
  public final String expandVariables(String txt) {
    
	  for (int i = 0; i < links.size(); i++) {
	    HtmlTag curLink = (HtmlTag) links.elementAt(i);
	    txt = ImageKeyIndex.replace(txt, "#" + curLink.getAttribute("name") + "#", curLink.getAttribute("value"));
    }
	 
	  return txt;
	}
	
	public final int getContentHeight() {
	  if(root != null) {
	    return root.bounds.getHeight();
	  } else {
	    return 0;
	  }
	}

	/**
	 * Moves the view to x, y; note the parameter order. The tree is shifted by the distance from
	 * the old viewport corner, so that distance has to be taken before updateViewport. The
	 * viewport and bar limits are then rebuilt without Browser.topMargin.
	 */
	public final void dragTo(int y, int x, boolean b) {
		browser.viewX = x;
		browser.viewY = y;
		x += Browser.leftMargin;
		
		int dy = y - viewport.getTop(),
        dx = x - viewport.getLeft();
        
		if (root != null) {
			root.shiftBy(dx, dy);
		}
		updateViewport(false);
		updateScrollBars(false);
	}

	/**
	 * Builds an a tag marked as a button, with an optional action and the title padded by two
	 * spaces: title "OK" and action "send" give <a button="1" action="send">  OK  </a>.
	 */
	public static String makeButtonTag(String title, String hlink, String action) {
		
		String tag = "<a button=\"1\"";
		
		if (action != null) {
			tag += " action=\"" + action + "\"";
		}
		
		tag += ">  " + title + "  </a>";
		
		return tag;
	}

	/**
	 * Set once any button link is built, and stays set for the life of the view.
	 */
	public final boolean hasButtonLinks() {
		return buttonLinks;
	}
	
	public final boolean hasElements() {
		return hasElements;
	}

	/** Selects the i-th focusable element without scrolling. */
	public final void focus(int i) {
		Widget w = elements == null ? null : elementAt(i);
		if (w != null) setSelected(w, false);
	}

	public final boolean isInteractive() {
		return hasElements;
	}

	public final boolean hasFocusedLink() {
		return selected instanceof LinkElement;
	}
	
	public final void startRefresh() {
		if (refresher != null) {
			refresher.resume();
		}
	}
	
	public final void stopRefresh() {
		if (refresher != null) {
			refresher.pause();
		}
	}

	public final boolean isRootElement(Widget e) {
		return e != null && e == root;
	}
	
	/**
	 * Builds the widgets for an a or img tag and adds them to r. A button gives one link carrying
	 * its call attributes. Plain text is split into pieces that become text links, using hint,
	 * then title menu, then href with confirm, or images that get the outer link attributes. An
	 * image tag goes straight to parseImage. Only the split pieces get the shared link id.
	 */
	private void createElementLink(HtmlTag t, Widget r) {
    String text = t.getText();
    String href = t.getAttribute("href");
    String hint = t.getAttribute("hint");
    String confirm = t.getAttribute("confirm");
    
    String title = t.getAttribute("title");
    String lst = t.getAttribute("lst");
    String lst_action = t.getAttribute("lst_action");
      
    String action = t.getAttribute("action");
    if (action != null) {
      // The action is stored lowercased for every kind of link.
      action = action.toLowerCase();
    }
      
    String button = t.getAttribute("button");
    boolean isButton = button != null && button.equals("1");
      
    String im = t.getAttribute("image");
    boolean isImage = im != null && im.equals("1");
      
    String anim = t.getAttribute("image_anim");
    boolean isAnim = anim != null && anim.equals("1");

    // One new id per tag, shared by all pieces built from it so setSelected and moveFocus treat
    // them as one link.
    idCounter++;
    
    String idLink = idCounter + "";
    
    boolean replaceImage = false;
    
    // Link text comes from the tag content, then the text attribute, then the empty string.
    if (text == null) text = t.getAttribute("text");
    
    if (text == null) text = "";
    
    replaceImage = isImage || isAnim;
     
    Widget e = null;
    
    if (isButton) {
      
      e = new LinkElement(t.getAttribute("name"),
                          text, 
                          href, 
                          action, 
                          t.getAttribute("param"), 
                          t.getAttribute("cmd"), 
                          t.getAttribute("phone"), 
                          t.getAttribute("code"), 
                          t.getAttribute("sms_extra"), 
                          browser);
      
      String s = t.getAttribute("w");
      // Button width comes from w against the parent's inner width, and is 0 when w is missing.
      int w = s != null ? parseSize(s, r.getInnerWidth()) : 0;
      e.setPrefWidth(w);
      
      if (confirm != null) { 
        ((LinkElement) e).setConfirm(confirm, t.getAttribute("btn_yes"), t.getAttribute("btn_no"));
      }
      
      r.addChild(e);
      buttonLinks = true;
      
    } else if (!replaceImage) {

      Vector v = new Vector();
      OptionPicker.parseText(text, v, true);
        
      for (int i = 0; i < v.size(); i++) {
      
        HtmlTag part = (HtmlTag) v.elementAt(i);
        
        String image = part.getAttribute("image");
        boolean isImage2 = image != null && image.equals("1");
        
        e = null;
        
        if (!isImage2) {
          if (hint != null) {
            e = new LinkElement(part.getText(), hint, browser);
          } else if (title != null) {
            e = new LinkElement(part.getText(), title, lst, lst_action, browser);
          } else {
             e = new LinkElement(part.getText(), href, action, browser);
            if (confirm != null) {
               ((LinkElement) e).setConfirm(confirm, t.getAttribute("btn_yes"), t.getAttribute("btn_no"));
            }
          }
        } else {
          // Copying the outer attributes lets parseImage give an image piece the same hint, href
          // or title menu as the text around it.
          if (href != null) part.setAttribute("href", href);
          if (hint != null) part.setAttribute("hint", hint);
          if (title != null) part.setAttribute("title", title);
          if (lst != null) part.setAttribute("lst", lst);
          if (lst_action != null) part.setAttribute("lst_action", lst_action);
          
          e = parseImage(part);
        }
        
        if (e != null) ((LinkElement) e).setLinkId(idLink);
          
        if(e != null) {
          r.addChild(e);
        }
      }
      
    } else {
      
      e = parseImage(t);
      
      if (e != null) {
        r.addChild(e);
      } else {
       Log.sout("create element link, image == null");
      }
    }
  }

	/**
	 * Repeats the class-load notification made by the static initializer.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("jy");
	}

	/**
	 * Resets the statics. Until a new view sets hBarInset again, hBar sits at the viewport bottom.
	 */
	public static void staticSuperCleaningRoutine() {
		hBarInset = 0;
		// Link ids start again from 1 after this.
		idCounter = 0;
		pressedLink = null;
	}
}
