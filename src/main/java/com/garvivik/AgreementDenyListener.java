/*
 * Handles the decline button: it reports false to the SDK's listener, when one is set, and closes
 * the screen without saving anything.
 */
package com.garvivik;

import android.view.View;

public class AgreementDenyListener implements View.OnClickListener {
  public Wedo1Agreement act = null;

  public AgreementDenyListener(Wedo1Agreement act) {
    this.act = act;
  }

  @Override
  public void onClick(View v) {
    if (act.sdk.agreementListener != null) act.sdk.agreementListener.OnResult(false);
    act.finish();
  }
}
