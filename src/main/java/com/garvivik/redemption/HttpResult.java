/*
 * Immutable pair of an HTTP status code and body; a null body is stored as an empty string, so
 * getBody never returns null.
 */
package com.garvivik.redemption;

public final class HttpResult {
    private final int statusCode;
    private final String body;

    public HttpResult(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body == null ? "" : body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
