/*
 * Gathers the game's ads behind one object that the engine calls. Init stores the activity,
 * layout, GL view and video callback, then builds at most one banner, one interstitial, one
 * app-open ad and one rewarded video, each handed the manager and the activity. The show and query
 * calls forward to whichever ads exist, and lifecycle, back and home events fan out to them. A
 * finished video comes back through onVideoAdCompleted to the callback. Init must run before the
 * other calls, since OnBack sends through the context it sets.
 */
package com.engine;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garvivik.Wedo1Page;
import com.garvivik.Wedo1SDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

/**
 * Holds the banner, the full-screen ads and the rewarded video, and passes the activity's
 * lifecycle on to them. Ad unit ids come from the string resources admob_banner_id,
 * admob_full_id, admob_appopen_id and admob_video_id; a missing or empty id creates no ad of that
 * kind.
 */
public class AdMgr {
	String m_logTag = "Wedo1AdMgr";

	// Read by the ad objects when they load.
	WDKernel context = null;
	ViewGroup layout = null;
	View mGLView = null;

	BannerAdObj banner = null;
	List<FullAdObj> fullAds = new ArrayList<FullAdObj>();
	VideoAdObj video = null;

	/**
	 * Receives only the finished flag from onVideoAdCompleted; when null, the result is dropped.
	 */
	private Consumer<Boolean> videoCallback = null;
	/**
	 * Both counters start at 0 and are handed out by post-increment, so the first call returns 0,
	 * then 1, and so on.
	 */
	private int fullAdIdCounter = 0;
	private int videoAdIdCounter = 0;
	private final Random random = new Random();

	/**
	 * The interstitial is added before the app-open ad, and that order is the one lifecycle, back
	 * and home calls follow in fullAds.
	 */
	public void Init(WDKernel act, ViewGroup layout, View glView, Consumer<Boolean> videoCallback) {
		this.context = act;
		this.layout = layout;
		this.mGLView = glView;
		this.videoCallback = videoCallback;

		String key = GetAdUnitId(act, "admob_banner_id");
		if (key != null)
			banner = new AdmobBanner(key, this, act, null);
		key = GetAdUnitId(act, "admob_full_id");
		if (key != null)
			fullAds.add(new AdmobFull(key, this, act, false));
		key = GetAdUnitId(act, "admob_appopen_id");
		if (key != null)
			fullAds.add(new AdmobAppOpen(key, this, act, false));
		key = GetAdUnitId(act, "admob_video_id");
		if (key != null)
			video = new AdmobVideo(key, this, act, null);
	}

	/**
	 * A missing resource throws inside the try and is logged, and an empty string falls through;
	 * both give null, so Init builds no ad of that kind.
	 */
	private String GetAdUnitId(Context act, String name) {
		try {
			String key = act.getResources().getString(TimeAlarm.getStringId(act, name));
			if (key.length() > 0)
				return key;
		} catch (Exception e) {
			Log.e(m_logTag, "Missing " + name);
		}
		return null;
	}

	public String GetCfgString(String key) {
		return Wedo1SDK.Share().GetCfg(key);
	}

	/**
	 * Takes the key as the config file writes it, in brackets: "[admob_video]".
	 */
	public String GetCfgString(String key, Context context) {
		// Brackets are removed only when both are present: "[admob_video]" becomes "admob_video",
		// while "[admob_video" is passed on unchanged.
		if (key.startsWith("[") && key.endsWith("]"))
			key = key.substring(1, key.length() - 1);
		return GetCfgString(key);
	}

	public int GetFullAdIdCounter() {
		return fullAdIdCounter++;
	}

	public int GetVideoAdIdCounter() {
		return videoAdIdCounter++;
	}

	public void ShowBannerAd() {
		if (banner != null)
			banner.Show(true);
	}

	public void HideBannerAd() {
		if (banner != null)
			banner.Show(false);
	}

	public void TopAd(boolean top, int hAlign) {
		if (banner != null)
			banner.TopAd(top, hAlign);
	}

	public boolean IsBannerReady() {
		return banner != null && banner.IsReady();
	}

	public boolean IsBannerShowed() {
		return banner != null && banner.IsBannerShowed();
	}

	/**
	 * True when any full ad reports ready, whatever its weight.
	 */
	public boolean IsFullAdReady() {
		for (FullAdObj ad : fullAds) {
			if (ad.IsReady())
				return true;
		}
		return false;
	}

	/**
	 * Shows one of the ready full-screen ads, each chosen with a chance in proportion to its
	 * GetWeight; an ad weighing 0 or less is never chosen.
	 */
	public void ShowFullAd() {
		List<FullAdObj> ready = new ArrayList<FullAdObj>();
		List<Integer> weights = new ArrayList<Integer>();
		int total = 0;
		for (FullAdObj ad : fullAds) {
			if (!ad.IsReady())
				continue;
			int weight = ad.GetWeight();
			// Only positive weights enter the draw, which keeps ready and weights index-aligned.
			if (weight > 0) {
				ready.add(ad);
				weights.add(weight);
				total += weight;
			}
		}
		// Covers no ready ad as well as all weights being 0 or less; Random.nextInt throws on a
		// bound of 0.
		if (total <= 0) {
			Log.e(m_logTag, "no full ad ready");
			return;
		}
		// With weights 3 and 1 the total is 4 and pick is 0 to 3: picks 0, 1 and 2 go below zero
		// at the first ad (3 in 4), and pick 3 reaches the second.
		int pick = random.nextInt(total);
		for (int i = 0; i < ready.size(); i++) {
			pick -= weights.get(i);
			if (pick < 0) {
				ready.get(i).Show(true);
				return;
			}
		}
	}

	public boolean IsFullAdShowing() {
		for (FullAdObj ad : fullAds) {
			if (ad.IsShow())
				return true;
		}
		return false;
	}

	public boolean IsVideoAdReady() {
		return video != null && video.IsVideoReady();
	}

	public void ShowVideoAd() {
		if (video != null)
			video.ShowVideo();
	}

	/**
	 * The callback gets only whether the video finished, not which ad it was.
	 */
	public void onVideoAdCompleted(VideoAdObj ad, boolean isFinish) {
		if (videoCallback != null)
			videoCallback.accept(isFinish);
	}

	/**
	 * Only logs the outcome and its index; nothing else reacts to a load.
	 */
	public void onVideoAdFinish(VideoAdObj ad, boolean success, int index) {
		Log.i(m_logTag, "video ad " + index + (success ? " loaded" : " failed to load"));
	}

	/**
	 * The house ad comes from Wedo1Page and is separate from the banner, full and video ads.
	 */
	public boolean IsSelfAdReady() {
		return Wedo1Page.Share().IsReady();
	}

	public void ShowSelfAd() {
		Wedo1Page.Share().Show();
	}

	/**
	 * Each lifecycle call goes to the banner, then every full ad in list order, then the video;
	 * absent ads are skipped.
	 */
	public void OnPause() {
		if (banner != null)
			banner.OnPause();
		for (FullAdObj ad : fullAds)
			ad.OnPause();
		if (video != null)
			video.OnPause();
	}

	public void OnResume() {
		if (banner != null)
			banner.OnResume();
		for (FullAdObj ad : fullAds)
			ad.OnResume();
		if (video != null)
			video.OnResume();
	}

	public void OnStart() {
		if (banner != null)
			banner.OnStart();
		for (FullAdObj ad : fullAds)
			ad.OnStart();
		if (video != null)
			video.OnStart();
	}

	public void OnStop() {
		if (banner != null)
			banner.OnStop();
		for (FullAdObj ad : fullAds)
			ad.OnStop();
		if (video != null)
			video.OnStop();
	}

	public void OnDestroy() {
		if (banner != null)
			banner.OnDestroy();
		for (FullAdObj ad : fullAds)
			ad.OnDestroy();
		if (video != null)
			video.OnDestroy();
	}

	/**
	 * Activity results and permission results go to the full ads only.
	 */
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		for (FullAdObj ad : fullAds)
			ad.OnActivityResult(requestCode, resultCode, data);
	}

	public void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (FullAdObj ad : fullAds)
			ad.OnRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void OnHome() {
		for (FullAdObj ad : fullAds)
			ad.OnHome();
	}

	/**
	 * WDKernel consumes the back key, so the engine hears of it here, as a KEY event.
	 */
	public void OnBack() {
		for (FullAdObj ad : fullAds)
			ad.OnBackPress();
		if (video != null)
			video.OnBackPress();
		// Sent after every ad has seen the back press.
		EngineEvent event = new EngineEvent(EngineEvent.KEY);
		event.keyCode = KeyEvent.KEYCODE_BACK;
		context.nativeSendEvent(event);
	}
}
