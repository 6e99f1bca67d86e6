/*
 * Opens Wedo1PageActivity from the page's context with an explicit intent, which is the step that
 * puts the full-screen ad page on screen.
 */
package com.garvivik;

import android.content.Intent;

public class PageShowTask implements Runnable {
  public Wedo1Page page = null;

  public PageShowTask(Wedo1Page page) {
    this.page = page;
  }

  @Override
  public void run() {
    Intent intent = new Intent();
    intent.setClass(page.context, Wedo1PageActivity.class);
    page.context.startActivity(intent);
  }
}
