package galaxy;

import unnamed.HttpRequest;

/**
 * A job that an HttpRequest runs in place of a fetch (HttpRequest.setUrlAndPrepare). The program
 * has no such job to run, so load() leaves the request as it is.
 */
public final class Preloader {

    private final HttpRequest request;

    public Preloader(HttpRequest request) {
        this.request = request;
    }

    public void load() {
    }
}
