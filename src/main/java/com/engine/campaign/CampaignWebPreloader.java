package com.engine.campaign;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads a campaign page off screen so a later CampaignWebLauncher.open finds it cached. Main
 * thread only.
 */
public final class CampaignWebPreloader {
    private static final CampaignPreloadState STATE = new CampaignPreloadState();
    /**
     * Keeps the off-screen view referenced while it loads; cleared when it finishes.
     */
    static WebView preloading;

    private CampaignWebPreloader() {
    }

    public static void preload(Activity activity, String url, String campaignId) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()
                || !CampaignUrlPolicy.isValidInitialUrl(url)) {
            return;
        }
        String preloadUrl = CampaignPreloadUrl.addMarker(url.trim());
        if (!STATE.tryStart(preloadUrl)) return;
        String initialHost = CampaignUrlPolicy.initialHost(url);
        boolean[] clean = {true};
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Off screen only same-host navigations load; nothing is opened or closed.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                return CampaignUrlPolicy.classify(initialHost, target)
                        != NavigationAction.LOAD_INTERNAL;
            }

            // This overload reports main-frame failures only.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                clean[0] = false;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                    WebResourceResponse errorResponse) {
                if (request.isForMainFrame()) clean[0] = false;
            }

            // A failed load leaves the URL free to be preloaded again.
            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                STATE.finish(preloadUrl, clean[0]);
                if (preloading == view) preloading = null;
                view.destroy();
            }
        });
        preloading = webView;
        webView.loadUrl(preloadUrl);
        CampaignAnalytics.track("campaign_page_preload", campaignId, "{\"entry\":\"page\"}");
    }
}
