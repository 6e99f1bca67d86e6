/*
 * Tracks one touch gesture on the float's toggle and decides whether it is a click or a drag.
 * begin must come first, with the pointer and root offsets at ACTION_DOWN. move reports positions
 * only after the pointer leaves the slop, and endShouldClick or cancel finishes the gesture.
 */
package com.engine.campaign;

/**
 * Pure touch-slop and clamp arithmetic for the floating button.
 */
final class CampaignFloatDragState {
    private final int touchSlop;
    private boolean active;
    private boolean dragging;
    private boolean cancelled;
    private float downRawX;
    private float downRawY;
    private int startX;
    private int startY;
    private int x;
    private int y;

    CampaignFloatDragState(int touchSlop) {
        // Negative slop becomes 0, so any movement starts a drag.
        this.touchSlop = Math.max(0, touchSlop);
    }

    void begin(float rawX, float rawY, int startX, int startY) {
        active = true;
        dragging = false;
        cancelled = false;
        downRawX = rawX;
        downRawY = rawY;
        this.startX = startX;
        this.startY = startY;
        x = startX;
        y = startY;
    }

    boolean move(float rawX, float rawY, int minX, int minY, int maxX, int maxY) {
        if (!active || cancelled) return false;
        float dx = rawX - downRawX;
        float dy = rawY - downRawY;
        // Squared distances avoid a square root. With slop 8, a move of (6, 6) gives 72 > 64, so
        // it drags even though neither axis passed 8.
        if (!dragging && dx * dx + dy * dy > (float) touchSlop * touchSlop) {
            dragging = true;
        }
        if (!dragging) return false;
        // Offsets are measured from the down point, not from the previous move, so rounding does
        // not build up.
        x = clamp(Math.round(startX + dx), minX, maxX);
        y = clamp(Math.round(startY + dy), minY, maxY);
        return true;
    }

    boolean endShouldClick() {
        // Calling this ends the gesture, so a second call without begin returns false.
        boolean click = active && !dragging && !cancelled;
        active = false;
        return click;
    }

    /**
     * Applies the final raw pointer coordinate and then resolves whether the
     * gesture is a click.
     */
    boolean endShouldClick(float rawX, float rawY, int minX, int minY, int maxX, int maxY) {
        move(rawX, rawY, minX, minY, maxX, maxY);
        return endShouldClick();
    }

    void cancel() {
        cancelled = true;
        active = false;
    }

    int x() {
        return x;
    }

    int y() {
        return y;
    }

    private static int clamp(int value, int min, int max) {
        // If max is below min, min wins.
        return Math.max(min, Math.min(value, Math.max(min, max)));
    }
}
