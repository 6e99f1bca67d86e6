/*
 * Contract for the rewarded video that AdMgr shows and forwards lifecycle calls to.
 */
package com.engine;

public interface VideoAdObj {
	void ShowVideo();
	boolean IsVideoShow();
	boolean IsVideoReady();
	int GetIndex();
	void OnPause();
	void OnResume();
	void OnStart();
	void OnStop();
	void OnDestroy();
	void OnBackPress();
}
