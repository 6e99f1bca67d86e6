/*
 * Performs one HTTP GET for the redemption client and returns the status code together with the
 * body decoded as UTF-8 text, with a cap on body size. get opens the connection, sets the method
 * and both timeouts, chooses the input or error stream by status, and hands that stream to read,
 * which drains it against the limit. The connection is disconnected in a finally block, so this
 * also happens when read throws.
 */
package com.garvivik.redemption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

final class UrlConnectionTransport implements RedemptionTransport {

    /**
     * The body went past maximumResponseBytes; RedemptionClient reports it as INVALID_RESPONSE.
     */
    static final class ResponseTooLargeException extends IOException {
        ResponseTooLargeException() {
            super("Response body is too large");
        }
    }

    @Override
    public HttpResult get(URL url, int connectTimeoutMs, int readTimeoutMs,
                          int maximumResponseBytes) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            // Both timeouts are set before getResponseCode, because that call is what connects and
            // sends the request.
            int statusCode = connection.getResponseCode();
            // Error statuses carry their body on the error stream, which may be null.
            InputStream stream = statusCode >= 400
                ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResult(statusCode, read(stream, maximumResponseBytes));
        } finally {
            // Also runs when read throws ResponseTooLargeException, so an oversized body never
            // leaves the connection open.
            connection.disconnect();
        }
    }

    /**
     * Reads one byte past the limit at most, enough to tell that the body is too large.
     */
    private static String read(InputStream stream, int maximumResponseBytes) throws IOException {
        // A 4xx or 5xx answer with no error stream still yields an HttpResult, with an empty body.
        if (stream == null) return "";
        // try-with-resources closes the stream on success and when the size check throws.
        try (InputStream input = stream) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // Each read asks for at most the bytes left before limit+1. With a limit of 1500, a
            // first full read of 1024 leaves a request of at most 477, so the body never grows
            // past 1501 bytes. Once the request length reaches 0, read returns 0 and the loop
            // ends.
            while ((count = input.read(buffer, 0,
                    Math.min(buffer.length, maximumResponseBytes + 1 - body.size()))) > 0) {
                body.write(buffer, 0, count);
                // Only a body longer than the limit throws, so a body of exactly
                // maximumResponseBytes bytes is returned.
                if (body.size() > maximumResponseBytes) throw new ResponseTooLargeException();
            }
            // Decoding after every chunk has been collected keeps a multi-byte character that
            // spans two buffers intact.
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
