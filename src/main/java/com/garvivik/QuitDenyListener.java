/*
 * Dismisses the dialog given at construction when its view is clicked, and does nothing else.
 */
package com.garvivik;

import android.app.Dialog;
import android.view.View;

public class QuitDenyListener implements View.OnClickListener {
  public Dialog dialog = null;

  public QuitDenyListener(Dialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}
