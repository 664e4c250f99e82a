package unnamed;

/**
 * Start, stop and refresh callbacks, plus the title and hint strings an implementer supplies.
 */
public interface Listener {
  void onStart();

  void onStop();

  void onRefresh();

  String getTitle();

  String getHint();
}
