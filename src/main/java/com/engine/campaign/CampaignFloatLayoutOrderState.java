package com.engine.campaign;

/**
 * Tracks which side the floating button's children were last arranged for, so
 * they are only rearranged when that side changes.
 */
final class CampaignFloatLayoutOrderState {
    private boolean arranged;
    private boolean leftAnchored;

    /**
     * The first call, and the first after reset, always arranges. After that, only a change of
     * side does.
     */
    boolean shouldArrange(boolean nextLeftAnchored) {
        if (arranged && leftAnchored == nextLeftAnchored) return false;
        arranged = true;
        leftAnchored = nextLeftAnchored;
        return true;
    }

    void reset() {
        arranged = false;
    }
}
