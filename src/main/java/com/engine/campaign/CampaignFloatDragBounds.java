package com.engine.campaign;

/**
 * Calculates the largest root offset along one axis. Collapsed floats are
 * bounded by the toggle size, expanded floats by the whole root size.
 */
final class CampaignFloatDragBounds {
    private CampaignFloatDragBounds() {
    }

    /**
     * Example: width 1080, far inset 0, margin 16 and a collapsed 56 px toggle give 1008. On tiny
     * hosts the result can fall below the minimum, and the clamp in CampaignFloatDragState then
     * pins to the minimum.
     */
    static int maximum(int hostSize, int farInset, int margin, int rootSize, int toggleSize, boolean expanded) {
        return hostSize - farInset - margin - (expanded ? rootSize : toggleSize);
    }
}
