/*
 * Holds one cached image entry: its image, the label it is looked up by, an optional alias, a
 * numeric state and two flags, persistent and cacheable, which every constructor starts as true.
 * Giving an entry an image through setIcon or the image-only constructor marks it loaded (4).
 * Building an entry from a label alone applies ResourceManager.setPlaceholder to it, and
 * resolveByLabel looks the label up again through ResourceManager.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * An image cache entry: the label is its key, the icon its image and the type its state (1 from
 * the jar, 2 from the record store, 3 pending, 4 loaded, 5 failed).
 */
public final class MenuItem {
    private Image icon;
    private String label;
    private String alias;
    private long lastAccess;
    private int type;
    private int fallbackWidth;
    private int fallbackHeight;
    private boolean persistent;
    private boolean cacheable;

    public MenuItem(String label) {
        this.persistent = true;
        this.cacheable = true;
        this.label = label;
        // The type is written after this call, so the entry ends in state 4 whatever the call set
        // it to.
        ResourceManager.setPlaceholder(this, 1);
        this.type = 4;
    }

    /**
     * The icon stays null until setIcon or copyFrom supplies one; with type 3 the entry reads as
     * not ready.
     */
    public MenuItem(String label, int type) {
        this.persistent = true;
        this.cacheable = true;
        this.label = label;
        this.type = type;
    }

    public MenuItem(String label, Image icon, int type) {
        this.persistent = true;
        this.cacheable = true;
        this.label = label;
        this.type = type;
        this.icon = icon;
    }

    public MenuItem(Image icon) {
        this.persistent = true;
        this.cacheable = true;
        this.icon = icon;
        this.type = 4;
    }

    /**
     * Type 5 marks a failed load; type 3 marks an item that is still pending.
     */
    public final boolean isFailed() {
        return this.type == 5;
    }

    /**
     * Copies every field, so this entry takes over the source's state and both flags; the Image
     * reference is shared, not duplicated.
     */
    public final void copyFrom(MenuItem src) {
        this.icon = src.icon;
        this.label = src.label;
        this.alias = src.alias;
        this.lastAccess = src.lastAccess;
        this.type = src.type;
        this.fallbackWidth = src.fallbackWidth;
        this.fallbackHeight = src.fallbackHeight;
        this.persistent = src.persistent;
        this.cacheable = src.cacheable;
    }

    public final void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public final boolean isPersistent() {
        return this.persistent;
    }

    public final void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public final boolean isCacheable() {
        return this.cacheable;
    }

    /**
     * Any image set here, null included, moves the state to 4, so a pending or failed entry stops
     * reading as pending or failed.
     */
    public final void setIcon(Image icon) {
        this.icon = icon;
        this.type = 4;
    }

    public final Image getIcon() {
        return this.icon;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setAlias(String alias) {
        this.alias = alias;
    }

    public final String getAlias() {
        return this.alias;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getType() {
        return this.type;
    }

    /**
     * Without an image the sizes come from fallbackWidth and fallbackHeight, which start at 0.
     */
    public final int getItemWidth() {
        return this.icon == null ? this.fallbackWidth : this.icon.getWidth();
    }

    public final int getItemHeight() {
        return this.icon == null ? this.fallbackHeight : this.icon.getHeight();
    }

    /**
     * Draws nothing while no image is set, so callers can paint pending entries without a null
     * check.
     */
    public final void drawIcon(Graphics g, int x, int y, int anchor) {
        if (this.icon != null) {
            g.drawImage(this.icon, x, y, anchor);
        }

    }

    /**
     * Returns null for an unlabeled entry; otherwise returns whatever ResourceManager.getImageItem
     * gives for the label.
     */
    public final MenuItem resolveByLabel() {
        return this.label == null ? null : ResourceManager.getImageItem(this.label);
    }

    /**
     * Only state 3 counts as not ready, so a failed entry (5) is reported ready just like a loaded
     * one.
     */
    public final boolean isReady() {
        return this.type != 3;
    }

    static {
        // Reports the class to MultiME under the tag it when the class initializes;
        // staticClinitSuperClone repeats the same report on demand.
        MultiME.classLoaded("it");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("it");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
