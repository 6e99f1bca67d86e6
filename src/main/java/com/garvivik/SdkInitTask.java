package com.garvivik;

import android.util.Log;

import java.io.File;

/**
 * Downloads the config named after the app id to where Wedo1Utils.readCfgValue reads it. cfgName
 * is set only once the file is in place.
 */
public class SdkInitTask implements Runnable {
  public Wedo1SDK sdk = null;

  public SdkInitTask(Wedo1SDK sdk) {
    this.sdk = sdk;
  }

  @Override
  public void run() {
    String name = sdk.appId;
    String target = Wedo1Utils.getAdDir(sdk.activity) + File.separator + name + ".txt";
    boolean ok = Wedo1Utils.downloadFile(sdk.buildCfgUrl(name), target);
    if (ok) sdk.cfgName = name;
    if (sdk.debugEnabled) Log.i("WEDO1", "SDK配置下载" + (ok ? "成功:" : "失败:") + name);
    sdk.handler.post(() -> {
      if (sdk.listener != null) sdk.listener.OnInitResult(ok);
    });
  }
}
