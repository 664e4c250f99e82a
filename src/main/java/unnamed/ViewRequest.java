package unnamed;

/**
 * A queued object-view download: ResourceManager fetches the view by id and hands its bytes
 * here, where they are loaded into a View.
 */
public final class ViewRequest {

    private final int id;
    private View view;

    public ViewRequest(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The downloaded description, loaded into the view. */
    public void setData(byte[] data) {
        View loaded = new View(id);
        loaded.load(data);
        view = loaded;
    }

    /** The view, or null while it is loading. */
    public View getView() {
        return view;
    }

    public int getWidth() {
        return view == null ? 0 : Math.max(view.getWidth(), view.getArea(true).getWidth());
    }

    public int getHeight() {
        return view == null ? 0 : Math.max(view.getHeight(), view.getArea(true).getHeight());
    }
}
