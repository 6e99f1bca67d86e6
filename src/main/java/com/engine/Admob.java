/*
 * Wraps one AdMob interstitial and reports its load results to AdMgr. The constructor picks the ad
 * unit id, where a server value in the form "index@adUnitId" under "[admob_full]" overrides the
 * passed key. It builds the request once and starts the first load. Listener callbacks pass
 * results to AdMgr.onFullAdFinish and post message 1 to the handler, which reloads after a close
 * at once and after a failed load 10 seconds later. bShowAd is true from the ad opening until it
 * closes.
 */
package com.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Admob implements FullAdObj
{
	AdMgr admgr = null;
	Activity context;
	String mKey;  			//key
	/**
	 * Stays -1 until the first successful load resolves it, and failure reports made before that
	 * pass -1.
	 */
	int index = -1;         // id from svr cfg
	protected InterstitialAd admobInterstitial;
	boolean bShowAd = false;//显示标记

	/**
	 * Built once here and reused by every later load and reload.
	 */
	AdRequest adRequest = null;

	public Admob(String key, AdMgr m, Activity c, String testDevice)
	{
		// This local shadows the field, so the passed key is the fallback and the field is set
		// only once, after the server lookup.
		String mKey = key;
		admgr = m;
		context = c;
		//加入testDevice
		if(testDevice != null && testDevice.length() > 0){
			adRequest = new AdRequest.Builder().addTestDevice(testDevice).build();
		}else{
			adRequest = new AdRequest.Builder().build();
		}

		try {
			//由svr决定用哪个admob key
			String szCfg = admgr.GetCfgString("[admob_full]",context);//"index@adUnitId"
			if (szCfg != null && szCfg.length() > 0) {
				// Example: "3@unitX" splits into ["3","unitX"] and unitX replaces the key, while a
				// value without '@' keeps the passed key.
				String[] ids = szCfg.split("@");

				if (ids.length >= 2)
				{
					String sRealKey = ids[1];
					// An id of one character or less is ignored.
					if (sRealKey.length() > 1)
					{
						mKey = sRealKey;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		this.mKey = mKey;

		admobInterstitial = new InterstitialAd(context);
		admobInterstitial.setAdUnitId(this.mKey);

		// Field initializers run before this constructor body, so listener and handler already
		// exist here.
		LoadAd();
	}

	/**广告监听**/
	AdListener listener = new AdListener() {

		@Override
		public void onAdLoaded() {
			try {
				//只获取一次，即使svr中修改了cfg
				if (index == -1) {
					String szCfg = admgr.GetCfgString("[admob_full]", context);//"index@adUnitId"
					if (szCfg != null && szCfg.length() > 0) {
						String[] ids = szCfg.split("@");
						if (ids.length >= 2)
							index = Integer.parseInt(ids[0]);
						else
							index = admgr.GetFullAdIdCounter();
					} else {
						index = admgr.GetFullAdIdCounter();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				index = admgr.GetFullAdIdCounter();
			}
			admgr.onFullAdFinish(Admob.this, true, index);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// Clearing the ad makes Show do nothing and makes the handler build a new
			// InterstitialAd before retrying.
			admobInterstitial = null;
			admgr.onFullAdFinish(Admob.this,false,index);
			handler.sendEmptyMessageDelayed(1, 10000);
		}

		@Override
		public void onAdOpened() {
			admgr.hideAd();
			admgr.fullAdShowTimes++;
			bShowAd = true;
			//data stat
			admgr.SendAnalytics("Admob:"+mKey);

		}

		@Override
		public void onAdLeftApplication() {
		}

		@Override
		public void onAdClosed() {
			bShowAd = false;
			// Reloads at once so a fresh ad is ready for the next Show.
			handler.sendEmptyMessage(1);
		}
	};

	//重新加载全屏广告
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{
				try
				{
					// A failed load cleared the ad, so the retry loads a new one.
					if (admobInterstitial == null)
					{
						admobInterstitial = new InterstitialAd(context);
						admobInterstitial.setAdUnitId(mKey);
						admobInterstitial.setAdListener(listener);
					}
					admobInterstitial.loadAd(adRequest);
				}
				catch (Exception e)
				{
					// Reports failure but posts no further message, so reloading stops here.
					admobInterstitial = null;
					admgr.onFullAdFinish(Admob.this,false,index);
				}
			}
			super.handleMessage(msg);
		}
	};


	/**
	 * Attaches the listener and starts a load, and any exception clears the ad and reports
	 * failure.
	 */
	public void LoadAd() {
		try
		{
			//设置监听
			admobInterstitial.setAdListener(listener);
			//加载全屏广告资源
			admobInterstitial.loadAd(adRequest);
		}
		catch (Exception e)
		{
			admobInterstitial = null;
			admgr.onFullAdFinish(this,false,index);
		}
	}

	@Override
	public boolean IsShow() {
		return bShowAd;
	}

	@Override
	public void Show(boolean loadIfNotReady){
		// Shows only when the caller passes true and an ad object exists, whether or not it has
		// finished loading.
		if(loadIfNotReady == true && admobInterstitial != null){
			admobInterstitial.show();
		}
	}

	@Override
	public void OnPause() {
	}

	@Override
	public void OnResume() {
	}

	@Override
	public void OnStart() {
	}

	@Override
	public void OnStop() {
	}

	@Override
	public void OnDestroy() {
	}

	@Override
	public void OnBackPress() {
	}

	@Override
	public void OnHome() {
	}

}
