package com.garvivik;

import android.view.View;

// Opens the first agreement link (the user agreement), stored by ShowUserAgreement as agreementTitle.
public class AgreementShow1Listener implements View.OnClickListener {
  public Wedo1Agreement act = null;

  public AgreementShow1Listener(Wedo1Agreement act) {
    this.act = act;
  }

  @Override
  public void onClick(View v) {
    Wedo1Utils.openUrl(act, act.sdk.agreementTitle, "AGREEMENT");
  }
}
