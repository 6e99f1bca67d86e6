/*
 * Contract for full-screen ads: AdMgr picks among ready ones by GetWeight and forwards lifecycle,
 * back, home, activity and permission results.
 */
package com.engine;

import android.content.Intent;

public interface FullAdObj {
	void Show(boolean bShow);
	boolean IsShow();
	boolean IsReady();
	int GetIndex();
	int GetWeight();
	void OnPause();
	void OnResume();
	void OnStart();
	void OnStop();
	void OnDestroy();
	void OnBackPress();
	void OnHome();
	void OnActivityResult(int requestCode, int resultCode, Intent data);
	void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
