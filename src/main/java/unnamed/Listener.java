/*
 * Callbacks for focus changes, activation, and title and hint text.
 */
package unnamed;

public interface Listener {
  void onFocus();

  void onBlur();

  void activate();

  String getTitle();

  String getHint();
}
