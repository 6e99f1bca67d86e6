/*
 * Immutable, validated settings for the redemption client: an HTTPS endpoint, connect and read
 * timeouts, a response size cap and a maximum code length. Instances come only from the Builder.
 * Its build method parses and checks each value and throws IllegalArgumentException on the first
 * one out of range. The production factories supply the fixed endpoint and the defaults.
 */
package com.garvivik.redemption;

import java.net.MalformedURLException;
import java.net.URL;

public final class RedemptionConfig {
    private static final String PRODUCTION_ENDPOINT =
        "https://code.studio.example/android/serialnum.php";
    /**
     * Defaults are 10 seconds for each timeout, 8192 response bytes and 19 code characters.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT_MS = 10_000;
    private static final int DEFAULT_READ_TIMEOUT_MS = 10_000;
    private static final int DEFAULT_MAXIMUM_RESPONSE_BYTES = 8 * 1024;
    private static final int DEFAULT_MAXIMUM_CODE_LENGTH = 19;
    /**
     * Upper bounds enforced by build: 65536 response bytes and 255 code characters.
     */
    private static final int MAXIMUM_ALLOWED_RESPONSE_BYTES = 64 * 1024;
    private static final int MAXIMUM_ALLOWED_CODE_LENGTH = 255;

    private final URL endpoint;
    private final int connectTimeoutMs;
    private final int readTimeoutMs;
    private final int maximumResponseBytes;
    private final int maximumCodeLength;

    private RedemptionConfig(Builder builder, URL endpoint) {
        this.endpoint = endpoint;
        this.connectTimeoutMs = builder.connectTimeoutMs;
        this.readTimeoutMs = builder.readTimeoutMs;
        this.maximumResponseBytes = builder.maximumResponseBytes;
        this.maximumCodeLength = builder.maximumCodeLength;
    }

    public static RedemptionConfig production() {
        return builder(PRODUCTION_ENDPOINT).build();
    }

    /**
     * Only the code length differs from production(); for example, 300 throws from build because
     * it exceeds 255.
     */
    public static RedemptionConfig production(int maximumCodeLength) {
        return builder(PRODUCTION_ENDPOINT)
            .maximumCodeLength(maximumCodeLength)
            .build();
    }

    /**
     * Package-private entry point for other endpoints or limits; every value still passes the same
     * checks in build.
     */
    static Builder builder(String endpoint) {
        return new Builder(endpoint);
    }

    public URL getEndpoint() { return endpoint; }
    public int getConnectTimeoutMs() { return connectTimeoutMs; }
    public int getReadTimeoutMs() { return readTimeoutMs; }
    public int getMaximumResponseBytes() { return maximumResponseBytes; }
    public int getMaximumCodeLength() { return maximumCodeLength; }

    static final class Builder {
        private final String endpoint;
        private int connectTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MS;
        private int readTimeoutMs = DEFAULT_READ_TIMEOUT_MS;
        private int maximumResponseBytes = DEFAULT_MAXIMUM_RESPONSE_BYTES;
        private int maximumCodeLength = DEFAULT_MAXIMUM_CODE_LENGTH;

        /**
         * The endpoint string is parsed only in build, so a bad URL fails there rather than here.
         */
        private Builder(String endpoint) { this.endpoint = endpoint; }

        Builder connectTimeoutMs(int timeoutMs) {
            connectTimeoutMs = timeoutMs;
            return this;
        }

        Builder readTimeoutMs(int timeoutMs) {
            readTimeoutMs = timeoutMs;
            return this;
        }

        Builder maximumResponseBytes(int bytes) {
            maximumResponseBytes = bytes;
            return this;
        }

        Builder maximumCodeLength(int length) {
            maximumCodeLength = length;
            return this;
        }

        RedemptionConfig build() {
            URL parsed = parseEndpoint(endpoint);
            if (!"https".equalsIgnoreCase(parsed.getProtocol())
                    || parsed.getHost().isEmpty()
                    || parsed.getUserInfo() != null
                    || parsed.getRef() != null) {
                throw new IllegalArgumentException(
                    "A plain HTTPS endpoint is required");
            }
            // Zero or negative timeouts are refused.
            if (connectTimeoutMs <= 0 || readTimeoutMs <= 0) {
                throw new IllegalArgumentException("Timeouts must be positive");
            }
            // For example, 0 or 70000 throws, while 1 and 65536 are accepted.
            if (maximumResponseBytes < 1
                    || maximumResponseBytes > MAXIMUM_ALLOWED_RESPONSE_BYTES) {
                throw new IllegalArgumentException(
                    "Response size is outside the supported range");
            }
            if (maximumCodeLength < 1
                    || maximumCodeLength > MAXIMUM_ALLOWED_CODE_LENGTH) {
                throw new IllegalArgumentException(
                    "Code length is outside the supported range");
            }
            return new RedemptionConfig(this, parsed);
        }

        /**
         * Null, empty and malformed values all surface as IllegalArgumentException; the malformed
         * case keeps the original exception as its cause.
         */
        private static URL parseEndpoint(String value) {
            if (value == null || value.isEmpty()) {
                throw new IllegalArgumentException("Endpoint is required");
            }
            try {
                return new URL(value);
            } catch (MalformedURLException ex) {
                throw new IllegalArgumentException("Endpoint is malformed", ex);
            }
        }
    }
}
