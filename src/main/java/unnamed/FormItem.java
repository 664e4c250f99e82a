package unnamed;

/**
 * Base of the rows of a form: place, size and how far the row's text is scrolled.
 */
public abstract class FormItem {

    protected final ItemOwner owner;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected int fullHeight;
    protected int scrollOffset;
    protected int maxScrollOffset;

    protected FormItem(ItemOwner owner) {
        this.owner = owner;
    }
}
