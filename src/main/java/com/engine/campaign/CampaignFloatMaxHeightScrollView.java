package com.engine.campaign;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Scroll view whose measured height never exceeds a configurable maximum.
 */
final class CampaignFloatMaxHeightScrollView extends ScrollView {
    private int maximumHeight = Integer.MAX_VALUE;

    CampaignFloatMaxHeightScrollView(Context context) {
        super(context);
        setFillViewport(false);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Negative values become 0. requestLayout makes the new cap take effect on the next measure
     * pass; an unchanged cap requests none, since the host's layout listener sets it on every
     * layout.
     */
    void setMaximumHeight(int value) {
        if (Math.max(0, value) == maximumHeight) return;
        maximumHeight = Math.max(0, value);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent's height spec, so only maximumHeight limits the height. Taller
        // content scrolls.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(maximumHeight, MeasureSpec.AT_MOST));
    }
}
