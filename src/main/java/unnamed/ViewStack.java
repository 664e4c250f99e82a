package unnamed;

/**
 * A ViewGroup as it is: views held by depth and order, painted and moved together.
 */
public final class ViewStack extends ViewGroup {
}
