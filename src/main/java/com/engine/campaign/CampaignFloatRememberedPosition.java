package com.engine.campaign;

/**
 * Remembers the origin of the floating toggle and derives a clamped display
 * position from it, shifted back by the toggle's optional offset inside the root.
 */
final class CampaignFloatRememberedPosition {
    private int toggleX;
    private int toggleY;

    /**
     * Stores the values as given; clamping happens on read.
     */
    void update(int clampedToggleX, int clampedToggleY) {
        toggleX = clampedToggleX;
        toggleY = clampedToggleY;
    }

    int displayX(int minX, int maxX) {
        return displayX(0, minX, maxX);
    }

    int displayX(int toggleOffsetInRoot, int minX, int maxX) {
        // Moves back by the toggle's offset inside the root. E.g. toggleX 500, offset 120, range
        // [0, 300] gives 300.
        return clamp(toggleX - toggleOffsetInRoot, minX, maxX);
    }

    int displayY(int minY, int maxY) {
        return displayY(0, minY, maxY);
    }

    int displayY(int toggleOffsetInRoot, int minY, int maxY) {
        return clamp(toggleY - toggleOffsetInRoot, minY, maxY);
    }

    /** Clamps into [min, max]; a max below min is treated as min. */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, Math.max(min, max)));
    }
}
