/*
 * Activity hosting the native engine. onCreate builds a full-screen RelativeLayout around an
 * EngineGLView2, passes the APK path to native code through CallJni, then calls Init. onPause and
 * onResume reach the GL view and accelerometer only when EngineLifecyclePausePolicy allows it.
 * Subclasses can override shouldSuppressGameEnginePause to influence that pause decision.
 */
package com.engine;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class EngineActive extends WDKernel{

	// ==========================================================================
	// Fields
	// ==========================================================================	
	private final EngineLifecyclePausePolicy lifecyclePausePolicy =
			new EngineLifecyclePausePolicy();

	/**
	 * Accelerometer 感應器
	 */
	EngineAccelerometer accelerometer;

	// ==========================================================================
	// Methods for/from SuperClass/Interfaces
	// ==========================================================================
   @Override protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
       // Created before any lifecycle callback, so onPause and onResume can call disable and
       // enable on it without a null check.
       this.accelerometer = new EngineAccelerometer(this);
       this.mLayout=new RelativeLayout(this);
	   this.mGLView =new EngineGLView2(this);
       RelativeLayout.LayoutParams vlp=
				   new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      this.mLayout.addView(this.mGLView,vlp);
      this.setContentView(mLayout);
      // Runs after the GL view is attached and before Init, so native code has the APK path before
      // initialisation.
      SetResPaths();
      this.mGLView.requestFocus();
      Init();
   }
	
	@Override
	protected void onPause() {
		super.onPause();
		// When the policy refuses, the early return skips both the GL view pause and the
		// accelerometer disable.
		if(!this.lifecyclePausePolicy.shouldDispatchPause(
				this.shouldSuppressGameEnginePause())) {
			return;
		}
		if(this.mGLView!=null)
			((EngineGLView2)this.mGLView).onPause();	
		this.accelerometer.disable();
	}
	
   @Override protected void onResume() {
      super.onResume();
      // A refused resume likewise leaves the GL view and the accelerometer untouched.
      if(!this.lifecyclePausePolicy.shouldDispatchResume()) {
         return;
      }
      if(this.mGLView!=null)
    	  ((EngineGLView2)this.mGLView).onResume();
      this.accelerometer.enable();
   }
   
   @Override protected void onDestroy() {
      super.onDestroy();
      CallJni("OnDestroy","",null);
   }
	
	/**
	 * Menu鍵處理
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the Menu key so the superclass handler never sees it.
		if(KeyEvent.KEYCODE_MENU==keyCode){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 *  設定資源路徑（APK 路徑）
	 */
   private void SetResPaths(){
	   String packageName =this.getApplication().getPackageName();
	   String apkPath="";
	   PackageManager pm = this.getApplication().getPackageManager();  
	   ApplicationInfo appInfo;
		try {
			appInfo = pm.getApplicationInfo( packageName, 0);
			apkPath = appInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Without the APK path the engine cannot locate its resources, so startup is aborted
			// instead of continuing with an empty path.
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		Log.w("apk path",apkPath);
		CallJni("OnSetResPaths",apkPath,null);
   }   
   
    /**
     *  取得版本號碼
     */
	public String GetVesionInfo()
	{
		// Stays empty if the package lookup throws.
		String versionName="";
		try{
		PackageInfo pinfo=
			getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName=pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return versionName;
	}
	public int GetVersionCode() {
		// Returns 0 when the package lookup fails.
		int versionCode=0;
		try{
			PackageInfo pinfo=
				getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			versionCode=pinfo.versionCode;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * The default lets pauses through; a subclass returns true to ask the policy to suppress them.
	 */
	protected boolean shouldSuppressGameEnginePause() {
		return false;
	}

}
