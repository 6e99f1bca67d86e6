/*
 * Builds the user-agreement screen from its layout and attaches four click listeners, each given
 * this activity. Two text views open the user agreement and the privacy policy. Two image buttons
 * deny or agree. The shared SDK instance is stored in a field before the views are wired.
 */
package com.garvivik;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

public class Wedo1Agreement extends Activity {
  public Wedo1SDK sdk = null;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.sdk = Wedo1SDK.Share();
    setContentView(R.layout.wd1agreement);
    TextView txtUserAgreement = (TextView) this.findViewById(R.id.wd1_agreement_show1);
    txtUserAgreement.setOnClickListener(new UserAgreementLinkListener(this));
    TextView txtPrivacyPolicy = (TextView) this.findViewById(R.id.wd1_agreement_show2);
    txtPrivacyPolicy.setOnClickListener(new PrivacyPolicyLinkListener(this));
    ImageButton btnNo = (ImageButton) this.findViewById(R.id.btn_wd1agreement_deny);
    btnNo.setOnClickListener(new AgreementDenyListener(this));
    ImageButton btnYes = (ImageButton) this.findViewById(R.id.btn_wd1agreement_agree);
    btnYes.setOnClickListener(new AgreementAgreeListener(this));
  }
}
