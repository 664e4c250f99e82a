/*
 * Spacer box for layout, sized either in pixels or in font units (space widths and hundredths of a
 * line height), with an optional variant filled in one colour. Font metrics are static and
 * computed lazily by initMetrics for the current font size. setStyle clears them and drops the
 * shared blank instance, so the next getInstance matches the new style.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class Widget2 extends Box {
    /**
     * Cached metrics; 0 means not yet computed.
     */
    private static int lineHeight, spaceWidth;
    private static int defaultColor;
    private boolean sized;
    private boolean hasText;
    private static int fontSize;
    private static Widget2 instance;

    static {
        MultiME.classLoaded("hn");
        defaultColor = 0xCACACA;
        fontSize = -1;
    }

    public static Widget2 getInstance(Context context) {
        // The shared instance is zero wide and two thirds of a line high; lineHeight 15 gives 10.
        if (instance == null) instance = new Widget2(context);
        return instance;
    }

    private Widget2(Context context) {
        super(context);
        initMetrics();
        rect.setSize(0, 2*lineHeight/3);
        sized = true;
    }

    public Widget2(Context context, int width, int height, boolean inRows) {
        super(context);        
        initMetrics();
        if (!inRows) {
            rect.setSize(width, height);
        } else {
            // Width 4 with spaceWidth 3 gives 12 px; height 150 with lineHeight 16 gives 24 px.
            rect.setSize(width*spaceWidth, height*lineHeight/100);
        }
        // Only a positive height makes isSized report true.
        if (height > 0) {
            sized = true;
        }
    }
    
    public Widget2(Context context, int width, int height, int color) {
        super(context);
        
        rect.setSize(width, height);
        // Colour -1 picks the default grey. This variant skips initMetrics and is the only one
        // painted.
        if (color == -1) {
            color = defaultColor;
        }
        
        this.color = color;
        
        hasText = true;
    }
    
    private static void initMetrics() {
            // A negative font size means unset and defaults to size 2.
            if(fontSize<0) fontSize=2;        
            if (lineHeight == 0) {
                lineHeight = Fonts.getFontHeight(fontSize);
            }
            if (spaceWidth == 0) {
                spaceWidth = Fonts.charWidth(' ', fontSize);
            }
    }
    
    public static boolean isSized(Box box) {
        if (box instanceof Widget2) {
            if (((Widget2)box).sized) return true;
        }
        return false;
    }

    public final void layoutContent(int x, int y, int width) {
        rect.setPosition(x, y);
        if (!hasText) return;
        // Only the coloured variant has its width clipped to the available width; the others are
        // just moved.
        width = Math.min(rect.getWidth(), width);

        rect.setWidth(width);
    }

    public final void paint(Graphics g) {
        if (! hasText) return;
        rect.fill(g, color);
    }

    public static void setStyle(int fs) {
        // The same size is a no-op; otherwise metrics are recomputed and the singleton is rebuilt
        // on the next getInstance.
        if (fontSize != fs) {
            fontSize = fs;
            lineHeight = 0;
            spaceWidth = 0;
            initMetrics();
            instance = null;
        }
    }
    
        
    public static void staticClinitSuperClone() {
        	MultiME.classLoaded("hn");    		
		defaultColor = 0xCACACA;
		fontSize = -1;
	}
    
    /**
     * Leaves fontSize at 0, not -1, so staticClinitSuperClone must run first to get the default
     * size 2 back.
     */
    public static void staticSuperCleaningRoutine() {
    	lineHeight = 0;
		spaceWidth = 0;
		defaultColor = 0;
		fontSize = 0;
		instance = null;
	}
}
