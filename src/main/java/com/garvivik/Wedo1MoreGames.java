/*
 * Shows a full-screen WebView with a more-games page. onCreate picks one of four page addresses
 * from the device country (CN or not) and from whether the Play Store package is installed, then
 * attaches a MoreGamesWebClient given this activity. classifyUrl sorts a link into one of four
 * kinds by substring. handleUrl tries to open a link with an ACTION_VIEW intent and, if that
 * throws, rewrites it to a Play Store web address and hands it to MoreGamesUrlTask. The lifecycle
 * and key overrides only call super.
 */
package com.garvivik;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Locale;

public class Wedo1MoreGames extends Activity {
  public static String enIndexUrl =
      "https://games.cdn.example/android/moregames/en/index.html";
  public static String zhIndexUrl =
      "https://games.cdn.example/android/moregames/zh/index.html";
  public static String enMarketUrl =
      "https://games.cdn.example/android/moregames/en/market/index.html";
  public static String zhMarketUrl =
      "https://games.cdn.example/android/moregames/zh/market/index.html";

  public static int classifyUrl(String url) {
    if (url.contains("http://")) {
      return 1; // 网络地址
    }
    if (url.contains("market:")) {
      return 2;
    }
    if (url.contains("close:")) {
      return 3;
    }
    return 0;
  }

  /**
   * The WebView argument is not passed on; the task receives only this activity and the url.
   */
  public void loadUrlAsync(WebView web, String url) {
    new MoreGamesUrlTask(this, url).start();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    RelativeLayout layout = new RelativeLayout(this);
    this.setContentView(layout);
    WebView webView = new WebView(this);
    layout.addView(
        webView,
        new RelativeLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

    webView.getSettings().setJavaScriptEnabled(true);
    // Zoom support is switched off while the built-in zoom controls flag is on.
    webView.getSettings().setSupportZoom(false);
    webView.getSettings().setBuiltInZoomControls(true);

    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    webView.requestFocus();

    // This is true only if some installed package is named "com.android.vending"; the loop stops
    // at the first match.
    boolean hasPlayStore = false;
    List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
    for (int i = 0; i < packs.size(); i++) {
      PackageInfo p = packs.get(i);
      if (p.packageName.equals("com.android.vending")) {
        hasPlayStore = true;
        break;
      }
    }

    // Only the locale's country code is checked, not its language. With Play Store present, the
    // index page is loaded; otherwise the market page is.
    if (Locale.getDefault().getCountry().contains("CN")) {
      if (hasPlayStore) webView.loadUrl(zhIndexUrl);
      else webView.loadUrl(zhMarketUrl);
    } else {
      if (hasPlayStore) webView.loadUrl(enIndexUrl);
      else webView.loadUrl(enMarketUrl);
    }

    webView.setWebViewClient(new MoreGamesWebClient(this));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * 处理找不到appstore的问题
   */
  public void handleUrl(WebView web, String url) {
    try {
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    } catch (Exception e) {
      url =
          url.replaceFirst("market://", "https://play.google.com/store/apps/");
      loadUrlAsync(web, url);
    }
  }
}
