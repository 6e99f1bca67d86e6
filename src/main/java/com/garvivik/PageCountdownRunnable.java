package com.garvivik;

import android.view.View;
import android.widget.TextView;

/**
 * One tick a second: the text goes 3, 2, 1, then gives way to the close button.
 */
public class PageCountdownRunnable implements Runnable {
  public Wedo1PageActivity act = null;

  public PageCountdownRunnable(Wedo1PageActivity act) {
    this.act = act;
  }

  @Override
  public void run() {
    act.countdown--;
    TextView txtCountdown = (TextView) act.findViewById(R.id.wd1full_cdtxt);
    if (act.countdown > 0) {
      txtCountdown.setText(String.format("%d", act.countdown));
      act.handler.postDelayed(this, 1000);
    } else {
      txtCountdown.setVisibility(View.INVISIBLE);
      act.findViewById(R.id.wd1full_close).setVisibility(View.VISIBLE);
    }
  }
}
