/*
 * Starts the Wedo1MoreGames activity from the SDK's activity with an explicit intent, so
 * sdk.activity must be set before this runs.
 */
package com.garvivik;

import android.content.Intent;

public class ShowMoreGamesTask implements Runnable {
  public Wedo1SDK sdk = null;

  public ShowMoreGamesTask(Wedo1SDK sdk) {
    this.sdk = sdk;
  }

  @Override
  public void run() {
    Intent intent = new Intent();
    intent.setClass(sdk.activity, Wedo1MoreGames.class);
    sdk.activity.startActivity(intent);
  }
}
