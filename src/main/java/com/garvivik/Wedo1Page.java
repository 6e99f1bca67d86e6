/*
 * Holds the single interstitial ad and its pictures in one shared instance. Init requires the SDK
 * to be initialized and saves the context, the listener and a Handler made on the calling thread.
 * Load clears the ad fields and starts PageLoadTask. prepareAd reuses or downloads an ad file into
 * the ad directory, posts the matching outcome task with the listener to the handler, and returns
 * the local path or "". IsReady, Show, loadDrawable and OpenAdUrl read adEntry and adPath, while
 * the native picture getters read their own paths and overwrite picFormat. Load, Show and
 * prepareAd rely on fields that only a successful Init sets.
 */
package com.garvivik;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

public class Wedo1Page {
  public static Wedo1Page instance = null;
  public Context context = null;
  public Wedo1PageListener listener = null;
  public int loadIndex = 0;
  public Handler handler = null;
  public Wedo1SDK sdk = null;

  /**
   * This is set by prepareAd from the ad url. It decides whether pictures come from entries inside
   * an archive or from the file itself, for the native pictures too.
   */
  public boolean zipped = false;
  public boolean nativeEnabledH = false;
  public boolean nativeEnabledV = false;

  /**
   * Both this and adPath must be non-empty for IsReady to report true.
   */
  public String adEntry = "";
  public String adPath = "";
  /**
   * prepareAd and both native getters all write this, so it reflects whichever ran last.
   */
  public String picFormat = "";
  public String nativeHPath = "";
  public String nativeVPath = "";
  public String nativeHFormat = "";
  public String nativeVFormat = "";

  public static Wedo1Page Share() {
    return null != instance ? instance : (instance = new Wedo1Page());
  }

  /**
   * This only stores the two flags; nothing in this class reads them.
   */
  public void EnableNativePic(boolean hor, boolean ver) {
    this.nativeEnabledH = hor;
    this.nativeEnabledV = ver;
  }

  public String GetNativePicFormat() {
    return picFormat;
  }

  /**
   * When zipped, ad.jpg is tried before ad.png inside the archive. Otherwise the whole file is
   * read and nativeHFormat is reported. Any exception gives null.
   */
  public byte[] GetNativePicH() {
    try {
      if (this.zipped) {
        byte[] bytes = Wedo1Utils.readZipEntry(nativeHPath, "ad.jpg");
        if (null == bytes) {
          bytes = Wedo1Utils.readZipEntry(nativeHPath, "ad.png");
          picFormat = "png";
        } else {
          picFormat = "jpg";
        }
        return bytes;
      } else {
        picFormat = nativeHFormat;
        File file = new File(nativeHPath);
        FileInputStream inputStream = new FileInputStream(file);
        byte[] bytes = new byte[inputStream.available()];
        inputStream.read(bytes);
        inputStream.close();
        return bytes;
      }

    } catch (Exception e) {
      if (Wedo1SDK.Share().debugEnabled) Log.e("WEDO1", e.toString());
      return null;
    }
  }

  /**
   * Same rules as GetNativePicH, applied to the vertical picture.
   */
  public byte[] GetNativePicV() {
    try {
      if (this.zipped) {
        byte[] bytes = Wedo1Utils.readZipEntry(nativeVPath, "ad.jpg");
        if (null == bytes) {
          bytes = Wedo1Utils.readZipEntry(nativeVPath, "ad.png");
          picFormat = "png";
        } else {
          picFormat = "jpg";
        }
        return bytes;
      } else {
        picFormat = nativeVFormat;
        File file = new File(nativeVPath);
        FileInputStream inputStream = new FileInputStream(file);
        byte[] bytes = new byte[inputStream.available()];
        inputStream.read(bytes);
        inputStream.close();
        return bytes;
      }

    } catch (Exception e) {
      if (Wedo1SDK.Share().debugEnabled) Log.e("WEDO1", e.toString());
      return null;
    }
  }

  public String GetUrl() {
    // The value comes straight from getField; OpenAdUrl below treats both null and "" as no link.
    return Wedo1Utils.getField(adEntry, "url");
  }

  public boolean Init(Context context, Wedo1PageListener listener) {
    this.sdk = Wedo1SDK.Share();
    // On failure, context, listener and handler stay untouched, so a handler from an earlier
    // successful Init, or null, remains.
    if (false == this.sdk.initialized) {
      if (this.sdk.debugEnabled) {
        Log.i("WEDO1", "SDK未初始化成功，插屏广告初始化失败");
      }
      return false;
    }
    if (this.sdk.debugEnabled) Log.i("WEDO1", "插屏广告开始初始化");
    this.context = context;
    this.listener = listener;
    // The Handler binds to the calling thread's looper, so every task posted later runs on the
    // thread that called Init.
    handler = new Handler();
    return true;
  }

  public boolean IsReady() {
    if (!adEntry.isEmpty() && !adPath.isEmpty()) return true;
    return false;
  }

  public void Load() {
    // sdk is set only by Init, so calling Load before Init throws rather than reaching the else
    // branch.
    if (this.sdk.initialized
        && !this.sdk.cfgName.isEmpty()
        && null != this.context) {
      // These are reset so IsReady reports false until the load task fills them again;
      // nativeHFormat and nativeVFormat are not reset.
      adEntry = "";
      adPath = "";
      nativeHPath = "";
      nativeVPath = "";
      picFormat = "";
      new PageLoadTask(this).start();
    } else {
      // This error is logged whether or not debug is enabled.
      Log.e("WEDO1", "SDK未初始化");
    }
  }

  public void OpenAdUrl(String tag) {
    String url = Wedo1Utils.getField(adEntry, "url");
    if (Wedo1SDK.Share().debugEnabled) Log.i("WEDO1", "打开链接" + url);
    if (null != url && !url.isEmpty()) {
      Wedo1Utils.openUrl(context, url, tag);
      if (this.sdk.debugEnabled) Log.i("WEDO1", "点击全屏广告:" + url);
    } else {
      if (this.sdk.debugEnabled) Log.e("WEDO1", "点击无链接全屏广告");
    }
  }

  public void Show() {
    // Nothing is posted without a path; PageShowTask runs on the handler's thread.
    if (null == adPath || adPath.isEmpty()) return;
    handler.post(new PageShowTask(this));
  }

  public BitmapDrawable loadDrawable() {
    // An archive is searched for ad.jpg and then ad.png, giving null if neither loads; a plain
    // file is decoded from its path.
    if (this.zipped) {
      BitmapDrawable draw = Wedo1Utils.loadBitmap(adPath, "ad.jpg");
      if (null == draw) draw = Wedo1Utils.loadBitmap(adPath, "ad.png");
      return draw;
    } else {
      return new BitmapDrawable(adPath);
    }
  }

  public final String prepareAd(String url, Wedo1PageListener listener) {
    if (null == url || url.isEmpty()) return "";
    String lowerUrl = url.toLowerCase();
    // The test is for a trailing "zip" without a dot, so any url ending in those letters counts as
    // an archive.
    this.zipped = lowerUrl.endsWith("zip");
    if (this.zipped == false) {
      // If the url has no dot, picFormat keeps its previous value.
      int n = lowerUrl.lastIndexOf('.');
      if (n >= 0) {
        picFormat = lowerUrl.substring(n + 1);
      }
    }
    String name = Wedo1Utils.fileNameOf(url);
    String target = Wedo1Utils.getAdDir(context);
    target += File.separator + name;
    File file = new File(target);
    if (file.exists()) {
      handler.post(new PageExistsTask(this, listener));
      if (this.sdk.debugEnabled) Log.i("WEDO1", "插屏广告文件已存在:" + url);
    } else {
      // On failure, the fail task receives the url and "" is returned, so callers can tell failure
      // from a real path.
      if (Wedo1Utils.downloadFile(url, target)) {
        handler.post(new PageDownloadDoneTask(this, listener));
        if (this.sdk.debugEnabled)
          Log.i("WEDO1", "插屏下载广告文件成功:" + url);
      } else {
        if (this.sdk.debugEnabled)
          Log.e("WEDO1", "插屏下载广告文件出错:" + url);
        handler.post(new PageDownloadFailTask(this, listener, url));
        return "";
      }
    }
    return target;
  }
}
