/*
 * Callbacks for a screen that can be shown, hidden and refreshed, and that reports a title and a
 * subtitle.
 */
package unnamed;

public interface Page
{
    public abstract void onShow();

    public abstract void onHide();

    public abstract void onUpdate();

    public abstract String getTitle();

    public abstract String getSubtitle();
}
