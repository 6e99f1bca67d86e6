/*
 * Adds the query parameter preload=1 to a URL. It keeps any fragment at the end and strips other
 * preload parameters from the query; null or empty input gives "".
 */
package com.engine.campaign;

final class CampaignPreloadUrl {
    private static final String MARKER = "preload=1";

    private CampaignPreloadUrl() {
    }

    static String addMarker(String normalizedUrl) {
        if (normalizedUrl == null || normalizedUrl.isEmpty()) return "";

        int fragmentIndex = normalizedUrl.indexOf('#');
        String withoutFragment = fragmentIndex < 0
                ? normalizedUrl
                : normalizedUrl.substring(0, fragmentIndex);
        String fragment = fragmentIndex < 0
                ? ""
                : normalizedUrl.substring(fragmentIndex);
        // An already marked URL is returned unchanged, fragment included.
        if (containsMarker(withoutFragment)) return normalizedUrl;

        int queryIndex = withoutFragment.indexOf('?');
        String base = queryIndex < 0
                ? withoutFragment
                : withoutFragment.substring(0, queryIndex);
        // For example, "/p?x=1&preload=0#f" splits into base "/p", filtered query "x=1" and
        // fragment "#f", and is rebuilt as "/p?x=1&preload=1#f".
        String query = queryIndex < 0
                ? ""
                : withoutPreload(withoutFragment.substring(queryIndex + 1));

        StringBuilder markedQuery = new StringBuilder();
        if (!query.isEmpty()) markedQuery.append(query).append('&');
        markedQuery.append(MARKER);
        return base + '?' + markedQuery + fragment;
    }

    private static boolean containsMarker(String url) {
        int queryIndex = url.indexOf('?');
        // A URL ending in a bare '?' has no parameters to match.
        if (queryIndex < 0 || queryIndex == url.length() - 1) return false;
        for (String parameter : url.substring(queryIndex + 1).split("&")) {
            if (MARKER.equals(parameter)) return true;
        }
        return false;
    }

    private static String withoutPreload(String query) {
        StringBuilder filtered = new StringBuilder();
        for (String parameter : query.split("&")) {
            // Empty pieces, from "&&" or a leading '&', are skipped so the rebuilt query has no
            // stray separators.
            if (parameter.isEmpty()
                    || parameter.equals("preload")
                    || parameter.startsWith("preload=")) {
                continue;
            }
            if (filtered.length() > 0) filtered.append('&');
            filtered.append(parameter);
        }
        return filtered.toString();
    }
}
