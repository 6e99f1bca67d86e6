package com.engine.campaign;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public final class CampaignExternalLauncher {
    private CampaignExternalLauncher() {
    }

    /**
     * Opens the link in another app only when CampaignExternalUrlPolicy accepts it. Returns false
     * for a rejected link or when no app can open it.
     */
    public static boolean open(Activity activity, String url) {
        CampaignExternalUrlPolicy.NormalizedUrl normalized = CampaignExternalUrlPolicy.normalize(url);
        if (activity == null || normalized == null) return false;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(normalized.url()))
                    .addCategory(Intent.CATEGORY_BROWSABLE));
            return true;
        } catch (ActivityNotFoundException ignored) {
            return false;
        }
    }
}
