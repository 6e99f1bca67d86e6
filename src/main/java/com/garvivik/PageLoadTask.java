package com.garvivik;

/**
 * Fetches the pictures of the config's "page" entry: the native ones first (when enabled, without
 * reporting), then the full-screen one, whose result reaches the listener. prepareAd sets zipped
 * from each picture's address, so one entry's pictures are all zips or all plain.
 */
public class PageLoadTask extends Thread {
  public Wedo1Page page = null;

  public PageLoadTask(Wedo1Page page) {
    this.page = page;
  }

  @Override
  public void run() {
    String entry = Wedo1Utils.readCfgValue(page.sdk.cfgName, "page");
    String pic = Wedo1Utils.getField(entry, "pic");
    if (null == pic || pic.isEmpty()) {
      page.handler.post(new PageDownloadFailTask(page, page.listener, "page"));
      return;
    }
    if (page.nativeEnabledH) {
      page.nativeHPath = page.prepareAd(Wedo1Utils.getField(entry, "h"), null);
      page.nativeHFormat = page.picFormat;
    }
    if (page.nativeEnabledV) {
      page.nativeVPath = page.prepareAd(Wedo1Utils.getField(entry, "v"), null);
      page.nativeVFormat = page.picFormat;
    }
    String path = page.prepareAd(pic, page.listener);
    if (path.isEmpty()) return;
    page.adPath = path;
    page.adEntry = entry;
  }
}
