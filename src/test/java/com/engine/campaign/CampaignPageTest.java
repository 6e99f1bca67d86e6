/*
 * Drives the main activity's campaign-page entry points under Robolectric and reads the results
 * back through shadows. The first test asks for a campaign page three times: once over plain http
 * and twice with the same https address. It checks that exactly one dialog holding a WebView
 * appears, loaded with the https address. It then feeds navigations to that WebView's client to
 * see which stay inside the page, which start a view activity, which are swallowed and which close
 * the dialog. The second test checks the preloader's single static slot: one preload at a time, a
 * failed load frees the slot, and a clean finish stops further preloads of that URL.
 */
package com.engine.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvivik.KingOfShooter.KingOfShooter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CampaignPageTest {
    /**
     * Only this https form should load; the test also offers the http form of the same address,
     * which must not produce a page of its own.
     */
    private static final String PAGE = "https://games.cdn.example/campaign/spring";

    @Test
    public void pageOpensOnceAndRoutesEachNavigationByPolicy() {
        // setup() runs create, start and resume, so the activity is on screen before any page is
        // requested.
        KingOfShooter activity = Robolectric.buildActivity(KingOfShooter.class).setup().get();
        ShadowActivity started = shadowOf(activity);
        activity.ShowCampaignPage("http://games.cdn.example/campaign/spring");
        activity.ShowCampaignPage(PAGE);
        activity.ShowCampaignPage(PAGE);
        // Runs pending main-thread work so any dialog posted by the three calls has been shown
        // before the dialogs are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> pages = pages();
        assertEquals(1, pages.size());
        Dialog page = pages.get(0);
        WebView web = webView(page.getWindow().getDecorView());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Drains every intent started so far, so later getNextStartedActivity calls see only links
        // opened by the WebView client.
        while (started.getNextStartedActivity() != null) { }

        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView loads the link itself; a path on the page's own host stays
        // inside the dialog.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://games.cdn.example/campaign/step2"));
        // true means the client handled the link itself; for these two outside links it starts an
        // activity whose data is the link.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://t.me/kingofshooter"));
        assertEquals("https://t.me/kingofshooter", started.getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.tiktok.com/@kingofshooter"));
        assertEquals("https://www.tiktok.com/@kingofshooter",
                started.getNextStartedActivity().getDataString());
        // Outside links that CampaignExternalUrlPolicy rejects, and blocked schemes, open nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/"));
        assertTrue(client.shouldOverrideUrlLoading(web, "javascript:alert(1)"));
        // Null shows that neither the unknown https host nor the javascript: scheme started
        // anything, even though the client still claimed both.
        assertNull(started.getNextStartedActivity());
        assertTrue(page.isShowing());
        // The close link hides the dialog at once, but the WebView is destroyed only after the
        // looper runs, so destruction happens in a later main-thread step.
        assertTrue(client.shouldOverrideUrlLoading(web, "campaign://close"));
        assertFalse(page.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void preloadRunsOneAtATimeAndNotAgainAfterACleanFinish() {
        KingOfShooter activity = Robolectric.buildActivity(KingOfShooter.class).setup().get();
        String url = PAGE + "?preload=0";
        String marked = PAGE + "?preload=1";
        activity.PreloadCampaignPage(url);
        shadowOf(Looper.getMainLooper()).idle();
        WebView first = CampaignWebPreloader.preloading;
        assertEquals(marked, shadowOf(first).getLastLoadedUrl());
        assertTrue(pages().isEmpty());
        activity.PreloadCampaignPage(url);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, CampaignWebPreloader.preloading);

        // A failed load frees the slot and leaves the URL eligible again.
        WebViewClient client = shadowOf(first).getWebViewClient();
        client.onReceivedError(first, WebViewClient.ERROR_CONNECT, "refused", marked);
        client.onPageFinished(first, marked);
        assertNull(CampaignWebPreloader.preloading);
        activity.PreloadCampaignPage(url);
        shadowOf(Looper.getMainLooper()).idle();
        WebView second = CampaignWebPreloader.preloading;
        assertNotSame(first, second);
        shadowOf(second).getWebViewClient().onPageFinished(second, marked);

        activity.PreloadCampaignPage(url);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CampaignWebPreloader.preloading);
    }

    /**
     * Keeps only shown dialogs that are still showing and contain a WebView, so unrelated dialogs
     * are not counted as pages.
     */
    private static List<Dialog> pages() {
        List<Dialog> pages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && webView(dialog.getWindow().getDecorView()) != null) {
                pages.add(dialog);
            }
        }
        return pages;
    }

    /**
     * Depth-first search of the view tree; returns the first WebView met, or null when the tree
     * has none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
