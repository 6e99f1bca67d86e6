/*
 * Routes each link in the more-games page by Wedo1MoreGames.classifyUrl: 2 goes to handleUrl, 3
 * closes the page, and anything else loads in the same view.
 */
package com.garvivik;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MoreGamesWebClient extends WebViewClient {
  public Wedo1MoreGames act = null;

  public MoreGamesWebClient(Wedo1MoreGames act) {
    this.act = act;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    switch (Wedo1MoreGames.classifyUrl(url)) {
      case 2:
        act.handleUrl(view, url);
        break;
      case 3:
        act.finish();
        break;
      default:
        view.loadUrl(url);
        break;
    }
    // Always true, so the WebView never navigates on its own; the default branch loads the URL
    // itself.
    return true;
  }
}
