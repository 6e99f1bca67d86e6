/*
 * An Android activity that hosts a native game engine and bridges it to the platform. Native code
 * calls its public methods for ads, dialogs, links, update checks, sharing, analytics, the
 * campaign float menu and device facts, and results go back to native code through CallJni or
 * nativeOnAndroidEvent. Most UI entry points post a lambda to m_Handler, which onCreate creates on
 * the main thread, so calls made from engine threads run on the UI thread. onCreate must run
 * before any posting method, and Init needs mLayout and mGLView assigned first. Lifecycle
 * callbacks are passed on to admgr and to the lazily created campaign float controller.
 */
package com.engine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.engine.campaign.CampaignAnalytics;
import com.engine.campaign.CampaignExternalLauncher;
import com.engine.campaign.CampaignFloatController;
import com.engine.campaign.CampaignTelegramLauncher;
import com.engine.campaign.CampaignWebLauncher;
import com.engine.campaign.CampaignWebPreloader;
import com.garvivik.Wedo1AgreementListener;
import com.garvivik.Wedo1Icon;
import com.garvivik.Wedo1Page;
import com.garvivik.Wedo1SDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several hooks here either do nothing or return an empty string: OnPermissionRequestFinished,
 * OnAgreementAccepted, GetPublishPlatform, GetAppURL, SetNotification and the recorder controls.
 * They only take effect when a subclass overrides them.
 */
public class WDKernel extends Activity{
	
	/**
	 * Created together with the activity object, so it already exists before onCreate. The null
	 * checks further down only matter if a subclass replaces it.
	 */
	public AdMgr admgr = new AdMgr();
	
	/**
	 * The two request codes let onRequestPermissionsResult tell the update download's storage
	 * request apart from requests made through RequestPermission.
	 */
	static final int WRITE_APK_PERMISSION = 0x01;
	static final int REQUEST_PERMISSIONS = 0x02;
	/**
	 * Created on first use by GetCampaignFloatController and set back to null in onDestroy.
	 * HideCampaignFloat and the lifecycle callbacks treat null as "nothing to do".
	 */
	private CampaignFloatController mCampaignFloatController;

	/**
	 * Points at the most recently created instance. onCreate sets it and this class never clears
	 * it, so GetWDKernel can still return an activity that has already been destroyed.
	 */
	protected static WDKernel s_Kernel = null;
	/**
	 * Made in onCreate without an explicit Looper, so it binds to the main thread's looper.
	 * Calling any posting method before onCreate fails with a NullPointerException.
	 */
	protected Handler m_Handler;
	
	/**
	 * Written by NetworkTimeRunnable on its own thread. It holds a 10-digit seconds string after a
	 * successful request and stays empty if the request fails.
	 */
	private String mNetworkTimeString = "";
	
	
    /**
     * Registered in onCreate and unregistered in onDestroy. It must be non-null by the time of
     * unregisterReceiver.
     */
    HomeKeyReceiver homeKeyReceiver = null;
	
	/**
	 * Only ShowFullSceneAd reads this flag; banner, video and self ads ignore it.
	 */
	private boolean enableAD = true;
	
	/**
	 * Assigned outside this class. Init adds the progress bar to it, so it must be set before Init
	 * runs.
	 */
	protected RelativeLayout mLayout;
	
	protected String TAG = "Wedo1";
	
	/**
	 * Static device id, loaded from or saved to the private preferences file in onCreate and
	 * returned by GetUUID.
	 */
	public static String mUUID = "";
    
	
    /**
     * An empty value makes ShowSerialNumUI replace it with this app's own package name the first
     * time it is used.
     */
    protected String mRedemptionCodePackage = "";
    protected Class mEntryActivity = null;
    
    /**
     * Accepts names of the form "cpu" followed only by digits. For example, "cpu0" and "cpu12"
     * pass, while "cpufreq" fails at the 'f'. A bare "cpu" passes because the digit loop never
     * runs. GetMaxCpuFreq counts the matching entries to get the number of cores.
     */
    private final FileFilter CPU_FILTER = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            final String path = pathname.getName();

            if(path.startsWith("cpu")) {
                for(int i=3;i<path.length();i++) {
                    if(path.charAt(i) < '0' || path.charAt(i) > '9')
                        return false;
                }

                return true;
            }

            return false;
        }
    };
	
	
	/**
	 * Returns null until the first onCreate has run.
	 */
	public static WDKernel GetWDKernel() {
		return s_Kernel;
	}
	
	/*
	 * 
	 * Jni Functions
	 * 
	 */
	public native void nativeInitBitmapDC(int width, int height, byte[] pixels);
    /**
     * The native methods below are implemented in the engine library, which must be loaded before
     * any of them is called.
     */
    public native void nativeSendEvent(EngineEvent event);
    
    public native boolean nativeGetStatus();
    public native boolean nativeGrantPurchase(String item, String purchaseToken);
    public native boolean nativeConfirmPurchaseConsumed(String purchaseToken);
    
    /**
     * Static, so SendAndroidEventByJson can reach the engine without an activity instance.
     */
    public static native void nativeOnAndroidEvent(String json);
    
    
    /**
     * Only Exception subclasses are caught and logged together with the api name. Errors thrown by
     * the native call still reach the caller.
     */
    public void CallJni(String api, String fmt, byte[] data)
	{
		try
		{
			JavaCallJni(api,fmt,data);
		}
		catch(Exception e)
		{
			Log.e(TAG, "JavaCallJni Err:"+api + "\n" + e.toString());
		}
	}
	
	public native void JavaCallJni(String api, String fmt, byte[] data);
	/**
	 * Empty hook with the reverse direction's signature; this class gives it no behaviour.
	 */
	public void JniCallJava(String api, String fmt) {}
    
    /**
     * Wraps the raw string as the value of one "result" key, so "ok" becomes {"result":"ok"}, and
     * hands the JSON text to the engine. If put throws, the empty object {} is sent instead.
     */
    public static  void SendAndroidEventByJson(String result) {
        
    	Log.e("wedo1","SendAndroidEventByJson:"+result);
        JSONObject json = new JSONObject();
        try {
            json.put("result",result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nativeOnAndroidEvent(json.toString());
    }
	
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Set first so that code reached from the steps below can already find this instance
		// through GetWDKernel.
		s_Kernel = this;
		
		m_Handler = new Handler();
		// GetPublishPlatform returns "" unless a subclass overrides it, so that is the platform
		// value analytics receives here by default.
		CampaignAnalytics.bootstrap(this, GetPublishPlatform());
		UnshowSystemUI();
		
		// Cocos2dxBitmap needs this context before createTextBitmapShadowStroke can render text.
		Cocos2dxBitmap.setContext(this);
		homeKeyReceiver = new HomeKeyReceiver();
		// Home-key presses arrive as ACTION_CLOSE_SYSTEM_DIALOGS broadcasts, which HomeKeyReceiver
		// filters by their reason extra.
		registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        
        
        // Looks up the stored id under preference file "system_device_id" and key "dervice_id".
        // When nothing is stored, a random UUID is generated and saved with apply, which writes to
        // disk asynchronously. If any step throws, a fresh id is used for this run only and is not
        // saved, so it will differ on the next launch.
        try {
            // 获取本地的 UUID
            SharedPreferences sharedPrefs = getSharedPreferences(
                    "system_device_id", Context.MODE_PRIVATE);

            // 获取存储的 UUID
            mUUID = sharedPrefs.getString("dervice_id", "");
            if(mUUID != "") {
                Log.e("Device UUID", "已记录的UUID = " + mUUID);
            } else { // 如果不存在 UUID ，则生成新的 UUID
                
                mUUID = UUID.randomUUID().toString(); // 随机生成 UUID
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("dervice_id", mUUID);
                editor.apply();
                Log.e("Device UUID", "第一次进入生成的UUID = " + mUUID);
            }
           
        }catch (Exception e)
        {
            e.printStackTrace();
            
            mUUID = UUID.randomUUID().toString(); // 随机生成 UUID
            Log.e("Device UUID", "异常重新生成的UUID = " + mUUID);
        }
		
	}
	
	/**
	 * Must be called after mLayout and mGLView are assigned, because both are handed to admgr and
	 * the progress bar is added to mLayout. It runs three steps, each guarded on its own, so a
	 * failure in one does not stop the others.
	 */
	protected void Init()
	{
	    Log.i(TAG,"WDKernel Init");
	    
		if(this.admgr != null)
		{
			// The completion callback turns the boolean into "1" or "0" as the format text of
			// OnVideoAdCompleted. For example, a finished video sends "1".
			this.admgr.Init(this, mLayout, mGLView, (isFinish) -> CallJni("OnVideoAdCompleted", String.format("%d", isFinish?1:0), null));
		}
        
        
        
        try
        {
            // A 150×150 pixel spinner centred in the layout, hidden until ShowLoading. If mLayout
            // is null, the spinner object still exists but is never attached, and the exception is
            // only printed.
            mProgressBar = new ProgressBar(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(150, 150);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mProgressBar.setLayoutParams(layoutParams);
            mLayout.addView(mProgressBar);
            mProgressBar.setVisibility(View.GONE);
            
            
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        
        
        try
        {
            // Runs on a plain background thread because network I/O is not allowed on the main
            // thread. Its result appears later in mNetworkTimeString.
            new Thread(new NetworkTimeRunnable()).start();
            
            
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
	

    @Override
    protected void onPause() {
        // The float controller is paused before super.onPause, while admgr is paused after it.
        if (mCampaignFloatController != null) {
            mCampaignFloatController.onHostPause();
        }
        super.onPause();
        if(this.admgr != null)
            this.admgr.OnPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mCampaignFloatController != null) {
            mCampaignFloatController.onHostResume();
        }
        if(this.admgr != null)
            this.admgr.OnResume();
    }
	
    @Override
    protected void onDestroy() {
        // Pending analytics are flushed first, while the activity is still intact. The controller
        // is then nulled so that later posted hide calls become no-ops.
        CampaignAnalytics.flush();
        if (mCampaignFloatController != null) {
            mCampaignFloatController.destroy();
            mCampaignFloatController = null;
        }
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; this throws if the receiver was never
        // registered.
        unregisterReceiver(homeKeyReceiver);
        if(this.admgr != null)
            this.admgr.OnDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // WRITE_APK_PERMISSION is the request code CheckUpdate passes, so a granted storage
        // permission resumes the APK download.
        if(requestCode == WRITE_APK_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                LoadUpdate();
        }
        else if(requestCode == REQUEST_PERMISSIONS)
        {
            // Called whatever the user chose, so an override must inspect the permission state
            // itself.
            OnPermissionRequestFinished();
        }
        
        // admgr sees every permission result, including the two request codes handled above.
        if(this.admgr != null)
            this.admgr.OnRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    
    /**
     * The outcome returns through onRequestPermissionsResult under REQUEST_PERMISSIONS, which then
     * calls OnPermissionRequestFinished.
     */
    public void RequestPermission(String[] permissions)
    {
        requestPermissions(permissions, REQUEST_PERMISSIONS);
    }
   
    protected void OnPermissionRequestFinished()
    {
        
    }
	
	/**
	 * Returns the default locale's language code, such as "zh" or "en". CheckUpdate, ShowInputDlg
	 * and NetworkTimeRunnable compare it with "zh" to pick text or a host.
	 */
	public String GetCurrentLanguage()
	{
	    Locale locale = Locale.getDefault();
	    return locale.getLanguage();
	}
	
	public String GetCountry()
	{
	    Locale locale = Locale.getDefault();
        return locale.getCountry();
	}
	
	//获取网络时间
	public String GetCurrentNetworkTime()
	{
	    return mNetworkTimeString;
	}
    
   
	
	/**
	 * Milliseconds since boot, including deep sleep, returned as decimal text. For example, 123456
	 * ms gives "123456".
	 */
	public String GetElapsedRealtime()
	{
	    long elapsedRealtime = 0;
	    try {
	        elapsedRealtime = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            e.printStackTrace();
        }
	    
	    return elapsedRealtime+"";
	}
    
	/**
	 * Same posting pattern as the other UI calls. While m_Handler is the one made in onCreate, the
	 * runnable executes on the main thread, which already has a Looper, so newLooper stays false
	 * and the prepare/loop branch is skipped.
	 */
	public void ShowMoreGames()
	{
        m_Handler.post(()->{
            boolean newLooper = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                newLooper = true;
            }
            try{
                Wedo1SDK.Share().ShowMoreGames();
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
            if(newLooper)
                Looper.loop();
        });
	}
	
	/**
	 * Uses this activity as the dialog context. The only button, "Ok", just dismisses the dialog
	 * and reports nothing back to native code.
	 */
	public void ShowMessageBox(String title,String content)
	{
		m_Handler.post(() -> {
			boolean newLooper = false;
			if(Looper.myLooper() == null){
			     Looper.prepare();
			     newLooper = true;
			}
			try{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				AlertDialog alert = builder.setTitle(title)
					.setMessage(content)
					.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
					.create();
				alert.show();
				
			}catch (Exception e){
				Log.e(TAG,e.toString());
			}
			if(newLooper)
					Looper.loop();
		});
	}
	

    /**
     * Not posted to m_Handler, so the SDK is called on whatever thread invoked this method. The
     * user's choice reaches OnAgreementAccepted.
     */
    public void ShowUserAgreement(String url, String privacyUrl)
    {
        try{
            Wedo1SDK.Share().ShowUserAgreement(this,url,privacyUrl,new Wedo1AgreementListener() {
                    @Override
                    public void OnResult(boolean agree){
                        OnAgreementAccepted(agree);
                    }
                });
        }catch (Exception e){
                Log.e(TAG,e.toString());
            }
    }
    
    /**
     * Default hook only logs and ignores the value; a subclass override decides what agreeing or
     * refusing means.
     */
    protected void OnAgreementAccepted(boolean agree){
        Log.e(TAG,"OnAgreementAccepted");
        return;
    }
    
    /**
     * Picks one of two fixed URL pairs from bChina and passes them to ShowUserAgreement.
     */
    public void ShowDefaultUserAgreement(boolean bChina){
        
        if(bChina == true){
            
            ShowUserAgreement("https://www.publisher-cn.example/dc/useragreement.html", "https://www.publisher-cn.example/dc/privacy.html");
            return;
        }
        ShowUserAgreement("https://www.publisher.example/dc/useragreement.html", "https://www.publisher.example/dc/privacy.html");
    }
    
    
	/**
	 * Opens any URI as an ACTION_VIEW intent in a new task. For store-style links it first scans
	 * the installed packages for com.android.vending and pins the intent to it. Otherwise the
	 * system picks a handler. A failure such as a missing handler is caught and printed.
	 */
	public void ShowLink(String link)
	{
		 m_Handler.post(() ->{
			 boolean newLooper = false;
			 if(Looper.myLooper() == null){
			     Looper.prepare();
			     newLooper = true;
			 }
			 try{
				 Uri uri = Uri.parse(link);
				 Intent it = new Intent(Intent.ACTION_VIEW,uri);
				 it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 
				 //Google play
				 if(link.startsWith("market://") || link.startsWith("https://play.google.com") ) {
				     PackageManager manager = this.getPackageManager();
                     List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
                     for (int i = 0; i < packageInfos.size(); i++) {
                         PackageInfo packageInfo = packageInfos.get(i);
                         String packagename = packageInfo.packageName;
                         if (packagename.equals("com.android.vending")) {
                             it.setPackage("com.android.vending");
                             break;
                         }
                     }
				 }
				 startActivity(it);
			 }catch (Exception e) {
				 e.printStackTrace(); 
			 }
			 if(newLooper)
				 Looper.loop();
		 });
	 }
    
    /**
     * Dialog with "Ok" and "No". "Ok" opens the link the same way ShowLink does: it pins the store
     * package when that is installed and falls back to a plain ACTION_VIEW intent otherwise. Every
     * branch assigns intent before the flag is added. The dialog is dismissed whether or not the
     * launch succeeds.
     */
    public void ShowRateDlg(String title,String content,String link)
	{
		m_Handler.post(() -> {
			boolean newLooper = false;
			if(Looper.myLooper() == null){
			     Looper.prepare();
			     newLooper = true;
			}
			try{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				AlertDialog alert = builder.setTitle(title)
					.setMessage(content)
					.setPositiveButton("Ok", (dialog, which) -> {
						 try{
						     Intent intent = null;
							 Uri uri = Uri.parse(link);

							 //Google play
							 if(link.startsWith("market://") || link.startsWith("https://play.google.com") ) {
							     //需要检测之前是否安装
							     boolean openGooglePlay = false;
							     
							     PackageManager manager = this.getPackageManager();
                                 List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
                                 for (int i = 0; i < packageInfos.size(); i++) {
                                     PackageInfo packageInfo = packageInfos.get(i);
                                     String packagename = packageInfo.packageName;
                                     if (packagename.equals("com.android.vending")) {
                                         intent = new Intent(Intent.ACTION_VIEW, uri);
                                         intent.setPackage("com.android.vending");
                                         openGooglePlay = true;
                                         break;
                                     }
                                 }
                                 
                                 //没有安装Google Play了 
                                 if(openGooglePlay == false)
                                 {
                                     intent = new Intent(Intent.ACTION_VIEW,uri);
                                 }
							 }
							 else 
							     intent = new Intent(Intent.ACTION_VIEW,uri);
							 
							 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							 startActivity(intent);
							 
						}catch (Exception e) {
							 e.printStackTrace(); 
						 }
						dialog.dismiss();
					})
					.setNeutralButton("No", (dialog, which) -> dialog.dismiss())
					.create();
				alert.show();
				
			}catch (Exception e){
				Log.e(TAG,e.toString());
			}
			if(newLooper)
					Looper.loop();
		});
	}
    
    /**
     * Only gates ShowFullSceneAd; already visible ads and the other ad kinds are not affected.
     */
    public void EnableAd(boolean enable)
    {
    	this.enableAD = enable;
    }
	
	public void ShowAd()
	{
		m_Handler.post(() ->{
			boolean newLooper = false;
			if(Looper.myLooper() == null){
				Looper.prepare();
				newLooper = true;
			}
			try{
				admgr.ShowBannerAd();
			}catch (Exception e){
				Log.e(TAG,e.toString());
			}
			if(newLooper)
				Looper.loop();
		});
	}
	
	public void HideAd()
	{
		m_Handler.post(() ->{
			boolean newLooper = false;
			if(Looper.myLooper() == null){
				Looper.prepare();
				newLooper = true;
			}
			try{
				admgr.HideBannerAd();
				
			}catch (Exception e){
				Log.e(TAG,e.toString());
			}
			if(newLooper)
				Looper.loop();
		});
	}

	/**
	 * Passes the top/bottom choice and the height to admgr on the UI thread; how height is
	 * interpreted is up to admgr.
	 */
	public void TopAd(boolean top, int height) {
	    m_Handler.post(() ->{
            boolean newLooper = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                newLooper = true;
            }
            try{
            	admgr.TopAd(top,height);
            	
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
            if(newLooper)
                Looper.loop();
        });
	}
	
	/**
	 * These readiness checks run directly on the calling thread and are not posted.
	 */
	public boolean IsBannerAdReady()
	{
		return admgr.IsBannerReady();
	}
	
	public boolean IsBannerShowed()
	{
		return admgr.IsBannerShowed();
	}
	

    /**
     * Reads a value from the SDK's config. CheckUpdate and LoadUpdate use the keys
     * "update_version" and "update_url".
     */
    public String GetCfgValue(String key)
    {
        return Wedo1SDK.Share().GetCfg(key);
    }
	
	/**
	 * Compares the configured "update_version" with the installed versionCode. For example, a
	 * config of "42" against installed 40 shows the prompt, while 42 or higher does nothing.
	 * Accepting the prompt downloads a .apk URL through LoadUpdate, after the storage permission
	 * if needed, or opens any other URL as a view intent.
	 */
	public void CheckUpdate() {

		m_Handler.post(() -> {
			boolean newLooper = false;
			if(Looper.myLooper() == null){
				Looper.prepare();
				newLooper = true;
			}
			String localVersion  = GetCfgValue("update_version");
			
			// An empty or missing version value disables the check entirely.
			if(localVersion==null || localVersion.length()==0) return;
			int iLocalVersion = Integer.parseInt(localVersion);
			try{
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
				if(packageInfo.versionCode<iLocalVersion)
				{
                        
					final String download_url = GetCfgValue("update_url");
					// Without an update URL no dialog is shown, even when the installed version is
					// older.
					if(download_url==null || download_url.length()==0) return;
					
                    boolean isChinese = GetCurrentLanguage().equals("zh");
					   Dialog alert =new AlertDialog.Builder(this)
						.setTitle("")
						.setMessage(isChinese ?  "检测到新版本,是否更新?" : "There is new version, whether or not to update?")
						.setPositiveButton(isChinese ?  "更新" : "Yes",(dialog, whichButton) -> {
							try{
							 Uri uri = Uri.parse(download_url);
							 
							 if(download_url.endsWith(".apk"))
							 {
								// If the permission is denied, the request is made with
								// WRITE_APK_PERMISSION and onRequestPermissionsResult calls
								// LoadUpdate once it is granted. Otherwise the download starts
								// immediately.
								if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
				            	{
				            		 requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_APK_PERMISSION);
				            	}
				            	else
				            		LoadUpdate();
							 }
							 else
							 {
								 Intent it = new Intent(Intent.ACTION_VIEW,uri);
								 //Google play
								 if(download_url.startsWith("market://") || download_url.startsWith("https://play.google.com") ) {
								     PackageManager manager = this.getPackageManager();
	                                 List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
	                                 for (int i = 0; i < packageInfos.size(); i++) {
	                                     PackageInfo installedInfo = packageInfos.get(i);
	                                     String packagename = installedInfo.packageName;
	                                     if (packagename.equals("com.android.vending")) {
	                                         it.setPackage("com.android.vending");
	                                         break;
	                                     }
	                                 }
								 }
								 startActivity(it);
							 }
							}catch (Exception e) {
								 e.printStackTrace(); 
							 }
							
							dialog.dismiss();
						}).setNegativeButton(isChinese ?  "取消" : "No",(dialog, whichButton) -> dialog.dismiss())
						.create();
				
					// requestWindowFeature has to come before show, because window features cannot
					// be changed once the dialog's window content exists.
					alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
					alert.show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
				
			if(newLooper)
				Looper.loop();
		});
	}
	
	/**
	 * Reads "update_url" again instead of taking a parameter, so the value used is the one current
	 * at the moment of the call. Only URLs ending in ".apk" are queued; any other URL does nothing
	 * here.
	 */
	protected void LoadUpdate()
	{
		try{
			final String download_url = GetCfgValue("update_url");
			if(download_url==null || download_url.length()==0) return;
			try{
			 if(download_url.endsWith(".apk"))
			 {
				 Uri uri = Uri.parse(download_url);
				 DownloadManager downloadManager =  (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			     DownloadManager.Request req = new DownloadManager.Request(uri);
			     req.setDestinationInExternalPublicDir("Download", download_url.substring(download_url.lastIndexOf("/")));
			     req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			     req.setMimeType("application/vnd.android.package-archive");
			     req.allowScanningByMediaScanner();
			     req.setVisibleInDownloadsUi(true);
			     long id = downloadManager.enqueue(req);
			     SharedPreferences shared = getSharedPreferences("downloadplato",Context.MODE_PRIVATE);
			     // The returned download id is saved under "plato" in the "downloadplato"
			     // preferences, replacing any earlier id.
			     shared.edit().putLong("plato", id).apply();
			 }
			}catch (Exception e) {
				e.printStackTrace(); 
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The SDK callback packs its result as "key;status;desc" for OnRedemptionResult. For example,
	 * key "ABC", status 0 and desc "ok" become "ABC;0;ok". The callback returns true every time.
	 */
	public void ShowSerialNumUI()
	{
		m_Handler.post(() -> {
			boolean newLooper = false;
			if(Looper.myLooper() == null){
				Looper.prepare();
				newLooper = true;
			}
            try {
                if (mRedemptionCodePackage.isEmpty())
                {
                    Log.d(TAG, "getPackageName");
                    mRedemptionCodePackage = getPackageName();
                }

                Log.d(TAG, "ShowRedemptionCodeDlg");
                Wedo1SDK.Share().ShowRedemptionCodeDlg((key, status, desc) -> {
                    Log.d(TAG, "CallJni OnRedemptionResult");
                    CallJni("OnRedemptionResult", String.format("%s;%d;%s", key, status, desc), null);
                    return true;
                }, mRedemptionCodePackage);

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            if(newLooper)
                Looper.loop();
		});
	}

	/**
	 * Both campaign page calls attach the campaign id that CampaignAnalytics currently holds when
	 * the posted runnable runs.
	 */
	public void ShowCampaignPage(String url) {
		m_Handler.post(() -> CampaignWebLauncher.open(this, url, CampaignAnalytics.campaignId()));
	}

	public void PreloadCampaignPage(String url) {
		m_Handler.post(() -> CampaignWebPreloader.preload(this, url, CampaignAnalytics.campaignId()));
	}

	public void ConfigureAnalytics(String endpointUrl, String key, String campaign, String channelValue) {
		CampaignAnalytics.configure(this, endpointUrl, key, campaign, channelValue);
	}

	/**
	 * Same as ConfigureAnalytics, but also passes a remote enabled flag as text.
	 */
	public void ConfigureAnalyticsRemote(String enabledFlag, String endpointUrl, String key, String campaign, String channelValue) {
		CampaignAnalytics.configure(this, enabledFlag, endpointUrl, key, campaign, channelValue);
	}

	public void TrackAnalyticsEvent(String eventName, String eventCampaignId, String propertiesJson) {
		CampaignAnalytics.track(eventName, eventCampaignId, propertiesJson);
	}

	public void FlushAnalytics() {
		CampaignAnalytics.flush();
	}

	/**
	 * Lazily builds the controller and wires its menu actions. Redeem goes through
	 * ShowSerialNumUI, which posts again. The Telegram and external-link actions return their
	 * launcher's boolean. Only posted runnables call it, so creation happens on the main thread.
	 */
	private CampaignFloatController GetCampaignFloatController() {
		if (mCampaignFloatController == null) {
			mCampaignFloatController = new CampaignFloatController(this, new CampaignFloatController.Actions() {
				@Override
				public void onRedeemCode() {
					ShowSerialNumUI();
				}

				@Override
				public boolean onJoinTelegram(String link) {
					return CampaignTelegramLauncher.open(WDKernel.this, link);
				}

				@Override
				public boolean onOpenExternalUrl(String url) {
					return CampaignExternalLauncher.open(WDKernel.this, url);
				}
			});
		}
		return mCampaignFloatController;
	}

	public void ShowCampaignFloat(String telegramUrl, String positionValue) {
		m_Handler.post(() -> GetCampaignFloatController().show(telegramUrl, positionValue));
	}

	public void ShowCampaignFloatV2(String menuJson, String legacyTelegramUrl, String positionValue) {
		m_Handler.post(() -> GetCampaignFloatController().showV2(menuJson, legacyTelegramUrl, positionValue));
	}

	/**
	 * Does not create the controller; if it was never shown or has been destroyed, the call does
	 * nothing.
	 */
	public void HideCampaignFloat() {
		m_Handler.post(() -> {
			if (mCampaignFloatController != null) {
				mCampaignFloatController.hide();
			}
		});
	}

	/**
	 * adOnly is passed unchanged to the SDK's Quit along with this activity.
	 */
	public void ShowQuitAd(boolean adOnly) {
	    m_Handler.post(() ->{
            boolean newLooper = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                newLooper = true;
            }
            try{
            	Wedo1SDK.Share().Quit(this,adOnly);
                
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
            if(newLooper)
                Looper.loop();
        });
	}

	/**
	 * Delegates to Cocos2dxBitmap, which uses the context set in onCreate and fills pData with the
	 * rendered text.
	 */
	public void createTextBitmapShadowStroke(byte[] pData, String text,
	     int fontSize, boolean isBold, int alignment,
	     int maxWidth, boolean isShadow,
	     int shadowX,int shadowY,int shadowColor, float shadowSize,
	     int strokeColor, int maxHeight)
	{
		Cocos2dxBitmap.createTextBitmapShadowStroke(pData,text,fontSize,isBold,alignment,maxWidth,isShadow,shadowX,shadowY,shadowColor,shadowSize,strokeColor,maxHeight);
	}


	public boolean IsVideoADReady()
    {
        return admgr.IsVideoAdReady();
    }

    public boolean IsFullADReady()
    {
        return admgr.IsFullAdReady();
    }


    /**
     * Video completion is not reported here; it arrives through the callback given to admgr in
     * Init, as OnVideoAdCompleted.
     */
    public void ShowVideoAD()
    {
        m_Handler.post(() -> {
            boolean newLooper = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                newLooper = true;
            }
            try{
                
                admgr.ShowVideoAd();
                
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
            if(newLooper)
                Looper.loop();
        });
    }
    
   
    /**
     * bringToFront places the spinner above the GL view in mLayout. If Init never created it, the
     * resulting exception is logged.
     */
    public void ShowLoading()
    {
        m_Handler.post(() -> {
            boolean newLooper = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                newLooper = true;
            }
            try{
                
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.bringToFront(); 
                
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
            if(newLooper)
                Looper.loop();
        });
    }
    
    public void HideLoading()
    {
        m_Handler.post(() -> {
            boolean newLooper = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                newLooper = true;
            }
            try{
                
                mProgressBar.setVisibility(View.GONE);  
                
                
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
            if(newLooper)
                Looper.loop();
        });
    }

	
	/**
	 * Reads the first line of /proc/meminfo, such as "MemTotal: 3901234 kB". Splitting on
	 * whitespace makes field 1 the size in kB, and integer division by 1024 gives MB (3901234 /
	 * 1024 = 3809). Returns 0 if the file cannot be read.
	 */
	public long GetDeviceMemory()
	{
	    long totalMemory = 0;

        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);

            String firstLine = reader.readLine();
            String[] memTotalFields = firstLine.split("\\s+");
            totalMemory = Integer.parseInt(memTotalFields[1]) / 1024;

            reader.close();
        } catch (IOException e) {
        }

        return totalMemory;
	}
	
	
	/**
	 * Its value is what onCreate hands to CampaignAnalytics.bootstrap.
	 */
	public String GetPublishPlatform() {
		return "";
	}

	public String GetAppURL() {
		return "";
	}

    /**
     * Uses the tool-specific share when imgpath is non-empty and ShareUtil.hasApp accepts the
     * imgpath string. Otherwise the text goes out through shareDirect with toolname. A null
     * imgpath throws inside the try and is only logged.
     */
    public void Share(String toolname,String content,String imgpath) {
        m_Handler.post(() -> {
            boolean newLooper = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                newLooper = true;
            }
            try{
            	if(imgpath.isEmpty() == false && ShareUtil.hasApp(this, imgpath))
            	{
            		ShareUtil.fixtoolshare(imgpath,this, content, toolname);
            	}
            	else
            		ShareUtil.shareDirect(this,toolname,content);
            	
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
            if(newLooper)
                Looper.loop();
        });
    }
    
    public boolean HasApp(String app) {
        return ShareUtil.hasApp(this, app);
    }
    
    /**
     * The finishing check comes first so that no toast is attempted on a closing activity. A len
     * of 0 gives a short toast; any other value, such as 1 or -1, gives a long one.
     */
    public void ShowTips(final String content,final int len) {
        m_Handler.post(() -> {
            if(isFinishing()) return;
            boolean newLooper = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                newLooper = true;
            }
            try{
            	Toast.makeText(this, content, len==0?Toast.LENGTH_SHORT:Toast.LENGTH_LONG).show();
                
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
            if(newLooper)
                Looper.loop();
        });
    }
	
	/**
	 * Passed to admgr in Init, so it must be assigned before Init is called.
	 */
	protected View mGLView;
	private ProgressBar mProgressBar;
	
	public void HideGameRecorderControl() {}
	public void ShowGameRecorderControl() {}
	
	/**
	 * Hides both system bars with sticky immersive mode. It is called from onCreate and again in
	 * every onStart, so the bars are hidden again after the app returns to the foreground.
	 */
	protected void UnshowSystemUI()
	{
	    getWindow().getDecorView().setSystemUiVisibility(
	            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
	                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
	            );
	}
	
	public void SetNotification(int delaySec,String title,String content,int id)
	{
	    
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        
        if(this.admgr != null)
            this.admgr.OnStart();
        
        UnshowSystemUI();
    }
	
	@Override
    protected void onStop() {
        super.onStop();
        
        if(this.admgr != null)
            this.admgr.OnStop();
    }
	
	/**
	 * Back is always consumed: admgr.OnBack decides what happens, and returning true stops the
	 * default behaviour that would finish the activity. All other keys go to the default handling.
	 */
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (KeyEvent.KEYCODE_BACK == keyCode) {
		    if(admgr!=null){
                admgr.OnBack();
            }
		    return true;
		} 
		else
		    return super.onKeyDown(keyCode, event);
	    }
	
	public boolean IsSelfAdReady()
	{
		return admgr.IsSelfAdReady();
	}
	
	public void ShowSelfAd()
	{
	    m_Handler.post(() ->{
            boolean newLooper = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                newLooper = true;
            }
            try{
            	admgr.ShowSelfAd();
                
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
            if(newLooper)
                Looper.loop();
        });
	}
	

	/**
	 * With enableAD false the runnable returns early and no full-screen ad is requested.
	 */
	public void ShowFullSceneAd()
	{
	    m_Handler.post(() ->{
            boolean newLooper = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                newLooper = true;
            }
            try{
            	if(enableAD!= true)
                    return;
            	admgr.ShowFullAd();
                
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
            if(newLooper)
                Looper.loop();
        });
	}
	
	public boolean IsFullScreenAdShowing()
	{
	    return admgr.IsFullAdShowing();
	}
	
	/**
	 * Returns the horizontal or vertical image bytes only when the SDK is initialised and the page
	 * ad is ready; in every other case it returns null.
	 */
	public byte[] GetWD1Ad(boolean bHorizontal)
	{
	    if(Wedo1SDK.Share().IsInit() == true)
        {
	        if(Wedo1Page.Share().IsReady() == true)
	        {
	            if(bHorizontal == true)
	                return Wedo1Page.Share().GetNativePicH();
	            return Wedo1Page.Share().GetNativePicV();
	        }
        }
        
        return null;
	}
	
	/**
	 * Unlike its neighbours, this does not check initialisation or readiness before asking for the
	 * format.
	 */
	public String GetWD1AdFormat()
	{
	    return Wedo1Page.Share().GetNativePicFormat();
	}
	

	public void ClickWD1Ad(String page)
	{
	    if(Wedo1SDK.Share().IsInit() == true)
        {
            if(Wedo1Page.Share().IsReady() == true)
            {
                Wedo1Page.Share().OpenAdUrl(page);
            }
        }
	}
	
	/**
	 * Returns "" unless the SDK is initialised and the page ad is ready, and logs which of the two
	 * conditions failed.
	 */
	public String GetWD1AdUrl()
	{
	    if(Wedo1SDK.Share().IsInit() == true)
        {
            if(Wedo1Page.Share().IsReady() == true)
            {
                return Wedo1Page.Share().GetUrl();
            }
        }else{
            Log.e("wedo1","Wedo1SDK not init");
        }
        if(Wedo1Page.Share().IsReady() == false)
        {
            Log.e("wedo1","Wedo1Page not IsReady");
        }
        
        return "";
	    
	}
    
    
    /**
     * adx selects an icon slot; the same index must be passed to the getters and to
     * ClickWD1IconAd.
     */
    public void LoadWD1IconAd(int adx)
    {
        Wedo1Icon.Share().Load(this, adx);
    }
	
	/**
	 * Returns null when the SDK is not initialised or the slot is not ready yet.
	 */
	public byte[] GetWD1IconAd(int adx)
	{
	    if(Wedo1SDK.Share().IsInit() == true)
        {
            if(Wedo1Icon.Share().IsReady(adx) == true)
            {
                return Wedo1Icon.Share().GetDrawableRaw(adx);
            }
        }
	    
	    return null;
	}
	
	public String GetWD1IconUrl(int adx)
	{
	    if(Wedo1SDK.Share().IsInit() == true)
        {
            if(Wedo1Icon.Share().IsReady(adx) == true)
            {
                return Wedo1Icon.Share().GetUrl(adx);
            }
        }
        
        return "";
        
	}
	

	/**
	 * Silently does nothing unless the SDK is initialised and the slot is ready.
	 */
	public void ClickWD1IconAd(int adx, String page)
    {
        if(Wedo1SDK.Share().IsInit() == true)
        {
            if(Wedo1Icon.Share().IsReady(adx) == true)
            {
                Wedo1Icon.Share().OpenAdUrl(adx, page);
            }
        }
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if(this.admgr != null)
            this.admgr.OnActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Indices 0, 1 and 2 each pick a fixed social page. When the matching app is installed, a deep
     * link or package-pinned intent is used; otherwise the web URL is opened. A failed launch is
     * printed and reported nowhere else.
     */
    public void OpenSNSUrl(int snsidx)
    {
          m_Handler.post(() ->{
            boolean newLooper = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                newLooper = true;
            }
            try{
                Intent intent = null;
                switch (snsidx) {
                case 0://Twitter
                    if(HasApp("com.twitter.android"))
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=examplepublisher"));
                    else 
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/examplepublisher"));
                    break;
                case 1://Facebook
                    if(HasApp("com.facebook.katana"))
                    {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    else
                        intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://facebook.com/examplepublisher"));
                    break;
                case 2: //Google+
                    if(HasApp("com.google.android.apps.plus"))
                    {
                        intent = new Intent(Intent.ACTION_VIEW);   
                        intent.setData(Uri.parse("https://plus.google.com/100000000000000000001/"));
                        intent.setPackage("com.google.android.apps.plus");
                    }
                    else
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/100000000000000000001/"));
                    break;
                }
                
                startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(newLooper)
                Looper.loop();
        });
    }
    
    /**
     * Counts the cores through CPU_FILTER, defaulting to 1 if the listing fails. For each cpuN
     * from 0 to count−1 whose cpuinfo_max_freq file exists, it reads the value (in kHz) and keeps
     * the largest. Any IOException makes the whole result 0.
     */
    public int GetMaxCpuFreq() {
        int Max_Freq = 0;
        int Cores = 1;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(CPU_FILTER);

            if(files != null)
                Cores = files.length;
        } catch (SecurityException e) {
        }

        try {
            for (int i = 0; i < Cores; i++) {
                String filename = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        stream.read(buffer);
                        int endIndex = 0;
                        // Keeps only the leading digits. For example, "1804800\n" stops at the
                        // newline and parses as 1804800.
                        while (buffer[endIndex]>= '0'
                                && buffer[endIndex] <= '9'
                                && endIndex < buffer.length)
                            endIndex++;
                        String str = new String(buffer, 0, endIndex);
                        int freqBound = Integer.parseInt(str);

                        if (freqBound > Max_Freq)
                            Max_Freq = freqBound;

                    } catch (NumberFormatException e) {
                        // A core whose value does not parse resets the maximum to 0, but later
                        // cores can still raise it again.
                        Max_Freq = 0;

                    } finally {
                        stream.close();
                    }
                }
            }
        } catch (IOException e) {
            Max_Freq = 0;
        }

        Log.e(TAG,"CPU Max Freq"+Max_Freq);
        return Max_Freq;
    }
    
    /**
     * Opens a mail composer through a mailto: URI with the subject and body set. If no app accepts
     * it, ShowTips posts a short "Failed to send" toast, which appears after this runnable
     * finishes.
     */
    public void MailSendTo(final String mail,final String title,final String text)
    {
    	
        m_Handler.post(() ->{
            boolean newLooper = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                newLooper = true;
            }
            try{
            	Intent intent = new Intent(Intent.ACTION_SENDTO);
            	intent.setData(Uri.parse("mailto:"+mail));
            	intent.putExtra(Intent.EXTRA_SUBJECT, title);
            	intent.putExtra(Intent.EXTRA_TEXT, text);
            	startActivity(intent);
            	
            }catch (Exception e){
                ShowTips("Failed to send",0);
            }
            if(newLooper)
                Looper.loop();
        });
    }
    
    
    public String GetUUID()
    {
        return mUUID;
    }
    
    public String GetAppPackageName()
    {
        return getApplication().getPackageName();
    }
    
    /**
     * Builds an input dialog by hand: an EditText, with a password variation when bInputPWD is
     * true, and a row with OK and Cancel buttons below it. OK sends the text as OnTextInput;
     * Cancel or Back sends nothing, and touches outside the dialog are ignored.
     */
    public void ShowInputDlg(String initialText,boolean bInputPWD)
    {
          m_Handler.post(() ->{
            boolean newLooper = false;
            if(Looper.myLooper() == null){
                Looper.prepare();
                newLooper = true;
            }
            try{
                
                androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this).setCancelable(true).setIcon(getApplicationInfo().icon).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The dialog is shown first so that its window exists. The focus flags are then
                // cleared and the keyboard is requested, which lets the EditText receive input and
                // the soft keyboard appear.
                alertDialog.show();
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                
                RelativeLayout relativeLayout = new RelativeLayout(this);     
                Resources resources = getResources();
                float fScale = resources.getDisplayMetrics().density;  
                
                // A fixed id is needed so the button row can be positioned with
                // RelativeLayout.BELOW relative to the EditText.
                int nTextID = 2215;
                EditText editText = new EditText(this);
                editText.setId(nTextID);

                int inputType = bInputPWD?InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD:InputType.TYPE_CLASS_TEXT;
                editText.setInputType(inputType);
                editText.setText(initialText);
                
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                relativeLayout.addView(editText,layoutParams);
                
                //buttons
                RelativeLayout buttonRow = new RelativeLayout(this);
                
                Button okButton = new Button(this);
                if(GetCurrentLanguage().contains("zh"))
                    okButton.setText(" 确定 ");
                else
                    okButton.setText("  OK  ");
                
                
                okButton.setOnClickListener((View v) ->{
                    String input = editText.getText().toString();
                    CallJni("OnTextInput", input, null);
                    alertDialog.dismiss();
                });
                
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                buttonRow.addView(okButton,layoutParams);
                
                
                Button cancelButton = new Button(this);
                if(GetCurrentLanguage().contains("zh"))
                    cancelButton.setText(" 取消 ");
                else
                    cancelButton.setText("Cancel");
                
                cancelButton.setOnClickListener((View v) ->{
                    alertDialog.dismiss();
                });
                
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                // Converts 100 dp to pixels with rounding; at density 2.75, 275.5 becomes 275.
                // Both buttons are aligned to the top of the row, so this margin is what places
                // Cancel to the right of OK.
                layoutParams.leftMargin = (int) (fScale * 100 + 0.5);
                buttonRow.addView(cancelButton,layoutParams);

                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, nTextID);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                relativeLayout.addView(buttonRow,layoutParams);
                alertDialog.setContentView(relativeLayout);
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
            if(newLooper)
                Looper.loop();
        });
    }

    /**
     * Gets the server's Date header from a search site picked by language, with 3-second connect
     * and read timeouts. getDate gives milliseconds since the epoch, and the first 10 digits are
     * kept as seconds: 1234567890123 becomes "1234567890". If the header is missing, getDate
     * returns 0, the substring throws, and mNetworkTimeString stays empty.
     */
    public class NetworkTimeRunnable implements Runnable {
        @Override
        public void run() {
            try
            {
                String strUrl ="";
                if(GetCurrentLanguage().equals("zh"))
                {
                    strUrl = "https://www.baidu.com";
                }else{
                    strUrl = "https://www.bing.com";
                }
                
                URL url = new URL(strUrl);
                
                // 打开连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                conn.setDoInput(true);// 设置允许输入
                conn.setRequestMethod("GET");// 设置请求方式
                conn.setUseCaches(false);// 设置不要缓存
                conn.setInstanceFollowRedirects(true);
                conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Length", "0");
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);

                // 连接
                conn.connect();
                
                long startTimestamp = conn.getDate();
                conn.disconnect();

                String timestampStr = "" + startTimestamp;
                timestampStr = timestampStr.substring(0, 10);
                mNetworkTimeString = timestampStr;
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }

    /**
     * Reacts only to ACTION_CLOSE_SYSTEM_DIALOGS whose "reason" extra is exactly "homekey",
     * forwarding it to admgr.OnHome. Other reasons and a missing extra are ignored.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)){
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if(reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)){
                        //Home键
                        if(admgr != null)
                            admgr.OnHome();
                    }
                }
            }
        }
    }
}
