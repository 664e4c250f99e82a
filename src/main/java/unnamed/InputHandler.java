package unnamed;

/**
 * The type of the text-input handler that a Browser window is given.
 */
public interface InputHandler {
}
