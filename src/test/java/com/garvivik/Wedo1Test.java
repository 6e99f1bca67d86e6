/*
 * Runs the Wedo1 features through the main activity: remote config, the user agreement screen, the
 * more-games page, the quit dialog, the full-screen house ad, the house ad and icon pictures, and
 * the reminder notification. Each test begins with Game.launch(), which clears the SDK singletons
 * so no state carries over between tests. Downloads finish off the main thread, so tests poll with
 * await, alternating main-looper idles with short sleeps. Engine effects are read back as
 * EngineLog lines, and started activities are taken from the activity shadow's intent queue.
 */
package com.garvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.engine.TimeAlarm;
import com.garvivik.KingOfShooter.EngineLog;
import com.garvivik.KingOfShooter.KingOfShooter;
import com.garvivik.KingOfShooter.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The Wedo1 jobs as the game runs them; the config and the ad files come from the stand-in
 * server (stubs/server/www/cdn.adconfig.example).
 */
@RunWith(RobolectricTestRunner.class)
public class Wedo1Test {
  /**
   * The link that every house-ad click in these tests is expected to open.
   */
  private static final String PAGE_LINK =
      "https://play.google.com/store/apps/details?id=com.example.housegame";

  /**
   * The engine line for an accepted agreement; a denial logs 0 in the same place.
   */
  private static final String AGREED = "ENGINE JavaCallJni OnAgreementAccepted 1 -";

  /**
   * A newly launched activity for each test, set in startGame.
   */
  private KingOfShooter game;

  @Before
  public void startGame() {
    game = Game.launch().get();
  }

  // Idles the main looper until the background downloads have made cond true.
  private static void await(BooleanSupplier cond) {
    // At most 400 rounds of 25 ms, about ten seconds. The final idle runs callbacks queued by the
    // last download before the condition is asserted.
    for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
      idle();
      try {
        Thread.sleep(25);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    idle();
    assertTrue(cond.getAsBoolean());
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Takes the next intent the activity started, requires it to be ACTION_VIEW and returns its data
   * string; if nothing was started, the intent is null and the call fails with a
   * NullPointerException.
   */
  private static String nextLink(Activity from) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    return intent.getDataString();
  }

  // The engine's OnAgreementAccepted lines after the first skip ones.
  private static List<String> agreementAnswers(int skip) {
    List<String> calls = EngineLog.calls("OnAgreementAccepted");
    // The log holds lines from earlier tests too, so only lines after the count taken at the start
    // of the test are compared.
    return calls.subList(skip, calls.size());
  }

  private static Bitmap decode(byte[] bytes) {
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
  }

  @Test
  public void remoteConfigValuesComeFromTheServedFile() {
    // A non-empty cfgName means the config download has completed; known keys then return the
    // served value, and unknown keys return null.
    await(() -> !Wedo1SDK.Share().cfgName.isEmpty());
    assertEquals("247", game.GetCfgValue("update_version"));
    assertNull(game.GetCfgValue("no_such_key"));
  }

  @Test
  public void remoteConfigMissingOnTheServerFailsTheInit() {
    // Init runs on a new instance. result[0] starts true, so only a false callback can change it,
    // and result[1] records that the callback ran at all.
    Wedo1SDK.instance = null;
    boolean[] result = {true, false};
    Wedo1SDK.Share().Init(game, success -> {
      result[0] = success;
      result[1] = true;
    }, "nosuchgame", false);
    await(() -> result[1]);
    assertFalse(result[0]);
    // The failed init leaves no config, so even a key the served file normally holds returns null.
    assertNull(game.GetCfgValue("update_version"));
  }

  @Test
  public void agreementOpensItsLinksAndAgreeIsRemembered() {
    int mark = EngineLog.calls("OnAgreementAccepted").size();
    game.ShowDefaultUserAgreement(false);
    // Robolectric only records the started intent, so the agreement activity is built from that
    // intent by hand.
    Intent screen = shadowOf(game).getNextStartedActivity();
    Wedo1Agreement agreement =
        Robolectric.buildActivity(Wedo1Agreement.class, screen).setup().get();
    agreement.findViewById(R.id.wd1_agreement_show1).performClick();
    assertEquals("https://www.publisher.example/dc/useragreement.html", nextLink(agreement));
    agreement.findViewById(R.id.wd1_agreement_show2).performClick();
    assertEquals("https://www.publisher.example/dc/privacy.html", nextLink(agreement));

    // Agree finishes the screen and sends exactly one accepted line to the engine.
    agreement.findViewById(R.id.btn_wd1agreement_agree).performClick();
    assertTrue(agreement.isFinishing());
    assertEquals(List.of(AGREED), agreementAnswers(mark));

    // Remembered: no screen, the engine hears agree at once.
    game.ShowUserAgreement("a", "b");
    assertNull(shadowOf(game).getNextStartedActivity());
    assertEquals(List.of(AGREED, AGREED), agreementAnswers(mark));
  }

  @Test
  public void agreementDenyIsNotRemembered() {
    int mark = EngineLog.calls("OnAgreementAccepted").size();
    game.ShowUserAgreement("a", "b");
    Wedo1Agreement agreement = Robolectric.buildActivity(
        Wedo1Agreement.class, shadowOf(game).getNextStartedActivity()).setup().get();
    // Deny sends 0 to the engine and is not stored: the next request starts the agreement activity
    // again.
    agreement.findViewById(R.id.btn_wd1agreement_deny).performClick();
    assertEquals(List.of("ENGINE JavaCallJni OnAgreementAccepted 0 -"), agreementAnswers(mark));
    assertTrue(agreement.isFinishing());

    game.ShowUserAgreement("a", "b");
    assertEquals(Wedo1Agreement.class.getName(),
        shadowOf(game).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void moreGamesRoutesMarketAndCloseLinks() {
    game.ShowMoreGames();
    idle();
    Wedo1MoreGames more = Robolectric.buildActivity(
        Wedo1MoreGames.class, shadowOf(game).getNextStartedActivity()).setup().get();
    // The content root's first child is a layout whose first child is the WebView; its first load
    // is enMarketUrl.
    ViewGroup layout = (ViewGroup) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
    WebView web = (WebView) layout.getChildAt(0);
    assertEquals(Wedo1MoreGames.enMarketUrl, shadowOf(web).getLastLoadedUrl());
    WebViewClient client = shadowOf(web).getWebViewClient();

    // A page on the games host is loaded into the same WebView by the client, which returns true.
    // A market: link opens outside without finishing, and close: finishes the activity.
    String other = "https://games.cdn.example/android/moregames/en/game2.html";
    assertTrue(client.shouldOverrideUrlLoading(web, other));
    assertEquals(other, shadowOf(web).getLastLoadedUrl());
    client.shouldOverrideUrlLoading(web, "market://details?id=com.example.game2");
    assertEquals("market://details?id=com.example.game2", nextLink(more));
    assertFalse(more.isFinishing());
    client.shouldOverrideUrlLoading(web, "close:");
    assertTrue(more.isFinishing());
  }

  @Test
  public void quitDialogShowsTheHouseAdAndQuitEndsTheGame() {
    // The house ad must be ready, or the quit dialog would have no picture to set as the button
    // background.
    await(() -> Wedo1Page.Share().IsReady());
    game.ShowQuitAd(true);
    idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ImageButton ad = dialog.findViewById(R.id.wd1quit_ad);
    assertNotNull(ad.getBackground());
    ad.performClick();
    assertEquals(PAGE_LINK, nextLink(game));
    // The quit dialog reuses the agreement button ids: deny only dismisses it, while agree
    // finishes the game.
    dialog.findViewById(R.id.btn_wd1agreement_deny).performClick();
    assertFalse(dialog.isShowing());
    assertFalse(game.isFinishing());

    game.ShowQuitAd(true);
    idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_wd1agreement_agree).performClick();
    assertTrue(game.isFinishing());
  }

  @Test
  public void quitWithoutAdIsAPlainDialog() {
    game.ShowQuitAd(false);
    idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertNull(dialog.findViewById(R.id.wd1quit_ad));
    // The dialog built when no ad is shown has no ad button; the positive button only dismisses it
    // and the negative button finishes the game. Both clicks are followed by idles because their
    // effects are posted.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertFalse(dialog.isShowing());
    assertFalse(game.isFinishing());

    game.ShowQuitAd(false);
    idle();
    ((AlertDialog) ShadowDialog.getLatestDialog())
        .getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
    assertTrue(game.isFinishing());
  }

  @Test
  public void houseAdCountsDownClosesAndOpensItsLink() {
    await(() -> game.IsSelfAdReady());
    game.ShowSelfAd();
    idle();
    Wedo1PageActivity page = Robolectric.buildActivity(
        Wedo1PageActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    TextView countdown = page.findViewById(R.id.wd1full_cdtxt);
    View close = page.findViewById(R.id.wd1full_close);
    // The countdown starts at 3 and steps once a second: after 2 s it reads 1, and after the third
    // second it hides while the close button appears.
    assertEquals("3", countdown.getText().toString());
    assertEquals(View.INVISIBLE, close.getVisibility());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals("1", countdown.getText().toString());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(View.VISIBLE, close.getVisibility());
    assertEquals(View.INVISIBLE, countdown.getVisibility());

    // Tapping the picture opens the link through the game activity, not the ad activity; close
    // then finishes the ad activity.
    page.findViewById(R.id.wd1full_ad).performClick();
    assertEquals(PAGE_LINK, nextLink(game));
    close.performClick();
    assertTrue(page.isFinishing());
  }

  @Test
  public void houseAdPicturesComeOutOfTheirZips() {
    await(() -> Wedo1Page.Share().IsReady());
    // The horizontal picture decodes as 32×16 and the vertical one as 16×32, both in png format;
    // ClickWD1Ad opens the ad link.
    Bitmap h = decode(game.GetWD1Ad(true));
    assertEquals("png", game.GetWD1AdFormat());
    Bitmap v = decode(game.GetWD1Ad(false));
    assertEquals(32, h.getWidth());
    assertEquals(16, h.getHeight());
    assertEquals(16, v.getWidth());
    assertEquals(32, v.getHeight());
    assertEquals(PAGE_LINK, game.GetWD1AdUrl());
    game.ClickWD1Ad("MENU");
    assertEquals(PAGE_LINK, nextLink(game));
  }

  @Test
  public void plainHouseAdPictureIsReadAsItIs() {
    await(() -> Wedo1Page.Share().IsReady());
    Wedo1Page page = Wedo1Page.Share();
    // The loaded ad picture is 48 wide. Pointing adPath at a plain png through prepareAd clears
    // zipped and sets picFormat, so the next loadDrawable reads the 16-wide file directly.
    assertEquals(48, page.loadDrawable().getBitmap().getWidth());
    page.adPath = page.prepareAd(
        "https://cdn.adconfig.example/ads_v2/android/icon/icon1.png", null);
    assertFalse(page.zipped);
    assertEquals("png", page.picFormat);
    assertEquals(16, page.loadDrawable().getBitmap().getWidth());
  }

  @Test
  public void iconSlotsHoldTheirPicturesAndLinks() {
    await(() -> !Wedo1SDK.Share().cfgName.isEmpty());
    // Three slots are requested, but only slots 0 and 1 are awaited because slot 2 has no config
    // entry.
    game.LoadWD1IconAd(3);
    await(() -> Wedo1Icon.Share().IsReady(0) && Wedo1Icon.Share().IsReady(1));
    // Slot 0 is zipped (icon.png inside), slot 1 a plain png; both decode as pictures.
    for (int slot = 0; slot < 2; slot++) {
      assertEquals(16, decode(game.GetWD1IconAd(slot)).getWidth());
      assertEquals("png", Wedo1Icon.Share().GetDrawableFormat(slot));
      assertEquals("https://play.google.com/store/apps/details?id=com.example.icongame" + slot,
          game.GetWD1IconUrl(slot));
    }
    game.ClickWD1IconAd(1, "MENU");
    assertEquals("https://play.google.com/store/apps/details?id=com.example.icongame1",
        nextLink(game));
    // Slot 2 has no config entry, slot 7 is past the loaded count.
    for (int slot : new int[] {2, 7}) {
      // An empty slot gives a null picture and an empty link, and clicking it starts nothing.
      assertNull(game.GetWD1IconAd(slot));
      assertEquals("", game.GetWD1IconUrl(slot));
      game.ClickWD1IconAd(slot, "MENU");
      assertNull(shadowOf(game).getNextStartedActivity());
    }
  }

  @Test
  public void dueReminderPostsANotificationThatOpensTheGame() throws Exception {
    AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
    // Launching the game alone has already scheduled an alarm.
    assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    // TimeAlarm keeps its slots under /data/data/<package>/, which Android makes for the app.
    new File("/data/data/" + game.getPackageName()).mkdirs();
    // Registers a reminder with empty texts, and makes sure the app's data directory exists first
    // so TimeAlarm can write its slots.
    game.SetNotification(1, "", "", 0);
    // The slots count in wall-clock time.
    Thread.sleep(1100);
    // The receiver is called directly instead of waiting for the scheduled alarm to fire.
    new TimeAlarm().onReceive(game, new Intent(game, TimeAlarm.class));
    NotificationManager manager =
        (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
    // The notification carries a fixed title and the first callback message, and its content
    // intent starts the main activity.
    Notification n = shadowOf(manager).getNotification(5934573);
    assertEquals("King of Shooter", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals(game.getString(R.string.wedo1_callback_msg0),
        n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(KingOfShooter.class.getName(),
        shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
  }
}
