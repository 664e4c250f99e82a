/*
 * Callbacks for an item that is shown, hidden or actioned, and that supplies its own title and
 * text.
 */
package unnamed;

public interface Callback {

    public void onShow();

    public void onHide();

	public void onAction();

	public String getTitle();

    public String getText();
}
