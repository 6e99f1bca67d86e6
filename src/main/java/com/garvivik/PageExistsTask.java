/*
 * Reports success through OnLoaded(true) when no download is needed, and reports nothing when the
 * listener is null.
 */
package com.garvivik;

// The ad file was already on disk.
public class PageExistsTask implements Runnable {
  public Wedo1Page page = null;
  public Wedo1PageListener listener = null;

  public PageExistsTask(Wedo1Page page, Wedo1PageListener listener) {
    this.page = page;
    this.listener = listener;
  }

  @Override
  public void run() {
    if (listener != null) listener.OnLoaded(true);
  }
}
