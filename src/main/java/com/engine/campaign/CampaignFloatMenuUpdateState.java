package com.engine.campaign;

/**
 * Null and "" are treated alike. A fresh or reset instance therefore returns false for either
 * until a real fingerprint arrives.
 */
final class CampaignFloatMenuUpdateState {
    private String fingerprint = "";

    /**
     * Returns true and remembers the fingerprint when it differs from the last
     * one seen; a null fingerprint counts as empty.
     */
    boolean shouldRebuild(String candidateFingerprint) {
        String safeFingerprint = candidateFingerprint != null
                ? candidateFingerprint
                : "";
        if (fingerprint.equals(safeFingerprint)) return false;
        fingerprint = safeFingerprint;
        return true;
    }

    void reset() {
        fingerprint = "";
    }
}
