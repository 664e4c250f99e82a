/*
 * Holds one parsed markup tag: its name, a string attribute table, optional text and an array of
 * child tags that callers build into a tree. Two static tables state which tag names are
 * recognised, and which of those are block tags that can hold other tags. staticClinitSuperClone
 * rebuilds both tables exactly as the static initializer does.
 */
package unnamed;

import java.util.Hashtable;

import multime.MultiME;

public final class HtmlTag{
    protected final String name;
    private Hashtable attributes;
    private HtmlTag[] children;
    private String text;

    private static String[] knownTags;
    private static String[] blockTags;

    static {
        MultiME.classLoaded("fw");
        // Names are compared exactly, so "BR" or "Table" are not recognised; the block list is a
        // subset of this list.
        knownTags = new String[]{"scrollbox", "pers", "hr", "space", "portal", "p", "hlink", "a", "table", "tr", "td", "body", "br", "select", "option", "input", "img", "chbox", "rait", "refresh"};
        blockTags = new String[]{"body", "table", "tr", "td", "select", "scrollbox"};
    }

    public HtmlTag(String name){
        this.name = name;
        attributes = new Hashtable();
    }

    /**
     * Check if the given name is one of the tags this HTML parser understands.
     */
    public static boolean isKnownTag(String tagName){
        if(tagName == null)
        	return false;

        // Accept common self-closing variants
        if(tagName.equals("br/") || tagName.equals("br;"))
            return true;

        // A linear scan is enough for a list of twenty names; it accepts only exact,
        // case-sensitive matches.
        for(int i = 0; i < knownTags.length; i++){
            if(tagName.equals(knownTags[i])){
            	return true;
        	}
        }
        return false;
    }

    /**
     * Check if the given name is one of the block tags.
     */
    public static boolean isBlockTag(String tagName){
        if(tagName == null)
        	return false;

        for(int i = 0; i < blockTags.length; i++){
            if(tagName.equals(blockTags[i])){
            	return true;
        	}
        }
        return false;
    }

    /**
     * Hashtable rejects null keys and values with a NullPointerException, so absent attributes
     * must be left unset rather than stored as null.
     */
    public final void setAttribute(String key, String value){
        attributes.put(key, value);
    }

    /**
     * Gives null for a key that was never set, so callers must check for it.
     */
    public final String getAttribute(String key){
        Object value = attributes.get(key);
        return (String)value;
    }

    public final void setText(String text){
        this.text = text;
    }

    public final String getText(){
        return text;
    }

    public final void setChildren(HtmlTag[] children){
        this.children = children;
    }

    public final HtmlTag[] getChildren(){
        return children;
    }

    public static void staticClinitSuperClone(){
        MultiME.classLoaded("fw");
        knownTags = new String[]{"scrollbox", "pers", "hr", "space", "portal", "p", "hlink", "a", "table", "tr", "td", "body", "br", "select", "option", "input", "img", "chbox", "rait", "refresh"};
        blockTags = new String[]{"body", "table", "tr", "td", "select", "scrollbox"};
    }

    public static void staticSuperCleaningRoutine(){
    }
}
