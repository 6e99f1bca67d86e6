/*
 * Wraps an AdMob rewarded video and reports load and completion events to AdMgr. The constructor
 * resolves index from the "[admob_video]" server value, which is parsed as a whole integer, or
 * from the AdMgr counter. It then attaches mListener and starts loading under m_Key. bIsLoad gates
 * ShowVideo, and isShow tracks playback. Closing reloads at once, and a failed load retries 10
 * seconds later through handler message 1. Activity pause, resume and destroy are forwarded to the
 * ad.
 */
package com.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdmobVideo implements VideoAdObj
{
	AdMgr admgr = null;
	Activity context;
	boolean isShow = false;
	RewardedVideoAd ad;
	String m_Key;
	String mTestDevice;
	int index = -1;         // id from svr cfg
	boolean bIsLoad = false;

	public AdmobVideo(String key, AdMgr m, Activity c, String testDevice)
	{
		admgr = m;
		context = c;
		m_Key = key;
		mTestDevice = testDevice;

		try
		{
			//只获取一次，即使svr中修改了cfg
			if(index == -1)
			{
				// Example: "2" gives index 2, while an empty or missing value takes the counter
				// and non-numeric text throws into the catch, which also takes the counter.
				String szCfg = admgr.GetCfgString("[admob_video]",context);//"1"
				if (szCfg != null && szCfg.length() > 0)
					index = Integer.parseInt(szCfg);
				else
				{
					index = admgr.GetVideoAdIdCounter();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			index = admgr.GetVideoAdIdCounter();
		}

		ad = MobileAds.getRewardedVideoAdInstance(context);
		// The listener is attached before loadAd, so the load callbacks reach it.
		ad.setRewardedVideoAdListener(mListener);

		if(mTestDevice != null && mTestDevice.length() > 0){
			ad.loadAd(m_Key, new AdRequest.Builder().addTestDevice(mTestDevice).build());
		}else{
			ad.loadAd(m_Key, new AdRequest.Builder().build());
		}
	}
	@Override
	public int GetIndex()
	{
		// Re-reads the server value on every call, so a changed value replaces index; an empty
		// or non-numeric value keeps the current one.
		String szCfg = admgr.GetCfgString("[admob_video]",context);//"1"
		try
		{
			if (szCfg != null && szCfg.length() > 0)
				index = Integer.parseInt(szCfg);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return index;
	}
	@Override
	public void OnPause() {
		ad.pause(context);
	}

	@Override
	public void OnResume() {
		ad.resume(context);
	}

	@Override
	public void OnStart() {

	}

	@Override
	public void OnStop() {
	}

	@Override
	public void OnDestroy() {
		ad.destroy(context);
	}

	@Override
	public void OnBackPress() {

	}


	@Override
	public void ShowVideo() {
		//如果资源载入完成
		if(IsVideoReady()){
			ad.show();
		}
	}

	@Override
	public boolean IsVideoShow() {
		return isShow;
	}


	@Override
	public boolean IsVideoReady() {
		return bIsLoad;
	}

	private final RewardedVideoAdListener mListener = new RewardedVideoAdListener() {
		@Override
		public void onRewardedVideoAdLoaded() {
			// AdMgr is notified before bIsLoad is set, so IsVideoReady still returns false inside
			// onVideoAdFinish.
			admgr.onVideoAdFinish(AdmobVideo.this,true,index);
			bIsLoad = true;
		}

		@Override
		public void onRewardedVideoAdOpened() {
		}

		@Override
		public void onRewardedVideoStarted() {
			isShow = true;
		}

		@Override
		public void onRewardedVideoAdClosed() {
			isShow = false;
			// Clears readiness until the reload started by message 1 completes.
			bIsLoad = false;
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onRewarded(RewardItem rewardItem) {

		}

		@Override
		public void onRewardedVideoAdLeftApplication() {

		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode) {
			bIsLoad = false;
			admgr.onVideoAdFinish(AdmobVideo.this,false,index);
			// Retries the load after 10 seconds.
			handler.sendEmptyMessageDelayed(1,10000);
		}

		@Override
		public void onRewardedVideoCompleted() {
			// onRewarded is empty, so AdMgr learns of a finished video only through this call.
			admgr.onVideoAdCompleted(AdmobVideo.this, true);
		}
	};


	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{
				try
				{
					// Uses the same test-device rule as the constructor, and an exception reports
					// failure without scheduling another retry.
					if(mTestDevice != null && mTestDevice.length() > 0){
						ad.loadAd(m_Key, new AdRequest.Builder().addTestDevice(mTestDevice).build());
					}else{
						ad.loadAd(m_Key, new AdRequest.Builder().build());
					}
				}
				catch (Exception e)
				{
					admgr.onVideoAdFinish(AdmobVideo.this,false,index);
				}
			}
			super.handleMessage(msg);
		}
	};
}
