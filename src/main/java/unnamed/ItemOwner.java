package unnamed;

/**
 * The type of what holds form rows.
 */
public interface ItemOwner {
}
