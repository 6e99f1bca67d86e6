package com.garvivik;

import android.util.Log;

import java.io.File;

/**
 * Fills slot i from the config's "icon<i>" entry: its "pic" picture is downloaded (or reused when
 * already in the ad dir). A slot without entry, picture or download stays empty, so not ready.
 */
public class IconLoadTask extends Thread {
  public Wedo1Icon icon = null;
  // The arrays of the Load that started this task, so a later Load's arrays are not mixed in.
  public String[] entries;
  public String[] filePaths;
  public boolean[] zippedFlags;
  public String[] formats;

  public IconLoadTask(Wedo1Icon icon) {
    this.icon = icon;
    this.entries = icon.entries;
    this.filePaths = icon.filePaths;
    this.zippedFlags = icon.zippedFlags;
    this.formats = icon.formats;
  }

  @Override
  public void run() {
    for (int i = 0; i < entries.length; i++) {
      String entry = Wedo1Utils.readCfgValue(icon.sdk.cfgName, "icon" + i);
      String pic = Wedo1Utils.getField(entry, "pic");
      if (null == pic || pic.isEmpty()) continue;
      String target = Wedo1Utils.getAdDir(icon.context) + File.separator + Wedo1Utils.fileNameOf(pic);
      if (!new File(target).exists() && !Wedo1Utils.downloadFile(pic, target)) {
        if (icon.sdk.debugEnabled) Log.e("WEDO1", "ICON广告下载出错:" + pic);
        continue;
      }
      String lowerPic = pic.toLowerCase();
      zippedFlags[i] = lowerPic.endsWith("zip");
      formats[i] = lowerPic.substring(lowerPic.lastIndexOf('.') + 1);
      filePaths[i] = target;
      // Set last: IsReady needs both the entry and the path.
      entries[i] = entry;
    }
  }
}
