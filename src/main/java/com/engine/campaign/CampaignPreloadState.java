/*
 * Allows one preload at a time and remembers the last URL that finished cleanly, so it isn't
 * started again. finish ignores any URL but the active one; an unclean finish frees the slot
 * without marking completion, allowing a retry.
 */
package com.engine.campaign;

final class CampaignPreloadState {
    private String activeUrl = "";
    private String completedUrl = "";

    synchronized boolean tryStart(String normalizedPreloadUrl) {
        if (normalizedPreloadUrl == null || normalizedPreloadUrl.isEmpty()
                || !activeUrl.isEmpty()
                || normalizedPreloadUrl.equals(completedUrl)) {
            return false;
        }
        activeUrl = normalizedPreloadUrl;
        return true;
    }

    synchronized void finish(String normalizedPreloadUrl, boolean clean) {
        if (normalizedPreloadUrl == null || !normalizedPreloadUrl.equals(activeUrl)) {
            return;
        }
        activeUrl = "";
        if (clean) completedUrl = normalizedPreloadUrl;
    }
}
