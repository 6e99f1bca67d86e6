package com.garvivik;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

/**
 * Lazily created singleton for icon ads. Load allocates the four arrays together, and they all
 * share the same slot index.
 */
public class Wedo1Icon {
  public static Wedo1Icon instance = null;
  public Context context = null;
  public Wedo1SDK sdk = null;
  public int loadIndex = 0;

  public String[] filePaths = null;
  public String[] urls = null;
  public String[] formats = null;
  public boolean[] loadedFlags = null;

  public static Wedo1Icon Share() {
    return null != instance ? instance : (instance = new Wedo1Icon());
  }

  /**
   * Returns an empty string, never null, for an out-of-range slot, an empty slot, or an entry with
   * no "url" field.
   */
  public String GetUrl(int index) {
    if (urls.length <= index) return "";
    String p = urls[index];
    if (null == p) return "";
    String url = Wedo1Utils.getField(p, "url");
    if (null == url || url.isEmpty()) return "";
    return url;
  }

  public String GetDrawableFormat(int index) {
    if (loadedFlags.length <= index) return "";
    return formats[index];
  }

  /**
   * Zipped slots are searched for icon.jpg first, then icon.png, and formats records which one was
   * read. Any exception gives null.
   */
  public byte[] GetDrawableRaw(int index) {
    if (loadedFlags.length <= index) return null;
    try {
      if (loadedFlags[index]) {
        byte[] s = Wedo1Utils.readZipEntry(filePaths[index], "icon.jpg");
        if (null == s) {
          s = Wedo1Utils.readZipEntry(filePaths[index], "icon.png");
          formats[index] = "png";
        } else {
          formats[index] = "jpg";
        }
        return s;
      } else {
        File file = new File(filePaths[index]);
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

  public boolean IsReady(int index) {
    // A slot is ready only when both its url entry and its file path are non-null and non-empty.
    if (null == urls || null == filePaths) return false;
    if (urls.length <= index) return false;
    if (null == urls[index] || null == filePaths[index]) return false;
    if (urls[index].isEmpty() || filePaths[index].isEmpty()) return false;
    return true;
  }

  public void Load(Context context, int count) {
    this.sdk = Wedo1SDK.Share();
    this.context = context;
    // With a count of zero or less, the arrays keep their earlier contents and no load task
    // starts.
    if (count <= 0) return;

    urls = new String[count];
    filePaths = new String[count];
    loadedFlags = new boolean[count];
    formats = new String[count];
    new IconLoadTask(this).start();
  }

  public void OpenAdUrl(int index, String tag) {
    if (urls.length <= index) return;
    String p = urls[index];
    if (null == p) return;
    String u = Wedo1Utils.getField(p, "url");
    if (Wedo1SDK.Share().debugEnabled) Log.i("WEDO1", "打开链接" + u);
    if (null != u && !u.isEmpty()) {
      Wedo1Utils.openUrl(context, u, tag);
      if (this.sdk.debugEnabled) Log.i("WEDO1", "点击ICON广告:" + u);
    } else {
      if (this.sdk.debugEnabled) Log.e("WEDO1", "点击无链接ICON广告");
    }
  }
}
