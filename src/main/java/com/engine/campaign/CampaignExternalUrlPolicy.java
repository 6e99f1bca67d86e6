/*
 * Validates an external link and labels where it leads, returning null for anything not allowed.
 * Only hierarchical https URIs pass, without user info, on the default port or 443, and with a
 * lower-cased host that destinationForHost maps to a label. Accepted links come back in ASCII
 * form, paired with that label.
 */
package com.engine.campaign;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

final class CampaignExternalUrlPolicy {
    private static final String COMPANY_ROOT_HOST = "company.example";

    private CampaignExternalUrlPolicy() {}

    static NormalizedUrl normalize(String rawUrl) {
        if (rawUrl == null) {
            return null;
        }
        String value = rawUrl.trim();
        if (value.isEmpty()) {
            return null;
        }
        try {
            URI uri = new URI(value);
            if (uri.isOpaque()
                    || !"https".equalsIgnoreCase(uri.getScheme())
                    || uri.getUserInfo() != null
                    || (uri.getPort() != -1 && uri.getPort() != 443)) {
                return null;
            }
            String host = uri.getHost();
            if (host == null || host.isEmpty()) {
                return null;
            }
            String lowerHost = host.toLowerCase(Locale.US);
            String destination = destinationForHost(lowerHost);
            if (destination == null) {
                return null;
            }
            // Bare t.me / wa.me links point nowhere useful.
            if (("t.me".equals(lowerHost) || "wa.me".equals(lowerHost))
                    && !hasNonEmptyPath(uri)) {
                return null;
            }
            // toASCIIString percent-encodes any non-ASCII characters.
            return new NormalizedUrl(uri.toASCIIString(), destination);
        } catch (IllegalArgumentException | URISyntaxException ignored) {
            return null;
        }
    }

    private static String destinationForHost(String host) {
        if ("t.me".equals(host)) {
            return "telegram";
        }
        if ("tiktok.com".equals(host) || "www.tiktok.com".equals(host)) {
            return "tiktok";
        }
        if ("wa.me".equals(host) || "api.whatsapp.com".equals(host)) {
            return "whatsapp";
        }
        // Because the suffix check includes the dot, shop.company.example is accepted but
        // xcompany.example is not.
        if (COMPANY_ROOT_HOST.equals(host) || host.endsWith("." + COMPANY_ROOT_HOST)) {
            return "company";
        }
        return null;
    }

    private static boolean hasNonEmptyPath(URI uri) {
        String rawPath = uri.getRawPath();
        return rawPath != null && rawPath.length() > 1;
    }

    static final class NormalizedUrl {
        private final String url;
        private final String destination;

        private NormalizedUrl(String url, String destination) {
            this.url = url;
            this.destination = destination;
        }

        String url() {
            return url;
        }

        String destination() {
            return destination;
        }
    }
}
