/*
 * Handles the agree button of the agreement screen: it saves the consent flag, reports true to the
 * SDK's listener and closes the screen.
 */
package com.garvivik;

import android.content.Context;
import android.view.View;

public class AgreementAgreeListener implements View.OnClickListener {
  public Wedo1Agreement act = null;

  public AgreementAgreeListener(Wedo1Agreement act) {
    this.act = act;
  }

  @Override
  public void onClick(View v) {
    // Remembered where ShowUserAgreement looks, so the screen is not shown again.
    act.getSharedPreferences("user_pre", Context.MODE_PRIVATE)
        .edit()
        .putBoolean("wd1_user_agreement", true)
        .apply();
    // With no listener set, only the saved flag records the answer.
    if (act.sdk.agreementListener != null) act.sdk.agreementListener.OnResult(true);
    act.finish();
  }
}
