/*
 * Loads and shows AdMob interstitial ads as a full-screen ad object for AdMgr. The constructor
 * posts message 1, and the handler passes listener to InterstitialAd.load. onAdLoaded stores the
 * ad and attaches showListener, while a load failure clears it and posts a delayed retry. Show
 * displays the stored ad only when IsReady finds it non-null. After the ad is dismissed or fails
 * to show, showListener clears the reference and posts message 1 for the next load, and OnDestroy
 * removes pending posts.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdmobFull implements FullAdObj {
    AdMgr admgr = null;
    protected InterstitialAd admobInterstitial;
    int index = -1;
    boolean bShowAd = false;
    AdRequest adRequest = null;
    String m_logTag = "Wedo1AdMgr_AdmobFull";
    Activity context;
    //admob sdk的开发测试广告
    String TEST_AD = "ca-app-pub-3940256099942544/1033173712";
    String mKey;
    /**
     * Bound to the looper of the thread that creates this object. Each message 1 starts a load,
     * with no check for an ad that is already stored or in flight.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        InterstitialAd.load(context, mKey, adRequest, listener);
                        Log.e(m_logTag, "admobInterstitial.loadAd ");
                    } catch (Exception e) {
                        // A throwing load leaves no ad, so IsReady returns false.
                        admobInterstitial = null;
                        Log.e(m_logTag, "admobInterstitial.loadAd  Exception ");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public AdmobFull(String key, AdMgr mgr, Activity act, boolean debug) {
        admgr = mgr;
        context = act;

        adRequest = new AdRequest.Builder().build();

        // Fallback value that GetIndex returns when the config gives none.
        index = admgr.GetFullAdIdCounter();
        mKey = key;
        // Debug mode swaps the given key for the built-in test unit.
        if (debug) mKey = TEST_AD;

        // The first load waits until the handler's looper processes message 1.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void Show(boolean bShow) {
        if (bShow && IsReady()) {
            admobInterstitial.show(context);
            Log.i(m_logTag, "show full ad");
        } else {
            if (bShow) {
                if (admobInterstitial == null) {
                    Log.e(m_logTag, " admobInterstitial is null");
                } else {
                    Log.e(m_logTag, " can't show admob full  isAdLoaded return false");
                }
            } else
                Log.e(m_logTag, "show flag is false");
        }
    }
    InterstitialAdLoadCallback listener = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            admobInterstitial = ad;
            // Attached on every load, so dismissal and show failure can trigger reloads.
            admobInterstitial.setFullScreenContentCallback(showListener);
            Log.e(m_logTag, "onAdLoaded ");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            Log.e(m_logTag, "Try Again after 10s onAdFailedToLoad: "+adError);
            admobInterstitial = null;
            // Retries every 10 000 ms for as long as loads keep failing, until OnDestroy.
            handler.sendEmptyMessageDelayed(1, 10000);
        }


        };

        FullScreenContentCallback showListener = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Hides the banner while the interstitial covers the screen.
                admgr.HideBannerAd();
                bShowAd = true;
                Log.e(m_logTag, "onAdOpened ");
            }
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.e(m_logTag, "onAdClosed ");
                bShowAd = false;
                // Each interstitial is used once; clearing it makes IsReady false until the next
                // onAdLoaded.
                admobInterstitial = null;
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Log.e(m_logTag, "onAdFailedToShowFullScreenContent: " + adError.toString());
                admobInterstitial = null;
                bShowAd = false;
                handler.sendEmptyMessage(1);
            }


        };

    @Override
    public boolean IsShow() {
        return bShowAd;
    }

    @Override
    public boolean IsReady() {
        return admobInterstitial != null;
    }

    @Override
    public void OnDestroy() {
        // Removes queued and delayed message 1 posts, which ends the failure retry chain.
        handler.removeMessages(1);
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void OnStop() {

    }

    @Override
    public void OnStart() {

    }

    @Override
    public int GetIndex() {
        try {
            // A parseable admob_full config value overrides the counter. For example "2" returns
            // 2, and an unparseable value falls back to index.
            String sCountIndex = admgr.GetCfgString("admob_full");
            if (sCountIndex != null && sCountIndex.length() > 0) {
                return Integer.parseInt(sCountIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    @Override
    public void OnPause() {

    }

    @Override
    public void OnBackPress() {

    }

    @Override
    public void OnResume() {

    }

    @Override
    public void OnHome() {

    }

    @Override
    public int GetWeight() {
        try {
            // Weight comes from admob_full_weight, or 100 when that is absent or unparseable.
            String sweight = admgr.GetCfgString("admob_full_weight");
            if (sweight != null && sweight.length() > 0) {
                return Integer.parseInt(sweight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 100;
    }
}
