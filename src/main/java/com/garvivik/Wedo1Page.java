package com.garvivik;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

/**
 * Lazily created singleton for the full-screen ad. Init must succeed before Load, because Load and
 * prepareAd use the sdk, context and handler that Init sets.
 */
public class Wedo1Page {
  public static Wedo1Page instance = null;
  public Context context = null;
  public Wedo1PageListener listener = null;
  public int loadIndex = 0;
  public Handler handler = null;
  public Wedo1SDK sdk = null;

  public boolean zipped = false;
  public boolean naviteEnabledH = false;
  public boolean naviteEnabledV = false;

  public String adUrl = "";
  public String adPath = "";
  public String picFormat = "";
  public String naviteHPath = "";
  public String naviteVPath = "";
  public String naviteHFormat = "";
  public String naviteVFormat = "";

  public static Wedo1Page Share() {
    return null != instance ? instance : (instance = new Wedo1Page());
  }

  public void EnableNavitePic(boolean hor, boolean ver) {
    this.naviteEnabledH = hor;
    this.naviteEnabledV = ver;
  }

  /**
   * picFormat is overwritten by prepareAd and by each picture getter, so read it right after
   * fetching the picture it should describe.
   */
  public String GetNavitePicFormat() {
    return picFormat;
  }

  /**
   * When zipped, ad.jpg is tried before ad.png inside the archive. Otherwise the whole file is
   * read and naviteHFormat is reported. Any exception gives null.
   */
  public byte[] GetNavitePicH() {
    try {
      if (this.zipped) {
        byte[] s = Wedo1Utils.readZipEntry(naviteHPath, "ad.jpg");
        if (null == s) {
          s = Wedo1Utils.readZipEntry(naviteHPath, "ad.png");
          picFormat = "png";
        } else {
          picFormat = "jpg";
        }
        return s;
      } else {
        picFormat = naviteHFormat;
        File file = new File(naviteHPath);
        FileInputStream inputStream = new FileInputStream(file);
        byte[] s = new byte[inputStream.available()];
        inputStream.read(s);
        inputStream.close();
        return s;
      }

    } catch (Exception e) {
      if (Wedo1SDK.Share().debugEnabled) Log.e("WEDO1", e.toString());
      return null;
    }
  }

  /**
   * Same rules as GetNavitePicH, applied to the vertical picture.
   */
  public byte[] GetNavitePicV() {
    try {
      if (this.zipped) {
        byte[] s = Wedo1Utils.readZipEntry(naviteVPath, "ad.jpg");
        if (null == s) {
          s = Wedo1Utils.readZipEntry(naviteVPath, "ad.png");
          picFormat = "png";
        } else {
          picFormat = "jpg";
        }
        return s;
      } else {
        picFormat = naviteVFormat;
        File file = new File(naviteVPath);
        FileInputStream inputStream = new FileInputStream(file);
        byte[] s = new byte[inputStream.available()];
        inputStream.read(s);
        inputStream.close();
        return s;
      }

    } catch (Exception e) {
      if (Wedo1SDK.Share().debugEnabled) Log.e("WEDO1", e.toString());
      return null;
    }
  }

  public String GetUrl() {
    String url = Wedo1Utils.getField(adUrl, "url");
    return url;
  }

  public boolean Init(Context context, Wedo1PageListener listener) {
    this.sdk = Wedo1SDK.Share();
    // On failure, context, listener and handler are left as they were, so Load will not start
    // unless an earlier Init set them.
    if (false == this.sdk.initialized) {
      if (this.sdk.debugEnabled) {
        Log.i("WEDO1", "SDK未初始化成功，插屏广告初始化失败");
      }
      return false;
    }
    if (this.sdk.debugEnabled) Log.i("WEDO1", "插屏广告开始初始化");
    this.context = context;
    this.listener = listener;
    handler = new Handler();
    return true;
  }

  public boolean IsReady() {
    // IsReady is true only when both the ad entry and its file path are non-empty.
    if (!adUrl.isEmpty() && !adPath.isEmpty()) return true;
    return false;
  }

  public void Load() {
    if (this.sdk.initialized
        && !this.sdk.cfgName.isEmpty()
        && null != this.context) {
      // Clearing these first makes IsReady false while a new download runs, so Quit does not pick
      // up a half-replaced ad.
      adUrl = "";
      adPath = "";
      naviteHPath = "";
      naviteVPath = "";
      picFormat = "";
      new PageLoadTask(this).start();
    } else {
      Log.e("WEDO1", "SDK未初始化");
    }
  }

  public void OpenAdUrl(String tag) {
    String u = Wedo1Utils.getField(adUrl, "url");
    if (Wedo1SDK.Share().debugEnabled) Log.i("WEDO1", "打开链接" + u);
    if (null != u && !u.isEmpty()) {
      Wedo1Utils.openUrl(context, u, tag);
      if (this.sdk.debugEnabled) Log.i("WEDO1", "点击全屏广告:" + u);
    } else {
      if (this.sdk.debugEnabled) Log.e("WEDO1", "点击无链接全屏广告");
    }
  }

  public void Show() {
    // Does nothing until an ad file path exists. The display work is posted to the handler created
    // in Init.
    if (null == adPath || adPath.isEmpty()) return;
    handler.post(new PageShowTask(this));
  }

  public BitmapDrawable loadDrawable() {
    // A zipped ad holds ad.jpg or ad.png, and this may return null. Otherwise adPath is the image
    // file itself.
    if (this.zipped) {
      BitmapDrawable draw = Wedo1Utils.loadBitmap(adPath, "ad.jpg");
      if (null == draw) draw = Wedo1Utils.loadBitmap(adPath, "ad.png");
      return draw;
    } else {
      return new BitmapDrawable(adPath);
    }
  }

  /**
   * Returns the local path of the ad file, or an empty string when url is empty or the download
   * fails. Listener callbacks are posted to the handler, so they run on the thread that called
   * Init.
   */
  public final String prepareAd(String url, Wedo1PageListener listener) {
    if (null == url || url.isEmpty()) return "";
    String loUrl = url.toLowerCase();
    // The extension check ignores case. For ".../Ad.PNG", zipped is false and picFormat becomes
    // "png".
    this.zipped = loUrl.endsWith("zip");
    if (this.zipped == false) {
      int n = loUrl.lastIndexOf('.');
      if (n >= 0) {
        picFormat = loUrl.substring(n + 1);
      }
    }
    String name = Wedo1Utils.fileNameOf(url);
    String target = Wedo1Utils.getAdDir(context);
    target += File.separator + name;
    File file = new File(target);
    // An existing file with the same name is reused without downloading, so different content
    // behind the same name is not fetched again.
    if (file.exists()) {
      handler.post(new PageExistsTask(this, listener));
      if (this.sdk.debugEnabled) Log.i("WEDO1", "插屏广告文件已存在:" + url);
    } else {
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
