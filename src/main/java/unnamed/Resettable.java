/*
 * Declares objects that can be reset, saved and restored, each exposing a key and a value.
 */
package unnamed;

public interface Resettable {
	public void reset();

	public void save();

	public void restore();

	public String getKey();

	public String getValue();
}
