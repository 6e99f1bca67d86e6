/*
 * Validates a campaign's starting page and sorts each later URL into one navigation outcome. The
 * starting URL must be https with a host and no user info. Its lowercased host is the reference in
 * classify: same-host https pages load internally and other https hosts open externally. Schemes
 * and hosts are compared lowercased, and anything that fails to parse is blocked.
 */
package com.engine.campaign;

import java.net.URI;
import java.util.Locale;

final class CampaignUrlPolicy {
    private static final String CAMPAIGN_SCHEME = "campaign";
    private static final String HTTPS_SCHEME = "https";
    private static final String TELEGRAM_SCHEME = "tg";

    private CampaignUrlPolicy() {
    }

    static boolean isValidInitialUrl(String candidate) {
        URI uri = parse(candidate);
        return uri != null
                && HTTPS_SCHEME.equals(normalize(uri.getScheme()))
                && normalize(uri.getHost()) != null
                && uri.getUserInfo() == null;
    }

    static String initialHost(String validInitialUrl) {
        if (!isValidInitialUrl(validInitialUrl)) return null;
        return normalize(parse(validInitialUrl).getHost());
    }

    static NavigationAction classify(String initialHost, String candidate) {
        URI uri = parse(candidate);
        if (uri == null) return NavigationAction.BLOCK;
        String scheme = normalize(uri.getScheme());
        String host = normalize(uri.getHost());
        if (CAMPAIGN_SCHEME.equals(scheme)) {
            if ("close".equals(host)
                    && empty(uri.getPath())
                    && empty(uri.getQuery())
                    && empty(uri.getFragment())) {
                return NavigationAction.CLOSE;
            }
            return NavigationAction.BLOCK;
        }
        // tg: URLs are routed before the https checks, so they need no host.
        if (TELEGRAM_SCHEME.equals(scheme)) return NavigationAction.OPEN_TELEGRAM;
        if (!HTTPS_SCHEME.equals(scheme) || host == null || uri.getUserInfo() != null) {
            return NavigationAction.BLOCK;
        }
        if ("t.me".equals(host) || "telegram.me".equals(host)) {
            return NavigationAction.OPEN_TELEGRAM;
        }
        // A null initial host normalizes to null and never equals a host, so every https page then
        // opens externally.
        return host.equals(normalize(initialHost))
                ? NavigationAction.LOAD_INTERNAL
                : NavigationAction.OPEN_EXTERNAL;
    }

    private static URI parse(String value) {
        if (value == null || value.trim().isEmpty()) return null;
        try {
            // Input is trimmed before parsing, and a syntax error becomes null rather than an
            // exception.
            return URI.create(value.trim());
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static String normalize(String value) {
        // Treating an empty string as null makes a URL with an empty host fail the host checks.
        if (value == null || value.isEmpty()) return null;
        return value.toLowerCase(Locale.US);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
