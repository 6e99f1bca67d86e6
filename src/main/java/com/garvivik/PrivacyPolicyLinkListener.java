package com.garvivik;

import android.view.View;

// Opens the privacy policy link stored by ShowUserAgreement.
public class PrivacyPolicyLinkListener implements View.OnClickListener {
  public Wedo1Agreement act = null;

  public PrivacyPolicyLinkListener(Wedo1Agreement act) {
    this.act = act;
  }

  @Override
  public void onClick(View v) {
    Wedo1Utils.openUrl(act, act.sdk.privacyPolicyUrl, "PRIVACY");
  }
}
