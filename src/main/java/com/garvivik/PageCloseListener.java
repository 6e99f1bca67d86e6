/*
 * Click handler that asks Wedo1PageActivity.closeAd to close the ad page activity it was built
 * with.
 */
package com.garvivik;

import android.view.View;

public class PageCloseListener implements View.OnClickListener {
  public Wedo1PageActivity act = null;

  public PageCloseListener(Wedo1PageActivity act) {
    this.act = act;
  }

  @Override
  public void onClick(View v) {
    Wedo1PageActivity.closeAd(act);
  }
}
