/*
 * Contract AdMgr uses for a banner: show or hide, placement, readiness and lifecycle.
 */
package com.engine;

public interface BannerAdObj {
	void Show(boolean bShow);
	void TopAd(boolean top, int hAlign);
	boolean IsReady();
	boolean IsBannerShowed();
	int GetWeight();
	void OnPause();
	void OnResume();
	void OnStart();
	void OnStop();
	void OnDestroy();
}
