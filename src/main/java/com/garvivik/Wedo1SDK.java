/*
 * Holds SDK-wide state in one shared instance: the activity, debug flag, config name, app id,
 * listeners, agreement links and a Handler. Init records these and runs SdkInitTask on a new
 * thread. The other methods post work to that handler, start the agreement or redemption screens,
 * or build a quit dialog that shows the interstitial picture when Wedo1Page has one ready. Other
 * classes reach this instance through Share and read initialized and debugEnabled from it.
 */
package com.garvivik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.widget.ImageButton;

import com.garvivik.redemption.NativeRedemptionApplier;
import com.garvivik.redemption.RedemptionConfig;
import com.garvivik.redemption.RedemptionDialog;

public class Wedo1SDK {
  public static Wedo1SDK instance = null;
  public Activity activity = null;
  public boolean initialized = false;
  public boolean debugEnabled = false;
  public String cfgName = "";
  public String appId;
  public Wedo1SDKListener listener = null;
  public Wedo1AgreementListener agreementListener = null;
  public String userAgreementUrl = "";
  public String privacyPolicyUrl = "";

  public Handler handler = null;

  public static Wedo1SDK Share() {
    return null != instance ? instance : (instance = new Wedo1SDK());
  }

  public String buildCfgUrl(String cfgName) {
    return "https://cdn.adconfig.example/ads_v2/android/cfg/"
        + cfgName
        + ".txt";
  }

  public String GetCfg(String key) {
    return Wedo1Utils.readCfgValue(cfgName, key);
  }

  public boolean IsInit() {
    return this.initialized;
  }

  public void Init(Activity activity,Wedo1SDKListener listener, String appid, boolean debug) {
    // A repeat call with the same app id is ignored; any other id redoes the whole setup.
    // initialized is set before the task runs, so Wedo1Page.Init passes as soon as this returns.
    if (true == this.initialized) {
      if (appid.equals(this.appId)) return;
    }
    this.activity = activity;
    this.initialized = true;
    debugEnabled = debug;
    if (debugEnabled) Log.i("WEDO1", "SDK开始初始化");
    // The Handler binds to the calling thread; ShowMoreGames posts to it and would hit null before
    // Init.
    handler = new Handler();
    this.listener = listener;
    this.appId = appid;

    new Thread(new SdkInitTask(this)).start();
  }

  public void ShowRedemptionCodeDlg(
      Wedo1RedemptionCodeListener listener, String redemptionPackage) {
    // The listener and redemptionPackage arguments are not used. The dialog receives the stored
    // activity, the production config, a new applier, and a poster onto the main looper.
    RedemptionDialog.show(activity, RedemptionConfig.production(), new NativeRedemptionApplier(),
        new Handler(Looper.getMainLooper())::post);
  }

  public void ShowMoreGames() {
    handler.post(new ShowMoreGamesTask(this));
  }

  /**
   * 启动用户协议，true协议生成，false,协议之前已经统一，可执行方法内容
   */
  public boolean ShowUserAgreement(
      Activity activity,
      String userAgreementUrl,
      String privacyPolicyUrl,
      Wedo1AgreementListener listener) {
    try {
      SharedPreferences preference =
          activity.getSharedPreferences("user_pre", Context.MODE_PRIVATE);
      // This only reads the "wd1_user_agreement" flag in the "user_pre" preferences; nothing in
      // this method writes it.
      if (preference.getBoolean("wd1_user_agreement", false)) {
        // If it was agreed, take it as agree
        if (listener != null) listener.OnResult(true);
        // Did not generate the agreement dialog box
        return false;
      }
      try {
        // The two links and the listener are stored on this singleton before the agreement screen
        // starts.
        this.agreementListener = listener;
        this.userAgreementUrl = userAgreementUrl;
        this.privacyPolicyUrl = privacyPolicyUrl;
        Intent intent = new Intent();
        intent.setClass(activity, Wedo1Agreement.class);
        activity.startActivity(intent);
      } catch (Exception e) {
        // If starting the screen fails, the error is logged and true is still returned, without
        // calling the listener.
        if (debugEnabled) Log.e("WEDO1", e.toString());
      }
    } catch (Exception e) {
      if (debugEnabled) Log.e("WEDO1", e.toString());
      // A failure outside the inner block reports false to the listener, yet the method still
      // returns true.
      if (listener != null) listener.OnResult(false);
    }
    // Generate agreement box.
    return true;
  }

  public void Quit(Activity activity, boolean withAd) {
    // The quit activity is kept in a static field of Wedo1Utils, and the dialog builder below
    // reads it from there.
    Wedo1Utils.quitActivity = activity;
    // The ad version needs both a ready interstitial and withAd set; otherwise the plain title
    // dialog is shown.
    if (Wedo1Page.Share().IsReady() && withAd) {
      try {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
            Wedo1Utils.quitActivity);
        AlertDialog dialog = alertBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // The layout is set after show, and the buttons are looked up on the dialog only after
        // that.
        dialog.setContentView(R.layout.wd1quit);
        ImageButton btnAd = (ImageButton) dialog.findViewById(R.id.wd1quit_ad);
        BitmapDrawable draw = Wedo1Page.Share().loadDrawable();
        btnAd.setBackgroundDrawable(draw);
        float adRatio = (float) draw.getBitmap().getWidth() / draw.getBitmap().getHeight();
        // The picture is fitted into a square. For example, 800x400 (ratio 2.0) gives a Y scale of
        // 0.5, and 400x800 (ratio 0.5) gives an X scale of 0.5.
        if (adRatio > 1f) {
          btnAd.setScaleX(1.0f);
          btnAd.setScaleY(1.0f / adRatio);
        } else {
          btnAd.setScaleX(adRatio / 1.0f);
          btnAd.setScaleY(1.0f);
        }
        btnAd.setOnClickListener(new QuitAdClickListener());
        // The quit layout reuses the agreement screen's button ids for its deny and agree buttons.
        ImageButton btnNo = (ImageButton) dialog.findViewById(R.id.btn_wd1agreement_deny);
        btnNo.setOnClickListener(new QuitDenyListener(dialog));
        ImageButton btnYes = (ImageButton) dialog.findViewById(R.id.btn_wd1agreement_agree);
        btnYes.setOnClickListener(new QuitAgreeListener());
      } catch (Exception e) {
        // Errors here are logged even when debug is off.
        Log.e("WEDO1", e.toString());
      }
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      // The positive button carries the cancel text and the negative button carries the quit text.
      builder.setTitle(R.string.wd1quit_title_str);
      builder.setPositiveButton(R.string.wd1quit_cancel_str,
          new QuitCancelListener());
      builder.setNegativeButton(R.string.wd1quit_quit_str,
          new QuitExitListener());
      AlertDialog dialog = builder.create();
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.show();
    }
  }
}
