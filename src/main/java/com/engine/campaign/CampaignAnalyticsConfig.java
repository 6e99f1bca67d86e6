/*
 * Turns raw analytics settings into an immutable enabled flag, endpoint and project key. resolve
 * treats a trimmed "0" as disabled and clears the endpoint and key; any other flag, including
 * null, enables. An endpoint is kept only if it parses as an https URL with a host, otherwise the
 * built-in default is used. The key is trimmed and cut to 128 characters, and falls back to the
 * embedded key when blank.
 */
package com.engine.campaign;

import java.net.URL;

final class CampaignAnalyticsConfig {
    static final String DEFAULT_ENDPOINT =
            "https://data.acme.example/v1/events/batch.php";

    private final boolean enabled;
    private final String endpoint;
    private final String projectKey;

    private CampaignAnalyticsConfig(boolean enabled, String endpoint, String projectKey) {
        this.enabled = enabled;
        this.endpoint = endpoint;
        this.projectKey = projectKey;
    }

    static CampaignAnalyticsConfig resolve(
            String enabledFlag,
            String endpoint,
            String projectKey,
            String embeddedProjectKey) {
        if ("0".equals(value(enabledFlag))) {
            return new CampaignAnalyticsConfig(false, "", "");
        }
        String normalizedEndpoint = value(endpoint);
        // An http URL, a malformed string or an https URL without a host all fall back to the
        // default.
        if (!validHttpsEndpoint(normalizedEndpoint)) {
            normalizedEndpoint = DEFAULT_ENDPOINT;
        }
        String normalizedKey = trim(projectKey, 128);
        if (normalizedKey.isEmpty()) {
            normalizedKey = trim(embeddedProjectKey, 128);
        }
        return new CampaignAnalyticsConfig(true, normalizedEndpoint, normalizedKey);
    }

    boolean isEnabled() {
        return enabled;
    }

    String endpoint() {
        return endpoint;
    }

    String projectKey() {
        return projectKey;
    }

    private static boolean validHttpsEndpoint(String value) {
        if (value.isEmpty()) {
            return false;
        }
        try {
            URL url = new URL(value);
            // new URL throws for unknown protocols, which the catch below turns into false.
            return "https".equalsIgnoreCase(url.getProtocol())
                    && url.getHost() != null
                    && !url.getHost().isEmpty();
        } catch (Exception exception) {
            return false;
        }
    }

    private static String value(String value) {
        return value == null ? "" : value.trim();
    }

    private static String trim(String value, int maxLength) {
        String normalized = value(value);
        return normalized.length() <= maxLength
                ? normalized
                : normalized.substring(0, maxLength);
    }
}
