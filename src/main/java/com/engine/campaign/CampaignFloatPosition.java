/*
 * Maps a configuration string to one of six screen anchors, each pairing a side with a vertical
 * placement. parse ignores case and surrounding spaces, and falls back to LEFT_CENTER for null,
 * blank or unknown input instead of throwing.
 */
package com.engine.campaign;

import java.util.Locale;

enum CampaignFloatPosition {
    LEFT_CENTER(true, Vertical.CENTER),
    RIGHT_CENTER(false, Vertical.CENTER),
    LEFT_TOP(true, Vertical.TOP),
    RIGHT_TOP(false, Vertical.TOP),
    LEFT_BOTTOM(true, Vertical.BOTTOM),
    RIGHT_BOTTOM(false, Vertical.BOTTOM);

    enum Vertical { TOP, CENTER, BOTTOM }

    private final boolean left;
    private final Vertical vertical;

    CampaignFloatPosition(boolean left, Vertical vertical) {
        this.left = left;
        this.vertical = vertical;
    }

    static CampaignFloatPosition parse(String raw) {
        if (raw == null || raw.trim().isEmpty()) return LEFT_CENTER;
        try {
            // Locale.US keeps upper-casing independent of the device locale; " right_top " becomes
            // RIGHT_TOP.
            return valueOf(raw.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException ignored) {
            return LEFT_CENTER;
        }
    }

    boolean isLeft() {
        return left;
    }

    Vertical vertical() {
        return vertical;
    }
}
