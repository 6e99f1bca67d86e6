/*
 * Opens the ad link through the shared Wedo1Page, tagged QUIT.
 */
package com.garvivik;

import android.view.View;

public class QuitAdClickListener implements View.OnClickListener {
  @Override
  public void onClick(View v) {
    Wedo1Page.Share().OpenAdUrl("QUIT");
  }
}
