package com.garvivik;

import android.view.View;

// Opens the user agreement link stored by ShowUserAgreement.
public class UserAgreementLinkListener implements View.OnClickListener {
  public Wedo1Agreement act = null;

  public UserAgreementLinkListener(Wedo1Agreement act) {
    this.act = act;
  }

  @Override
  public void onClick(View v) {
    Wedo1Utils.openUrl(act, act.sdk.userAgreementUrl, "AGREEMENT");
  }
}
