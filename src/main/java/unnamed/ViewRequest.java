package unnamed;

/**
 * A queued object-view download: ResourceManager fetches the view by id and hands its bytes
 * here, where they are loaded into a View.
 */
public final class ViewRequest {

    private final int id;
    private byte[] data;

    public ViewRequest(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** The downloaded view description, or null while it is loading. */
    public byte[] getData() {
        return data;
    }
}
