package unnamed;

/**
 * A queued text download: ResourceManager fetches the URL and hands the decoded text here, then
 * keeps the request until takeTextRequest claims it by id.
 */
public final class TextRequest {

    private final String url;
    private final int id;
    private String text;

    public TextRequest(String url, Object source, int id) {
        this.url = url;
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The downloaded text, or null when the download failed. */
    public String getText() {
        return text;
    }
}
