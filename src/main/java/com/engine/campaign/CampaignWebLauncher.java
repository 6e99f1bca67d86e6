package com.engine.campaign;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the campaign page full screen in a dialog over the game. Every navigation after the first
 * load goes through CampaignUrlPolicy, judged against the initial host.
 */
public final class CampaignWebLauncher {
    /**
     * Process-wide, so a second tap within a second does not open a second page.
     */
    private static final CampaignLaunchGate GATE = new CampaignLaunchGate(1_000L);

    private CampaignWebLauncher() {
    }

    public static void open(Activity activity, String url, String campaignId) {
        // The gate is asked last, so a rejected URL does not use up the interval.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()
                || !CampaignUrlPolicy.isValidInitialUrl(url)
                || !GATE.tryAcquire(SystemClock.elapsedRealtime())) {
            return;
        }
        String initialHost = CampaignUrlPolicy.initialHost(url);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // The String overload also covers API 21-23; newer platforms route the request
            // overload to it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                switch (CampaignUrlPolicy.classify(initialHost, target)) {
                    case LOAD_INTERNAL:
                        return false;
                    case OPEN_TELEGRAM:
                        CampaignTelegramLauncher.open(activity, target);
                        return true;
                    case OPEN_EXTERNAL:
                        CampaignExternalLauncher.open(activity, target);
                        return true;
                    case CLOSE:
                        dialog.dismiss();
                        return true;
                    default:
                        return true;
                }
            }
        });
        dialog.setContentView(webView);
        dialog.setOnDismissListener(ignored -> webView.destroy());
        dialog.show();
        webView.loadUrl(url.trim());
        CampaignAnalytics.track("campaign_page_open", campaignId, "{\"entry\":\"page\"}");
    }
}
