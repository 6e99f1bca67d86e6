/*
 * Shows an AdMob banner in AdMgr's layout and keeps one loaded for the next display. The
 * constructor reads an optional admob_banner value and calls LoadAd. On first use LoadAd builds
 * the AdView, attaches its listener and adds it to the layout at top center; it then requests an
 * ad unless one is already loading. Show records the wanted state in mShow: showing makes the view
 * visible and counts showTimes, and hiding makes it gone and starts the next load. A failed load
 * posts message 1 to retry after 10 seconds, and a finished load sets the view's visibility to
 * match mShow.
 */
package com.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdmobBanner implements BannerAdObj {
    AdMgr admgr = null;
    Activity context = null;
    protected AdView view;
    ViewGroup layout = null;
    View mGLView = null;

    boolean showBarAd = false;

    int showTimes = 0;

    /**
     * When true, LoadAd builds the view at full width with height 50 instead of AdSize.BANNER.
     */
    boolean fullBanner = false; //是否是full banner

    boolean mShow = false;
    String mTestDevice = null;

    /**
     * Defaults to 50 and is replaced by a parseable admob_banner config value; a bad value is
     * printed and the default is kept.
     */
    int randomSeed = 50;
    String m_logTag = "Wedo1AdMgr_AdmobBanner";
    /**
     * True from a loadAd request until either load callback runs; LoadAd skips new requests while
     * it is set.
     */
    protected boolean isLoading;
    protected boolean isReady = false;
    String mKey;

    public AdmobBanner(String key, AdMgr mgr, Activity act, String deviceId) {
        admgr = mgr;
        mTestDevice = deviceId;

        try {
            String randomSeedStr = admgr.GetCfgString("admob_banner");
            if (randomSeedStr != null && randomSeedStr.length() > 0) {
                randomSeed = Integer.parseInt(randomSeedStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mKey = key;
        LoadAd();
    }

    @Override
    public void Show(boolean bShow) {
        // Acts only when the state changes, so repeated Show(true) calls neither bump showTimes
        // nor reload.
        if(mShow!=bShow) {
            if (bShow) {
                // With no view yet, this returns before mShow changes, so a later onAdLoaded keeps
                // the view hidden.
                if (view == null)
                    return;
                showBarAd = true;
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                view.setClickable(true);
                view.bringToFront();
                showTimes++;
            } else {

                if (view != null) {
                    view.setVisibility(View.GONE);
                    view.setEnabled(false);
                    view.setClickable(false);
                }
                if (mGLView != null)
                    mGLView.bringToFront();

                Log.e(m_logTag,"load next ad");
                // Hiding triggers a fresh load, so the next Show(true) can display new content.
                LoadAd();
            }
            mShow = bShow;
        }
    }

    public void LoadAd()
    {
        // Context, layout and GL view are re-read from AdMgr on every call.
        context = admgr.context;
        layout = admgr.layout;
        mGLView = admgr.mGLView;
        // Cleared before each request; onAdLoaded sets it again.
        isReady = false;

        // The AdView is created and added to the layout only once; later calls reuse it.
        if(view == null) {
            view = new AdView(context);
            view.setAdSize(fullBanner?new AdSize(AdSize.FULL_WIDTH, 50):AdSize.BANNER);
            view.setAdUnitId(mKey);
            view.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }
                @Override
                public void onAdFailedToLoad(LoadAdError loadError) {
                    isLoading = false;
                    Log.e(m_logTag,"delay 10s to request onAdFailedToLoad :"+ loadError.toString());
                    // The retry goes through the handler after 10000 ms; message 1 calls LoadAd
                    // again, which sends a request only if isLoading is false.
                    handler.sendEmptyMessageDelayed(1, 10000);
                }
                @Override
                public void onAdOpened() {
                }
                @Override
                public void onAdLoaded() {
                    Log.e(m_logTag,"onAdLoaded");
                    isLoading = false;
                    isReady = true;
                    // When mShow is already true, Show(true) returns at its change check, so the
                    // view keeps the visible state set earlier.
                    if(mShow) {
                        Show(true);
                    }else{
                        if(view!=null){
                            view.setVisibility(View.GONE);
                            view.setEnabled(false);
                            view.setClickable(false);
                        }
                    }
                }
            });

            RelativeLayout.LayoutParams adParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);

            layout.addView(view, adParams);
        }

        if(view !=null && !isLoading) {
            isLoading = true;

            AdRequest adRequest = new AdRequest.Builder().build();

            view.loadAd(adRequest);
            Log.e(m_logTag,"loading ad");

            // Keeps the view hidden during the load unless a show has already been requested.
            if (view != null && !mShow) {
                view.setVisibility(View.GONE);
                view.setEnabled(false);
                view.setClickable(false);
            }
        }
    }
    /**
     * Bound to the looper of the creating thread; exceptions from the retried LoadAd are caught
     * and ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try{
                        LoadAd();
                    } catch (Exception e) {
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void OnDestroy() {

    }

    @Override
    public void OnPause() {

    }

    @Override
    public void OnResume() {

    }

    @Override
    public void OnStop() {

    }

    @Override
    public void OnStart() {

    }

    /**
     * Replaces the view's layout rules. top picks the top or bottom edge, and hAlign -1, 0 and 1
     * pick left, center and right; any other hAlign adds no horizontal rule. For example,
     * TopAd(false, 1) pins the banner to the bottom right.
     */
    @Override
    public void TopAd(boolean top, int hAlign) {
        if (view != null) {
            RelativeLayout.LayoutParams adParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            if (top) {
                adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            if (hAlign == -1) {
                adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            } else if (hAlign == 0) {
                adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            } else if (hAlign == 1) {
                adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }
            view.setLayoutParams(adParams);
            view.requestLayout();
        }
    }

    @Override
    public boolean IsReady() {
        // True only between onAdLoaded and the next LoadAd call.
        return isReady;
    }

    @Override
    public boolean IsBannerShowed() {
        return mShow;
    }

    @Override
    public int GetWeight() {
        return 100;
    }
}
