package com.garvivik;

import android.view.View;

// Opens the second agreement link (the privacy policy), stored by ShowUserAgreement as
// agreementContent.
public class AgreementShow2Listener implements View.OnClickListener {
  public Wedo1Agreement act = null;

  public AgreementShow2Listener(Wedo1Agreement act) {
    this.act = act;
  }

  @Override
  public void onClick(View v) {
    Wedo1Utils.openUrl(act, act.sdk.agreementContent, "PRIVACY");
  }
}
