/*
 * Lays out one line of text and view parts from left to right. Each addItem call places a TextPart
 * at the current running width, then advances that width and raises the height of the tallest
 * part. paint gives every part the same origin, and getText joins the parts' text back into one
 * string. lastItem is a static scratch reference shared by every instance; addItem sets it, and
 * the paint and getText methods reset it to null when they finish.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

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

    public final TextPart addItem(String text,int font,int width) {
        return addItem(text,font,width,-1);
    }

    /**
     * A part's offset is totalWidth before this call, so widths 30 then 20 place parts at 0 and 30
     * and leave totalWidth at 50. The width argument drives the advance; the text is not measured
     * here.
     */
    public final TextPart addItem(String text,int font,int width, int widthLimit) {
        lastItem =new TextPart(text,font,totalWidth);
        
        lastItem.setWidthLimit(widthLimit);
        items.addElement(lastItem);
        totalWidth+=width;
        maxHeight=Math.max(maxHeight, TextMetrics.heightFor(font));
        return lastItem;
    }

    /**
     * A null view adds nothing and returns null. Otherwise the view's own width and height advance
     * the line, as the width argument does for text.
     */
    public final TextPart addItem(ViewRequest view,String alt) {
        if (view==null) return null;
        
        lastItem =new TextPart(view,alt,totalWidth);
        
        items.addElement(lastItem);
        totalWidth+=view.getWidth();
        maxHeight=Math.max(maxHeight, view.getHeight());
        return lastItem;
    }

    public final void paint(Graphics g, int x, int y) {
        int count=items.size();
        for (int i=0;i<count;i++) {
            lastItem = (TextPart)items.elementAt(i);
            // Each part is centred half the tallest part's height below y.
            lastItem.paint(g, x, y+maxHeight/2);
        }
        lastItem =null;
    }

    /**
     * Unlike the other paint, this one passes y unchanged with no half-height offset; typing and
     * chars go to each part as given.
     */
    public final void paint(Graphics g, int x, int y, boolean typing, int chars) {
        for (int i=0;i<items.size();i++) {
            lastItem = (TextPart)items.elementAt(i);
            lastItem.paint(g, x, y, typing, chars);
        }
        lastItem =null;
    }

    /**
     * Turns negative once the added widths pass maxWidth, because nothing here refuses an item.
     */
    public final int getRemainingWidth() {
        return maxWidth-totalWidth;
    }

    /**
     * Returns the line height given to the constructor, not the tallest part measured while
     * adding.
     */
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
        String text="";
        int count=items.size();
        for (int i=0;i<count;i++) {
            String cleaned=(lastItem = (TextPart)items.elementAt(i)).getText();
            // A first part of at least 8 chars shaped like "(abcde) hi", with '(' at 0 and ')' at
            // 6, loses its first 8 chars and leaves "hi".
            if ((i==0)&&(cleaned.length()>=8)&&(cleaned.charAt(0)=='(')&&(cleaned.charAt(6)==')'))
                cleaned=cleaned.substring(8);
            text =text+cleaned;
        }
        lastItem =null;
        // When centred, the last character of the joined text is dropped.
        if (centered) text=text.substring(0,text.length()-1);
        return text;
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

    /**
     * Clears the shared static reference so no part stays reachable after the class is reset.
     */
    public static void staticSuperCleaningRoutine() {
      lastItem =null;
    }
}
