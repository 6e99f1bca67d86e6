/*
 * Forwards a click on the ad page to Wedo1PageActivity.notifyClicked, passing the activity it was
 * built for.
 */
package com.garvivik;

import android.view.View;

public class PageFullClickListener implements View.OnClickListener {
  public Wedo1PageActivity act = null;

  public PageFullClickListener(Wedo1PageActivity act) {
    this.act = act;
  }

  @Override
  public void onClick(View v) {
    Wedo1PageActivity.notifyClicked(act);
  }
}
