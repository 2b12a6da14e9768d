/*
 * Parses an address once with java.net.URI and gives its path and query still percent-encoded, so
 * they can be compared or joined again without being decoded and encoded a second time.
 */
package net;

import java.net.URI;

/**
 * A request address split into its path and its query, as AppUtils.buildUrlWithQuery joins them.
 */
public class RequestUrl {
    public final URI uri;

    public RequestUrl(String url) {
        // Throws IllegalArgumentException for text that is not a valid URI.
        this.uri = URI.create(url);
    }

    /**
     * The encoded path, e.g. "/a/b.php" for "http://h:80/a/b.php?x=1"; "" when the URL has none.
     */
    public String path() {
        return uri.getRawPath();
    }

    /**
     * The encoded query without '?', e.g. "x=1"; null when the URL has no query.
     */
    public String query() {
        return uri.getRawQuery();
    }
}
