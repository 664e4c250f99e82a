/*
 * Callback receiving a named event with two integer arguments.
 */
package unnamed;

public interface EventHandler {

  void onEvent(String event, int first, int second);
}
