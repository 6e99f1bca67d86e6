/*
 * Dialog button handler that only dismisses the dialog and leaves the activity open.
 */
package com.garvivik;

import android.content.DialogInterface;

public class QuitCancelListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
