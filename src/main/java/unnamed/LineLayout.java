package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * One line of text parts laid out left to right. totalWidth is where the next part starts, and
 * maxHeight is the tallest part.
 */
public final class LineLayout {
    private Vector items;
    private int height;
    private int maxWidth;
    private int totalWidth;
    private int startX;
    private int maxHeight;
    private boolean centered;
    private String label;
    private int padding;
    /**
     * One reference shared by all layouts, reset to null after each loop.
     */
    private static TextPart lastItem;

    static{
        MultiME.classLoaded("je");
    }

    public LineLayout(int x, int maxWid, int lineHeight) {
        startX=x;
        maxWidth=maxWid;
        height=lineHeight;
        items=new Vector();
    }

    public final TextPart addItem(String label,int tag,int measured) {
        return addItem(label,tag,measured,-1);
    }

    public final TextPart addItem(String label,int height,int maxWid, int y) {
        // The part is placed at the current totalWidth, and then totalWidth grows by the third
        // argument.
        lastItem =new TextPart(label,height,totalWidth);
        
        lastItem.setWidthLimit(y);
        items.addElement(lastItem);
        totalWidth+=maxWid;
        maxHeight=Math.max(maxHeight, TextMetrics.heightFor(height));
        return lastItem;
    }

    public final TextPart addItem(ViewRequest label,String y) {
        // A null view adds nothing.
        if (label==null) return null;
        
        lastItem =new TextPart(label,y,totalWidth);
        
        items.addElement(lastItem);
        int x=label.getWidth();
        totalWidth+=x;
        maxHeight=Math.max(maxHeight, label.getHeight());
        return lastItem;
    }

    public final void paint(Graphics g, int maxHeight, int x) {
        int count=items.size();
        for (int i=0;i<count;i++) {
            lastItem = (TextPart)items.elementAt(i);
            // Half the tallest part's height is added to the third argument of each part.
            lastItem.paint(g, maxHeight, x+this.maxHeight/2);
        }
        lastItem =null;
    }

    public final void paint(Graphics g, int maxHeight, int x, boolean lineWrap, int charIndex) {
        for (int i=0;i<items.size();i++) {
            lastItem = (TextPart)items.elementAt(i);
            lastItem.paint(g, maxHeight, x, lineWrap, charIndex);
        }
        lastItem =null;
    }

    /**
     * Negative once the parts exceed maxWidth.
     */
    public final int getRemainingWidth() {
        return maxWidth-totalWidth;
    }

    public final int getHeight() {
        return height;
    }

    public final int getX() {
        return startX;
    }

    public final String getText() {
        if (items.isEmpty()) {
            return "";
        }
        String tempStr="";
        int count=items.size();
        for (int i=0;i<count;i++) {
            String cleaned=(lastItem = (TextPart)items.elementAt(i)).getText();
            // Drops an 8-character prefix such as "(12345) " from the first part, so "(12345) hi"
            // reads "hi".
            if ((i==0)&&(cleaned.length()>=8)&&(cleaned.charAt(0)=='(')&&(cleaned.charAt(6)==')'))
                cleaned=cleaned.substring(8);
            tempStr =tempStr+cleaned;
        }
        lastItem =null;
        // A centered line loses its last character.
        if (centered) tempStr=tempStr.substring(0,tempStr.length()-1);
        return tempStr;
    }

    public final void setCentered(boolean centered) {
        this.centered=centered;
    }

    public final boolean isCentered() {
        return centered;
    }

    public final int getPadding() {
        return padding;
    }

    public final void setPadding(int padding) {
        this.padding=padding;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String lbl) {
        label=lbl;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("je");
    }

    public static void staticSuperCleaningRoutine() {
      lastItem =null;
    }
}
