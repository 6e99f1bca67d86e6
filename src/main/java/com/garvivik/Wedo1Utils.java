package com.garvivik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;

import com.engine.TimeAlarm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The config of a config name is the file <ad dir>/<cfgName>.txt, made of "[key]value" lines. An
 * entry is a config value made of "name=value" fields joined by "|", for example
 * "url=market://details?id=x|pic=https://host/ad.zip".
 */
public class Wedo1Utils {
  // The activity of the quit dialog, set by Wedo1SDK.Quit.
  public static Activity quitActivity = null;

  /**
   * Reads the config saved by SdkInitTask in the ad dir of the SDK's activity. A missing file or
   * key gives null.
   */
  public static String readCfgValue(String cfgName, String key) {
    Context context = Wedo1SDK.Share().activity;
    if (null == context || null == cfgName || cfgName.isEmpty()) return null;
    try {
      File file = new File(getAdDir(context) + File.separator + cfgName + ".txt");
      FileInputStream inputStream = new FileInputStream(file);
      byte[] bytes = new byte[inputStream.available()];
      inputStream.read(bytes);
      inputStream.close();
      return TimeAlarm.GetString(new String(bytes, "UTF-8"), "[" + key + "]");
    } catch (Exception e) {
      if (Wedo1SDK.Share().debugEnabled) Log.e("WEDO1", e.toString());
      return null;
    }
  }

  /**
   * Value of the field "name=" in entry, everything after the first "=". Null when absent.
   */
  public static String getField(String entry, String name) {
    if (null == entry) return null;
    for (String field : entry.split("\\|")) {
      if (field.startsWith(name + "=")) return field.substring(name.length() + 1);
    }
    return null;
  }

  /**
   * Bytes of entryName inside the zip file, or null when the file or the entry is missing.
   */
  public static byte[] readZipEntry(String zipPath, String entryName) {
    try {
      ZipFile zip = new ZipFile(zipPath);
      try {
        ZipEntry entry = zip.getEntry(entryName);
        if (null == entry) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(zip.getInputStream(entry), out);
        return out.toByteArray();
      } finally {
        zip.close();
      }
    } catch (Exception e) {
      if (Wedo1SDK.Share().debugEnabled) Log.e("WEDO1", e.toString());
      return null;
    }
  }

  public static BitmapDrawable loadBitmap(String zipPath, String entryName) {
    byte[] bytes = readZipEntry(zipPath, entryName);
    if (null == bytes) return null;
    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    if (null == bitmap) return null;
    return new BitmapDrawable(bitmap);
  }

  public static String fileNameOf(String url) {
    return url.substring(url.lastIndexOf('/') + 1);
  }

  public static String getAdDir(Context context) {
    File dir = new File(context.getFilesDir(), "wd1ad");
    dir.mkdirs();
    return dir.getPath();
  }

  /**
   * Saves the body of a 200 answer to target. On failure no file is left behind, since
   * Wedo1Page.prepareAd reuses any file already there.
   */
  public static boolean downloadFile(String url, String target) {
    File file = new File(target);
    try {
      HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      try {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
        copy(conn.getInputStream(), new FileOutputStream(file));
        return true;
      } finally {
        conn.disconnect();
      }
    } catch (Exception e) {
      if (Wedo1SDK.Share().debugEnabled) Log.e("WEDO1", e.toString());
      file.delete();
      return false;
    }
  }

  public static void openUrl(Context context, String url, String tag) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      if (Wedo1SDK.Share().debugEnabled) Log.i("WEDO1", tag + "打开链接:" + url);
    } catch (Exception e) {
      Log.e("WEDO1", e.toString());
    }
  }

  // Copies everything and closes both streams.
  private static void copy(InputStream in, OutputStream out) throws IOException {
    try {
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
    } finally {
      in.close();
      out.close();
    }
  }
}
