/*
 * Tracks whether the floating menu should render and whether it is expanded, combining the
 * caller's wish with the host's pause state. show, hide and a pause each clear expansion, and
 * toggle only acts while the menu would render.
 */
package com.engine.campaign;

final class CampaignFloatState {
    private boolean desiredVisible;
    private boolean hostResumed = true;
    private boolean expanded;

    void show() {
        desiredVisible = true;
        expanded = false;
    }

    void hide() {
        desiredVisible = false;
        expanded = false;
    }

    void toggle() {
        if (desiredVisible && hostResumed) expanded = !expanded;
    }

    void collapse() {
        expanded = false;
    }

    void onHostPause() {
        hostResumed = false;
        expanded = false;
    }

    void onHostResume() {
        hostResumed = true;
    }

    boolean shouldRender() {
        return desiredVisible && hostResumed;
    }

    boolean isExpanded() {
        return expanded;
    }
}
