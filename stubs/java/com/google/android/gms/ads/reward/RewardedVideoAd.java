// Stand-in for Google Mobile Ads (not served): the rewarded video. A load succeeds at once with a
// blank video, and show runs the callbacks in a real SDK's order: opened, started, completed,
// rewarded, closed (each posted on the main looper, one message each). After destroy no callback
// is made.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

import java.util.function.Consumer;

public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        post(RewardedVideoAdListener::onRewardedVideoAdLoaded);
    }

    public void show() {
        post(RewardedVideoAdListener::onRewardedVideoAdOpened);
        post(RewardedVideoAdListener::onRewardedVideoStarted);
        post(RewardedVideoAdListener::onRewardedVideoCompleted);
        post(l -> l.onRewarded(new RewardItem()));
        post(RewardedVideoAdListener::onRewardedVideoAdClosed);
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
    }

    private void post(Consumer<RewardedVideoAdListener> call) {
        handler.post(() -> {
            if (listener != null)
                call.accept(listener);
        });
    }
}
