/*
 * Reports a failed ad download by logging the url as an error, only when the SDK's debug flag is
 * on, and then calling OnLoaded(false) on the listener if one is set.
 */
package com.garvivik;

import android.util.Log;

public class PageDownloadFailTask implements Runnable {
  public Wedo1Page page = null;
  public Wedo1PageListener listener = null;
  public String url = "";

  public PageDownloadFailTask(Wedo1Page page, Wedo1PageListener listener, String url) {
    this.page = page;
    this.listener = listener;
    this.url = url;
  }

  @Override
  public void run() {
    if (page.sdk.debugEnabled) Log.e("WEDO1", "插屏广告加载失败:" + url);
    if (listener != null) listener.OnLoaded(false);
  }
}
