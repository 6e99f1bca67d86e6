package com.engine.campaign;

/**
 * What the campaign page does with a navigation, as decided by CampaignUrlPolicy.classify.
 */
enum NavigationAction {
    BLOCK,
    CLOSE,
    OPEN_TELEGRAM,
    LOAD_INTERNAL,
    OPEN_EXTERNAL
}
