/*
 * Dismisses the dialog first, then finishes the activity stored in Wedo1Utils.quitActivity.
 */
package com.garvivik;

import android.content.DialogInterface;

public class QuitExitListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    Wedo1Utils.quitActivity.finish();
  }
}
