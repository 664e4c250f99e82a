/*
 * Contract for objects that paint themselves, handle events, dispose, and supply title text.
 */
package unnamed;

public interface Drawable {
	public void repaint();

	public void handleEvent();

	public void dispose();

	public String getTitle();

	public String getSubtitle();
}
