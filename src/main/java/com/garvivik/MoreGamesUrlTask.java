package com.garvivik;

/**
 * Started by Wedo1MoreGames.loadUrlAsync when no app takes a market: link: opens the store's web
 * page instead.
 */
public class MoreGamesUrlTask extends Thread {
  public Wedo1MoreGames act = null;
  public String url = "";

  public MoreGamesUrlTask(Wedo1MoreGames act, String url) {
    this.act = act;
    this.url = url;
  }

  @Override
  public void run() {
    act.runOnUiThread(() -> Wedo1Utils.openUrl(act, url, "MOREGAMES"));
  }
}
