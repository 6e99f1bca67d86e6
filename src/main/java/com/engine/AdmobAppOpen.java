/*
 * Loads and shows one app-open ad through the AdMob SDK as a full-screen ad object for AdMgr. The
 * constructor posts message 1 to its handler, which calls loadAd. The load callback stores the ad
 * in appOpenAd and attaches showListener. Show displays the stored ad only when IsReady finds it
 * non-null. When the ad is dismissed or fails to show, showListener clears appOpenAd and posts
 * message 1 again, so each use is followed by a fresh load, and GetIndex and GetWeight read its
 * ranking from config keys.
 */
package com.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AdmobAppOpen implements FullAdObj {
    AdMgr admgr = null;
    protected AppOpenAd appOpenAd = null;
    /**
     * Guards against overlapping loads: it is set before AppOpenAd.load and cleared in either load
     * callback.
     */
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;
    int index = -1;
    /**
     * True from the moment the ad shows until it is dismissed or fails to show; IsShow reports it.
     */
    boolean bShowAd = false;
    AdRequest adRequest = null;
    String m_logTag = "Wedo1AdMgr_AdmobAppOpen";
    Activity context;
    //admob sdk的开发测试广告
    String TEST_AD = "ca-app-pub-3940256099942544/1033173712";
    String mKey;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this object, and message 1 runs loadAd on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        loadAd(context);
                        Log.e(m_logTag, "Open APP loadAd.loadAd ");
                    } catch (Exception e) {
                        // If loadAd throws, any stored ad is dropped so IsReady reports false.
                        appOpenAd = null;
                        Log.e(m_logTag, "Open APP loadAd.loadAd  Exception ");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public AdmobAppOpen(String key, AdMgr mgr, Activity act, boolean debug) {
        admgr = mgr;
        context = act;

        adRequest = new AdRequest.Builder().build();

        // Fallback ordering value that GetIndex returns when the admob_full config is absent or
        // not a number.
        index = admgr.GetFullAdIdCounter();
        mKey = key;
        // In debug mode the built-in test unit replaces the given key.
        if (debug) mKey = TEST_AD;

        // Posted rather than called, so the first load runs on a later turn of the handler's
        // looper, after construction has finished.
        handler.sendEmptyMessage(1);
    }

    public void loadAd(Context context) {
        // Returns early while a load is in flight or an ad is already stored, so repeated posts of
        // message 1 cause no extra requests.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }

        isLoadingAd = true;

        AppOpenAd.load(
                context,
                mKey,
                adRequest,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        Log.d(m_logTag, "Ad was loaded.");
                        appOpenAd = ad;
                        appOpenAd.setFullScreenContentCallback(showListener);
                        isLoadingAd = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(m_logTag, loadAdError.getMessage());
                        // Only the flag is cleared and no retry is scheduled here; a later loadAd
                        // call can start a new request.
                        isLoadingAd = false;
                    }
                });

    }

    @Override
    public void Show(boolean bShow) {
        if (bShow && IsReady()) {
            appOpenAd.show(context);
            Log.i(m_logTag, "show full ad");
        } else {
            if (bShow) {
                if (appOpenAd == null) {
                    Log.e(m_logTag, " appOpenAd is null");
                } else {
                    Log.e(m_logTag, " can't show admob full  isAdLoaded return false");
                }
            } else
                Log.e(m_logTag, "show flag is false");
        }
    }

    FullScreenContentCallback showListener = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            // Hides the banner while the full-screen ad covers the screen.
            admgr.HideBannerAd();
            bShowAd = true;
            Log.e(m_logTag, "onAdOpened ");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            Log.e(m_logTag, "onAdClosed ");
            bShowAd = false;
            // The shown ad is not reused: the reference is dropped and message 1 loads the next
            // one.
            appOpenAd = null;
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when fullscreen content failed to show.
            Log.e(m_logTag, "onAdFailedToShowFullScreenContent: " + adError.toString());
            appOpenAd = null;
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
        return appOpenAd != null;
    }
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    @Override
    public void OnDestroy() {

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
            // A parseable admob_full value overrides the counter index. For example "3" returns 3,
            // while "x" throws, is printed, and falls back to index.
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
            // Follows the same pattern as GetIndex: admob_full_weight is used if it parses, and
            // 100 otherwise.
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
