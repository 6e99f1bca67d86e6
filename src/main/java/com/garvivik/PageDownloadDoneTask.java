/*
 * Reports a finished ad download by calling OnLoaded(true) on the listener, skipped when the
 * listener is null.
 */
package com.garvivik;

public class PageDownloadDoneTask implements Runnable {
  public Wedo1Page page = null;
  public Wedo1PageListener listener = null;

  public PageDownloadDoneTask(Wedo1Page page, Wedo1PageListener listener) {
    this.page = page;
    this.listener = listener;
  }

  @Override
  public void run() {
    if (listener != null) listener.OnLoaded(true);
  }
}
