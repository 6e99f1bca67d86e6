/*
 * Finishes the activity stored in Wedo1Utils.quitActivity when clicked.
 */
package com.garvivik;

import android.view.View;

public class QuitAgreeListener implements View.OnClickListener {
  @Override
  public void onClick(View v) {
    Wedo1Utils.quitActivity.finish();
  }
}
