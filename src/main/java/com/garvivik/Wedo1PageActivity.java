/*
 * Displays the loaded interstitial picture on a full-screen image button, scaled to keep its
 * aspect ratio. The close button is hidden, the countdown text starts at 3, and
 * PageCountdownRunnable is posted on this activity's handler. Taps go to PageFullClickListener and
 * PageCloseListener; the static closeAd and notifyClicked helpers finish the screen or open the
 * link, notifying the page listener. The listener gets OnShowed(true) once setup finishes, or
 * OnShowed(false) if any step throws, and the activity then finishes.
 */
package com.garvivik;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class Wedo1PageActivity extends Activity {
  public Wedo1SDK sdk = null;
  public Wedo1Page page = null;
  public Handler handler = new Handler();
  /**
   * These are the seconds left before closing is offered; onCreate resets the value to 3.
   */
  public int countdown = 3;
  public Runnable runCountdown = new PageCountdownRunnable(this);

  // Close ad.
  public static void closeAd(Wedo1PageActivity act) {
    // The activity is finished before the listener hears OnDismissed.
    act.finish();
    if (act.page.listener != null) act.page.listener.OnDismissed();
    if (act.sdk.debugEnabled) Log.i("WEDO1", "关闭全屏广告");
  }

  // Notify click event.
  public static void notifyClicked(Wedo1PageActivity act) {
    if (act.page.listener != null) act.page.listener.OnClicked();
    act.page.OpenAdUrl("FULL");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.sdk = Wedo1SDK.Share();
    this.page = Wedo1Page.Share();
    try {
      setContentView(R.layout.wd1page);
      // loadDrawable can give null for an archive without either picture; draw.getBitmap() then
      // throws, and the catch reports OnShowed(false).
      BitmapDrawable draw = page.loadDrawable();
      ImageButton btnAd = (ImageButton) this.findViewById(R.id.wd1full_ad);
      btnAd.setBackgroundDrawable(draw);
      float adRatio =
          (float) draw.getBitmap().getWidth() / draw.getBitmap().getHeight();
      float scrRatio = (float) this.getResources().getDisplayMetrics().widthPixels
          / (float) this.getResources().getDisplayMetrics().heightPixels;
      // Example: a 1000x500 ad (ratio 2.0) on a 1080x1920 screen (ratio 0.5625) is wider, so X
      // stays 1.0 and Y becomes 0.5625 / 2.0 = 0.28125. A relatively taller ad narrows X instead.
      if (adRatio > scrRatio) {
        btnAd.setScaleX(1.0f);
        btnAd.setScaleY(scrRatio / adRatio);
      } else {
        btnAd.setScaleX(adRatio / scrRatio);
        btnAd.setScaleY(1.0f);
      }
      btnAd.setOnClickListener(new PageFullClickListener(this));
      ImageButton btnClose = (ImageButton) this.findViewById(R.id.wd1full_close);
      btnClose.setVisibility(View.INVISIBLE);
      btnClose.setOnClickListener(new PageCloseListener(this));
      countdown = 3;
      TextView txtCountdown = (TextView) this.findViewById(R.id.wd1full_cdtxt);
      txtCountdown.setText(String.format("%d", countdown));
      txtCountdown.setVisibility(View.VISIBLE);
      // The first countdown tick runs one second after the ad is set up.
      handler.postDelayed(runCountdown, 1000);
      if (page.listener != null) page.listener.OnShowed(true);
    } catch (Exception e) {
      if (sdk.debugEnabled) Log.e("WEDO1", e.toString());
      if (page.listener != null) page.listener.OnShowed(false);
      this.finish();
    }
  }
}
