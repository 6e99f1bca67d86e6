package com.engine.campaign;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public final class CampaignTelegramLauncher {
    private CampaignTelegramLauncher() {
    }

    /**
     * Accepts the links CampaignUrlPolicy sends to Telegram: any tg: URL and https t.me or
     * telegram.me links. Returns false for anything else or when no app can open it.
     */
    public static boolean open(Activity activity, String link) {
        if (activity == null
                || CampaignUrlPolicy.classify(null, link) != NavigationAction.OPEN_TELEGRAM) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim())));
            return true;
        } catch (ActivityNotFoundException ignored) {
            return false;
        }
    }
}
