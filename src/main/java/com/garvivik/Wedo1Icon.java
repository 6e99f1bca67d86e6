/*
 * Keeps per-slot state for icon ads in one shared instance. Load sizes four parallel arrays to the
 * requested count and starts an IconLoadTask given this instance. The getters then read one slot
 * by index. IsReady checks that the slot's entry and path are non-empty, GetUrl and OpenAdUrl pull
 * the "url" field from the entry, and GetDrawableRaw reads the image bytes, recording which format
 * it found. Until Load has allocated the arrays, every method except IsReady and Load dereferences
 * a null array.
 */
package com.garvivik;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

public class Wedo1Icon {
  public static Wedo1Icon instance = null;
  public Context context = null;
  public Wedo1SDK sdk = null;
  public int loadIndex = 0;

  /**
   * filePaths, entries, formats and zippedFlags are parallel: Load allocates all four with the
   * same length, so slot i means the same icon in each.
   */
  public String[] filePaths = null;
  public String[] entries = null;
  public String[] formats = null;
  public boolean[] zippedFlags = null;

  public static Wedo1Icon Share() {
    return null != instance ? instance : (instance = new Wedo1Icon());
  }

  public String GetUrl(int index) {
    if (entries.length <= index) return "";
    String entry = entries[index];
    if (null == entry) return "";
    String url = Wedo1Utils.getField(entry, "url");
    if (null == url || url.isEmpty()) return "";
    return url;
  }

  public String GetDrawableFormat(int index) {
    // The bound is taken from zippedFlags, which has the same length as formats because Load
    // allocates both to count.
    if (zippedFlags.length <= index) return "";
    // This holds "jpg" or "png" only after GetDrawableRaw has read a zipped slot; otherwise it is
    // whatever was stored there, null if nothing was.
    return formats[index];
  }

  public byte[] GetDrawableRaw(int index) {
    if (zippedFlags.length <= index) return null;
    try {
      // For a zipped slot, icon.jpg is tried first and icon.png second; the format is set to "png"
      // even when the second read also yields null.
      if (zippedFlags[index]) {
        byte[] bytes = Wedo1Utils.readZipEntry(filePaths[index], "icon.jpg");
        if (null == bytes) {
          bytes = Wedo1Utils.readZipEntry(filePaths[index], "icon.png");
          formats[index] = "png";
        } else {
          formats[index] = "jpg";
        }
        return bytes;
      } else {
        File file = new File(filePaths[index]);
        FileInputStream inputStream = new FileInputStream(file);
        // The buffer is sized from available() and filled by a single read, and the whole array is
        // returned.
        byte[] bytes = new byte[inputStream.available()];
        inputStream.read(bytes);
        inputStream.close();
        return bytes;
      }

    } catch (Exception e) {
      if (Wedo1SDK.Share().debugEnabled) Log.e("WEDO1", e.toString());
      // Any exception, such as a missing file, is turned into null.
      return null;
    }
  }

  public boolean IsReady(int index) {
    if (null == entries || null == filePaths) return false;
    if (entries.length <= index) return false;
    if (null == entries[index] || null == filePaths[index]) return false;
    if (entries[index].isEmpty() || filePaths[index].isEmpty()) return false;
    return true;
  }

  public void Load(Context context, int count) {
    this.sdk = Wedo1SDK.Share();
    this.context = context;
    // With zero or a negative count, context and sdk are still updated, but the arrays keep their
    // previous contents and no task starts.
    if (count <= 0) return;

    entries = new String[count];
    filePaths = new String[count];
    zippedFlags = new boolean[count];
    formats = new String[count];
    // The task starts only after all four arrays exist, so it has somewhere to write.
    new IconLoadTask(this).start();
  }

  public void OpenAdUrl(int index, String tag) {
    // This checks the same as GetUrl, then opens the link with the tag; this.sdk is read for
    // logging, so Load must have run first.
    if (entries.length <= index) return;
    String entry = entries[index];
    if (null == entry) return;
    String url = Wedo1Utils.getField(entry, "url");
    if (Wedo1SDK.Share().debugEnabled) Log.i("WEDO1", "打开链接" + url);
    if (null != url && !url.isEmpty()) {
      Wedo1Utils.openUrl(context, url, tag);
      if (this.sdk.debugEnabled) Log.i("WEDO1", "点击ICON广告:" + url);
    } else {
      if (this.sdk.debugEnabled) Log.e("WEDO1", "点击无链接ICON广告");
    }
  }
}
