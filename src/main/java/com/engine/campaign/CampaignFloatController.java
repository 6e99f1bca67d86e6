/*
 * Shows a draggable floating button over the activity's content frame; it expands into a
 * scrollable column of campaign actions and reports impressions, clicks and launch results to
 * CampaignAnalytics. showV2 parses a menu or falls back to a legacy one, builds the views once in
 * ensureView and rebuilds the buttons in applyMenu. It then positions, renders and tracks. hide,
 * onHostPause and onHostResume only change CampaignFloatState and render again. Position comes
 * from a parsed anchor with gravity and inset margins until the user drags; after that it is a
 * remembered offset clamped to the host. Every public call must run on the main thread, and
 * destroy detaches the views so a later showV2 builds them again.
 */
package com.engine.campaign;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.Locale;

public final class CampaignFloatController {
    /**
     * Callbacks into the host. Unless overridden, onOpenExternalUrl delegates to onJoinTelegram.
     * Its boolean becomes the success or failure sent in the launch-result event.
     */
    public interface Actions {
        boolean onJoinTelegram(String url);
        default boolean onOpenExternalUrl(String url) { return onJoinTelegram(url); }
        void onRedeemCode();
    }

    /**
     * Length of the fade-and-slide that render plays on expand and collapse.
     */
    private static final long ANIMATION_DURATION_MS = 180;

    /**
     * Source of shouldRender and isExpanded for render and both trackers. Each public call that
     * changes it renders afterwards, so the views follow it.
     */
    private final CampaignFloatState state = new CampaignFloatState();
    private final CampaignFloatLayoutOrderState layoutOrderState = new CampaignFloatLayoutOrderState();
    /**
     * Holds the toggle's offset in the host, which is root's offset plus the toggle's offset
     * inside root. It is written during drags and read back by clampUserPosition.
     */
    private final CampaignFloatRememberedPosition rememberedPosition = new CampaignFloatRememberedPosition();
    private final CampaignFloatMenuUpdateState menuUpdateState = new CampaignFloatMenuUpdateState();
    private final Activity activity;
    private final Actions actions;
    /**
     * Built with the platform touch slop, so small finger movement after ACTION_DOWN still ends as
     * a click.
     */
    private final CampaignFloatDragState dragState;
    private FrameLayout host;
    private LinearLayout root;
    private CampaignFloatMaxHeightScrollView actionScroll;
    private LinearLayout panel;
    private ImageButton toggle;
    /**
     * Stays LEFT_CENTER until showV2 parses a value. Once the user has dragged, it is only used to
     * choose the side.
     */
    private CampaignFloatPosition position = CampaignFloatPosition.LEFT_CENTER;
    /**
     * System window insets from the last dispatch to root. They are zero until that dispatch, and
     * each bound adds them to the screen margin.
     */
    private int insetLeft;
    private int insetTop;
    private int insetRight;
    private int insetBottom;
    /**
     * Set by the first real drag and never cleared here, not even by destroy. Later showV2 calls
     * therefore keep the dragged spot, and applyPosition clamps instead of using gravity.
     */
    private boolean userPositioned;
    /**
     * Makes the float impression fire once for the whole life of this controller, because destroy
     * does not reset it.
     */
    private boolean impressionTracked;
    private CampaignFloatMenu currentMenu;
    /**
     * Fingerprint of the menu whose action impressions were last sent. Expanding the same menu
     * again sends nothing new.
     */
    private String lastActionImpressionFingerprint = "";
    /**
     * Repositions after every host layout, so size changes re-clamp or re-anchor the float.
     */
    private final View.OnLayoutChangeListener layoutListener =
            (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> applyPosition();

    public CampaignFloatController(Activity activity, Actions actions) {
        if (activity == null || actions == null) {
            throw new IllegalArgumentException("Activity and actions are required");
        }
        this.activity = activity;
        this.actions = actions;
        // Touch slop comes from the activity's view configuration, in pixels.
        dragState = new CampaignFloatDragState(ViewConfiguration.get(activity).getScaledTouchSlop());
    }

    public void show(String telegramUrl, String positionValue) {
        // Keeps the older two-argument form. The Telegram URL reaches showV2 only as the legacy
        // fallback.
        showV2("", telegramUrl, positionValue);
    }

    public void showV2(String menuJson, String legacyTelegramUrl, String positionValue) {
        assertMainThread();
        CampaignFloatMenu menu = CampaignFloatMenuParser.parse(menuJson, Locale.getDefault());
        // A null or empty parsed menu is replaced by the legacy menu, built from the legacy URL
        // and the two localized titles.
        if (menu == null || menu.actions().isEmpty()) {
            menu = CampaignFloatMenu.legacy(legacyTelegramUrl,
                    activity.getString(R.string.campaign_float_redeem),
                    activity.getString(R.string.campaign_float_join_tg));
        }
        // A menu still without actions, or an activity that is finishing or destroyed, gets no new
        // views and is hidden instead.
        if (menu.actions().isEmpty() || activity.isFinishing() || activity.isDestroyed()) {
            hide();
            return;
        }
        // A dragged float keeps its place; otherwise each call may move the anchor.
        if (!userPositioned) position = CampaignFloatPosition.parse(positionValue);
        // If the content frame is not found, nothing is shown or tracked.
        if (!ensureView()) return;
        // The menu is applied before render because a rebuild collapses the state. Tracking comes
        // last because both trackers read the visibility that render has just set.
        applyMenu(menu);
        state.show();
        applyPosition();
        render(false);
        trackImpressionIfVisible();
        trackActionImpressionsIfNeeded();
    }

    public void hide() {
        assertMainThread();
        state.hide();
        render(false);
    }

    public void onHostPause() {
        assertMainThread();
        state.onHostPause();
        render(false);
    }

    public void onHostResume() {
        assertMainThread();
        state.onHostResume();
        render(false);
        // Resuming may make the float visible for the first time, so the once-only impression is
        // tried again here.
        trackImpressionIfVisible();
        trackActionImpressionsIfNeeded();
    }

    public void destroy() {
        assertMainThread();
        // Views are detached but the controller stays usable. userPositioned, rememberedPosition
        // and impressionTracked survive into the next showV2.
        state.hide();
        if (host != null) host.removeOnLayoutChangeListener(layoutListener);
        if (root != null && root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        // A running fade is cancelled, so its end action never sees the views dropped below.
        if (actionScroll != null) actionScroll.animate().cancel();
        host = null;
        root = null;
        panel = null;
        actionScroll = null;
        toggle = null;
        currentMenu = null;
        lastActionImpressionFingerprint = "";
        // Forces the next applyMenu to rebuild the buttons into the new panel, and the next
        // applyPosition to add the toggle and actions to the new root.
        menuUpdateState.reset();
        layoutOrderState.reset();
    }

    private boolean ensureView() {
        // Views are built once per attach, and root doubles as the built flag.
        if (root != null) return true;
        host = activity.findViewById(android.R.id.content);
        if (host == null) return false;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setElevation(dp(12));

        toggle = new ImageButton(activity);
        toggle.setImageResource(R.drawable.ic_campaign_gift);
        toggle.setBackgroundResource(R.drawable.campaign_float_toggle_background);
        toggle.setContentDescription(activity.getString(R.string.campaign_float_toggle_description));
        toggle.setPadding(dp(10), dp(10), dp(10), dp(10));
        int toggleSize = dimen(R.dimen.campaign_float_toggle_size);
        toggle.setLayoutParams(new LinearLayout.LayoutParams(toggleSize, toggleSize));
        // This runs only through performClick on ACTION_UP, because the touch listener consumes
        // every event. The event name uses the state from before the toggle, so opening the panel
        // logs campaign_float_expand.
        toggle.setOnClickListener(view -> {
            boolean wasExpanded = state.isExpanded();
            state.toggle();
            render(true);
            CampaignAnalytics.track(wasExpanded ? "campaign_float_collapse" : "campaign_float_expand",
                    CampaignAnalytics.campaignId(), "{\"entry\":\"float\"}");
            trackActionImpressionsIfNeeded();
        });
        toggle.setOnTouchListener(this::onToggleTouch);

        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        int padding = dimen(R.dimen.campaign_float_panel_padding);
        panel.setPadding(padding, padding, padding, padding);
        panel.setBackgroundResource(R.drawable.campaign_float_panel_background);
        // The scroll view wraps the panel so a long menu scrolls. It joins root only in
        // applyPosition, which decides the side.
        actionScroll = new CampaignFloatMaxHeightScrollView(activity);
        actionScroll.addView(panel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        host.addView(root, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Both the layout listener and the insets listener lead to applyPosition.
        // requestApplyInsets asks for a dispatch so the inset fields are filled after attach
        // instead of staying zero.
        host.addOnLayoutChangeListener(layoutListener);
        root.setOnApplyWindowInsetsListener(this::onApplyWindowInsets);
        root.requestApplyInsets();
        return true;
    }

    /**
     * Stores the system window insets and repositions, then returns the insets as received.
     */
    private WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        insetLeft = windowInsets.getSystemWindowInsetLeft();
        insetTop = windowInsets.getSystemWindowInsetTop();
        insetRight = windowInsets.getSystemWindowInsetRight();
        insetBottom = windowInsets.getSystemWindowInsetBottom();
        applyPosition();
        return windowInsets;
    }

    /**
     * Each button has a fixed width from resources and single-line text with an end ellipsis, so
     * long titles are cut instead of widening the column. The icon is drawn on the left.
     */
    private Button makeActionButton(String title, int iconRes) {
        Button button = new Button(activity);
        button.setText(title);
        button.setSingleLine(true);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setContentDescription(title);
        button.setTextColor(activity.getColor(R.color.campaign_float_text));
        button.setTextSize(14);
        button.setAllCaps(false);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        button.setCompoundDrawablePadding(dp(8));
        button.setBackgroundResource(R.drawable.campaign_float_action_background);
        button.setMinHeight(dimen(R.dimen.campaign_float_action_min_height));
        button.setMinWidth(0);
        int horizontal = dimen(R.dimen.campaign_float_action_padding_horizontal);
        button.setPadding(horizontal, 0, horizontal, 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(dimen(R.dimen.campaign_float_action_width),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * currentMenu is updated even when the buttons are kept, so impression tracking uses the
     * newest menu. The buttons are rebuilt only when menuUpdateState reports that the fingerprint
     * changed, or after a reset.
     */
    private void applyMenu(CampaignFloatMenu menu) {
        currentMenu = menu;
        if (!menuUpdateState.shouldRebuild(menu.fingerprint())) return;
        // A rebuilt menu starts collapsed.
        state.collapse();
        if (panel == null) return;
        panel.removeAllViews();
        for (int index = 0; index < menu.actions().size(); index++) {
            CampaignFloatAction action = menu.actions().get(index);
            Button button = makeActionButton(action.title(), iconResource(action.icon()));
            // The gap goes only between buttons, so the first one sits directly under the panel
            // padding.
            if (index > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
                params.topMargin = dimen(R.dimen.campaign_float_action_gap);
                button.setLayoutParams(params);
            }
            // Each listener holds its own action object, so a click reports the menu those buttons
            // were built from.
            button.setOnClickListener(view -> performAction(action));
            panel.addView(button);
        }
    }

    private int iconResource(String icon) {
        // equals is called on the literal, so a null or unknown icon name falls through to the
        // generic link icon.
        if ("telegram".equals(icon)) return R.drawable.ic_campaign_telegram;
        if ("tiktok".equals(icon)) return R.drawable.ic_campaign_tiktok;
        if ("whatsapp".equals(icon)) return R.drawable.ic_campaign_whatsapp;
        if ("redeem".equals(icon)) return R.drawable.ic_campaign_redeem;
        return R.drawable.ic_campaign_link;
    }

    private void performAction(CampaignFloatAction action) {
        // The click is tracked and the panel collapsed before the callback, so the float is
        // already closing when the host acts.
        CampaignAnalytics.track("campaign_float_action_click", CampaignAnalytics.campaignId(),
                CampaignFloatAnalyticsProperties.click(action));
        state.collapse();
        render(true);
        // Redeem actions send no launch-result event.
        if (action.type() == CampaignFloatAction.Type.REDEEM) {
            actions.onRedeemCode();
            return;
        }
        boolean launched = false;
        try {
            launched = actions.onOpenExternalUrl(action.url());
        } finally {
            CampaignAnalytics.track("campaign_float_action_launch_result",
                    CampaignAnalytics.campaignId(),
                    CampaignFloatAnalyticsProperties.result(action, launched));
        }
    }

    private boolean onToggleTouch(View view, MotionEvent event) {
        // Returning true for ACTION_DOWN keeps the rest of the gesture here, which is why a click
        // is replayed through performClick.
        if (root == null || host == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The drag starts from root's current top-left in the host, whatever gravity
                // placed it there.
                dragState.begin(event.getRawX(), event.getRawY(), root.getLeft(), root.getTop());
                view.setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Allowed root offsets run from inset plus margin up to
                // CampaignFloatDragBounds.maximum. When collapsed, only the toggle size is
                // subtracted, so the hidden panel may hang past the far edge. For example, a host
                // width of 1080, a right inset of 0, a margin of 16 and a toggle of 48 give a maxX
                // of 1016.
                int margin = dimen(R.dimen.campaign_float_screen_margin);
                int minX = insetLeft + margin;
                int minY = insetTop + margin;
                int maxX = CampaignFloatDragBounds.maximum(
                        host.getWidth(), insetRight, margin, root.getWidth(), toggle.getWidth(),
                        state.isExpanded());
                int maxY = CampaignFloatDragBounds.maximum(
                        host.getHeight(), insetBottom, margin, root.getHeight(), toggle.getHeight(),
                        state.isExpanded());
                // move returns true only after the finger passes the slop, so jitter keeps the
                // pressed look and stays a click.
                if (dragState.move(event.getRawX(), event.getRawY(), minX, minY, maxX, maxY)) {
                    view.setPressed(false);
                    userPositioned = true;
                    // toggle.getLeft is its offset inside root. Adding it stores where the toggle
                    // itself is, which stays meaningful if root's child order flips.
                    rememberedPosition.update(
                            dragState.x() + toggle.getLeft(), dragState.y() + toggle.getTop());
                    applyUserPosition(dragState.x(), dragState.y());
                }
                return true;
            case MotionEvent.ACTION_UP:
                view.setPressed(false);
                // Bounds are computed again because endShouldClick applies the final pointer
                // position before it decides.
                int releaseMargin = dimen(R.dimen.campaign_float_screen_margin);
                int releaseMinX = insetLeft + releaseMargin;
                int releaseMinY = insetTop + releaseMargin;
                int releaseMaxX = CampaignFloatDragBounds.maximum(
                        host.getWidth(), insetRight, releaseMargin, root.getWidth(), toggle.getWidth(),
                        state.isExpanded());
                int releaseMaxY = CampaignFloatDragBounds.maximum(
                        host.getHeight(), insetBottom, releaseMargin, root.getHeight(), toggle.getHeight(),
                        state.isExpanded());
                if (dragState.endShouldClick(event.getRawX(), event.getRawY(),
                        releaseMinX, releaseMinY, releaseMaxX, releaseMaxY)) {
                    view.performClick();
                } else {
                    // After a drag, the last position is remembered and then applied through
                    // clampUserPosition. That path is the same one used after later layouts.
                    userPositioned = true;
                    rememberedPosition.update(
                            dragState.x() + toggle.getLeft(), dragState.y() + toggle.getTop());
                    clampUserPosition();
                }
                return true;
            // The gesture ends with no click. Moves already applied and remembered stay as they
            // are.
            case MotionEvent.ACTION_CANCEL:
                view.setPressed(false);
                dragState.cancel();
                return true;
            default:
                return true;
        }
    }

    private void applyPosition() {
        if (root == null || host == null || toggle == null || actionScroll == null) return;
        int margin = dimen(R.dimen.campaign_float_screen_margin);
        // The panel height is capped at the host height minus both vertical insets and two
        // margins, and never goes below 0. For example, 2000 − 80 − 40 − 2×16 = 1848.
        int contentHeight = Math.max(0, host.getHeight() - insetTop - insetBottom - (margin * 2));
        actionScroll.setMaximumHeight(contentHeight);
        // Rebuild the child order only when the side changes, so the toggle
        // stays on the outside edge.
        if (layoutOrderState.shouldArrange(position.isLeft())) {
            root.removeAllViews();
            int gap = dimen(R.dimen.campaign_float_panel_gap);
            LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // On the left the toggle comes first, with the gap after it. On the right the order is
            // reversed, so the toggle stays on the outer edge.
            if (position.isLeft()) {
                actionParams.leftMargin = gap;
                root.addView(toggle);
                root.addView(actionScroll, actionParams);
            } else {
                actionParams.rightMargin = gap;
                root.addView(actionScroll, actionParams);
                root.addView(toggle);
            }
        }
        // Once the float has been dragged, gravity and anchor margins no longer apply.
        if (userPositioned) {
            clampUserPosition();
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                positionGravity());
        // All four margins are set, so whichever sides the gravity anchors to stay clear of the
        // insets and margin.
        params.leftMargin = insetLeft + margin;
        params.topMargin = insetTop + margin;
        params.rightMargin = insetRight + margin;
        params.bottomMargin = insetBottom + margin;
        // Unchanged params are not set again, as in applyUserPosition.
        FrameLayout.LayoutParams current = (FrameLayout.LayoutParams) root.getLayoutParams();
        if (current.gravity == params.gravity && current.leftMargin == params.leftMargin
                && current.topMargin == params.topMargin && current.rightMargin == params.rightMargin
                && current.bottomMargin == params.bottomMargin) return;
        root.setLayoutParams(params);
    }

    /**
     * Gives rememberedPosition the toggle's current offset inside root and the present bounds, and
     * gets back the root offset to apply. It runs again after expand, collapse, layout and insets,
     * so it follows root's changing size.
     */
    private void clampUserPosition() {
        if (!userPositioned || root == null || host == null) return;
        int margin = dimen(R.dimen.campaign_float_screen_margin);
        int minX = insetLeft + margin;
        int minY = insetTop + margin;
        int maxX = CampaignFloatDragBounds.maximum(
                host.getWidth(), insetRight, margin, root.getWidth(), toggle.getWidth(),
                state.isExpanded());
        int maxY = CampaignFloatDragBounds.maximum(
                host.getHeight(), insetBottom, margin, root.getHeight(), toggle.getHeight(),
                state.isExpanded());
        applyUserPosition(
                rememberedPosition.displayX(toggle.getLeft(), minX, maxX),
                rememberedPosition.displayY(toggle.getTop(), minY, maxY));
    }

    private void applyUserPosition(int x, int y) {
        if (root == null) return;
        // Unchanged params are not set again: that would request a layout, whose layout listener
        // calls back here, so a dragged float would be laid out again on every frame.
        FrameLayout.LayoutParams current = (FrameLayout.LayoutParams) root.getLayoutParams();
        if (current.gravity == (Gravity.TOP | Gravity.LEFT)
                && current.leftMargin == x && current.topMargin == y) return;
        // Gravity is always top-left, so x and y are plain offsets from the host's top-left
        // corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT);
        params.leftMargin = x;
        params.topMargin = y;
        root.setLayoutParams(params);
    }

    private int positionGravity() {
        int horizontal = position.isLeft() ? Gravity.LEFT : Gravity.RIGHT;
        switch (position.vertical()) {
            case TOP:
                return horizontal | Gravity.TOP;
            case BOTTOM:
                return horizontal | Gravity.BOTTOM;
            // Any vertical value other than TOP or BOTTOM centers the float vertically.
            default:
                return horizontal | Gravity.CENTER_VERTICAL;
        }
    }

    private void render(boolean animate) {
        if (root == null || actionScroll == null) return;
        boolean visible = state.shouldRender();
        root.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            // Cancelling the fade keeps its end action from touching a float that is now hidden.
            actionScroll.animate().cancel();
            actionScroll.setVisibility(View.GONE);
            return;
        }
        boolean expanded = state.isExpanded();
        actionScroll.animate().cancel();
        // The hidden panel sits 12 dp toward the outer side, so a left float slides in from the
        // left and a right float from the right.
        float offset = dp(position.isLeft() ? -12 : 12);
        if (!animate) {
            actionScroll.setVisibility(expanded ? View.VISIBLE : View.GONE);
            actionScroll.setAlpha(expanded ? 1f : 0f);
            actionScroll.setTranslationX(expanded ? 0f : offset);
            // The clamp is posted, so it runs later on the main thread rather than reading root's
            // size in this call.
            if (userPositioned) root.post(this::clampUserPosition);
            return;
        }
        if (expanded) {
            actionScroll.setVisibility(View.VISIBLE);
            actionScroll.setAlpha(0f);
            actionScroll.setTranslationX(offset);
            // Expanding fades and slides in, then clamps, because the wider root may now cross the
            // far edge.
            actionScroll.animate().alpha(1f).translationX(0f)
                    .setDuration(ANIMATION_DURATION_MS).withEndAction(this::clampUserPosition).start();
        } else {
            // The panel becomes GONE only if the state is still collapsed when the fade ends. This
            // path also clamps, since root shrinks back to the toggle.
            actionScroll.animate().alpha(0f).translationX(offset)
                    .setDuration(ANIMATION_DURATION_MS).withEndAction(() -> {
                        if (!state.isExpanded()) {
                            actionScroll.setVisibility(View.GONE);
                            root.post(this::clampUserPosition);
                        }
                    }).start();
        }
    }

    private int dimen(int resource) {
        // Resource dimension converted to whole pixels.
        return activity.getResources().getDimensionPixelSize(resource);
    }

    private void trackImpressionIfVisible() {
        // Fires at most once, and only when root is really on screen.
        if (!impressionTracked && state.shouldRender() && root != null
                && root.getVisibility() == View.VISIBLE) {
            impressionTracked = true;
            CampaignAnalytics.track("campaign_float_impression", CampaignAnalytics.campaignId(),
                    "{\"entry\":\"float\"}");
        }
    }

    private void trackActionImpressionsIfNeeded() {
        // Action impressions need the panel actually expanded and visible. One event per action is
        // sent each time a different menu fingerprint is seen.
        if (currentMenu == null || !state.shouldRender() || !state.isExpanded()
                || root == null || root.getVisibility() != View.VISIBLE
                || actionScroll == null || actionScroll.getVisibility() != View.VISIBLE) return;
        String fingerprint = currentMenu.fingerprint();
        if (fingerprint.equals(lastActionImpressionFingerprint)) return;
        lastActionImpressionFingerprint = fingerprint;
        for (CampaignFloatAction action : currentMenu.actions()) {
            CampaignAnalytics.track("campaign_float_action_impression", CampaignAnalytics.campaignId(),
                    CampaignFloatAnalyticsProperties.impression(action));
        }
    }

    private int dp(int value) {
        // Rounds value × density; for example, 12 at density 2.75 gives 33 px.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private void assertMainThread() {
        // Every public entry point calls this first, since views and state are touched without
        // locking.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("CampaignFloatController requires the main thread");
        }
    }
}
