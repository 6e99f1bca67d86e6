/*
 * Performs an HTTP GET with the given timeouts and a response size cap.
 */
package com.garvivik.redemption;

import java.io.IOException;
import java.net.URL;

public interface RedemptionTransport {
    HttpResult get(URL url, int connectTimeoutMs, int readTimeoutMs,
                   int maximumResponseBytes) throws IOException;
}
