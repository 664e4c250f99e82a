/*
 * Lifecycle and title contract: activate, deactivate, refresh, and supply a title and subtitle.
 */
package unnamed;

public interface Labeled {
	public void onActivate();

	public void onDeactivate();

	public void refresh();

	public String getTitle();

	public String getSubtitle();
}
