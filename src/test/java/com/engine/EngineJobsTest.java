/*
 * Drives the game's main activity under Robolectric, calling each engine-facing method the way the
 * engine does and checking the effect it can observe: started intents, dialogs, toasts, views,
 * shared preferences, or lines written to EngineLog. Each test begins with a freshly launched
 * activity and an idled main looper, so work posted during launch has already run. Tests that
 * depend on background threads poll through await. Engine output is always compared from a mark
 * taken just before the call, so lines logged by launch or by earlier steps do not count.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvivik.KingOfShooter.EngineLog;
import com.garvivik.KingOfShooter.Game;
import com.garvivik.KingOfShooter.KingOfShooter;
import com.garvivik.Wedo1PageActivity;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * One test per engine job, called as the engine calls the main activity. Servers are the
 * stand-in server's, the engine is the JNI stand-in (EngineLog).
 */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {
	/**
	 * Kept so that lifecycle tests can pause, resume, stop and destroy the activity.
	 */
	private ActivityController<KingOfShooter> controller;
	private KingOfShooter game;

	/**
	 * Runs before each test; the idle lets anything the launch posted run before the test body
	 * starts.
	 */
	@Before
	public void startGame() {
		controller = Game.launch();
		game = controller.get();
		idle();
	}

	/**
	 * Runs the main-looper tasks that are due now, so work the game posts to a handler takes
	 * effect before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Idles the main looper until background work has made cond true.
	private static void await(BooleanSupplier cond) throws InterruptedException {
		// At most 400 tries of 25 ms each bound the wait at about ten seconds of sleep. Every try
		// idles the looper, so results that background threads post back are delivered.
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		// When the wait runs out the test fails here instead of going on with a false condition.
		assertTrue(cond.getAsBoolean());
	}

	// The engine lines logged since mark (a size of EngineLog.lines()).
	private static List<String> engineSince(int mark) {
		List<String> lines = EngineLog.lines();
		// The sublist is copied because subList only returns a view backed by the log list.
		return new ArrayList<>(lines.subList(mark, lines.size()));
	}

	private Intent nextStarted() {
		// Each call removes and returns the next recorded intent, or null when there is none, so
		// consecutive calls walk the started activities in order.
		return shadowOf(game).getNextStartedActivity();
	}

	/**
	 * A depth-first walk that includes the view itself and follows child order, so get(0) returns
	 * the first match in layout order.
	 */
	private static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
		}
		return found;
	}

	@Test
	public void deviceInfo() {
		// Language and country must match the default Locale exactly.
		assertEquals(Locale.getDefault().getLanguage(), game.GetCurrentLanguage());
		assertEquals(Locale.getDefault().getCountry(), game.GetCountry());
		// The elapsed time comes back as a decimal string, which is why it is parsed.
		assertTrue(Long.parseLong(game.GetElapsedRealtime()) >= 0);
		assertTrue(game.GetDeviceMemory() > 0);
		assertTrue(game.GetMaxCpuFreq() >= 0);
		// 36 is the length of a UUID's text form: 32 hex digits plus 4 hyphens.
		assertEquals(36, game.GetUUID().length());
		assertEquals("com.garvivik.KingOfShooter", game.GetAppPackageName());
		assertEquals("1.2.46", game.GetVesionInfo());
		assertEquals(246, game.GetVersionCode());
		assertEquals("", game.GetPublishPlatform());
		assertEquals("", game.GetAppURL());
	}

	@Test
	public void networkTimeComesFromTheServersDateHeader() throws InterruptedException {
		// The network time is empty until a background request returns it, hence the await.
		await(() -> !game.GetCurrentNetworkTime().isEmpty());
		long seconds = Long.parseLong(game.GetCurrentNetworkTime());
		// The value is in seconds since the epoch and must be within a minute of the local clock.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 60);
	}

	@Test
	public void dialogsAndToasts() {
		game.ShowMessageBox("Title", "Body");
		// Idling runs whatever the call posted before the latest dialog is read.
		idle();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(box.isShowing());
		assertEquals("Body", shadowOf(box).getMessage().toString());

		game.ShowRateDlg("Rate", "Like it?", "https://www.example.com/rate");
		idle();
		// Pressing the rate dialog's positive button must open the given link with ACTION_VIEW.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent rate = nextStarted();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://www.example.com/rate", rate.getDataString());

		game.ShowTips("Saved", 0);
		idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		// The first ProgressBar in the layout is taken as the loading spinner; hiding it sets
		// GONE, not INVISIBLE.
		ProgressBar spinner = find(game.mLayout, ProgressBar.class).get(0);
		game.ShowLoading();
		idle();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		game.HideLoading();
		idle();
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void links() throws IOException {
		game.ShowLink("https://www.example.com/news");
		idle();
		assertEquals("https://www.example.com/news", nextStarted().getDataString());

		// Index 1 must open one fixed social page link.
		game.OpenSNSUrl(1);
		idle();
		assertEquals("https://facebook.com/examplepublisher", nextStarted().getDataString());

		// The address goes into a mailto URI and the subject into EXTRA_SUBJECT.
		game.MailSendTo("help@example.com", "Hi", "Text");
		idle();
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@example.com", mail.getDataString());
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// With an empty picture path and an empty package, Share sends plain text only.
		game.Share("", "Play with me", "");
		idle();
		Intent share = nextStarted();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));

		// a picture reaches the chosen app as a stream it can open
		File shot = File.createTempFile("shot", ".png");
		// A 4x4 PNG written to a temp file gives Share a real image to send.
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		game.Share(shot.getPath(), "Look", game.getPackageName());
		idle();
		share = nextStarted();
		assertEquals(game.getPackageName(), share.getPackage());
		// The picture arrives as a content Uri rather than a file path, and the intent is aimed at
		// the package passed in.
		assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

		// The game's own package counts as installed, while a name that is not installed does not.
		assertTrue(game.HasApp(game.getPackageName()));
		assertFalse(game.HasApp("com.example.missing"));
	}

	@Test
	public void bannerShowsHidesAndMoves() {
		// The banner is ready as soon as the game has launched.
		assertTrue(game.IsBannerAdReady());
		AdView banner = find(game.mLayout, AdView.class).get(0);

		game.ShowAd();
		idle();
		assertTrue(game.IsBannerShowed());
		assertEquals(View.VISIBLE, banner.getVisibility());

		// The asserts below show that these arguments align the banner with the parent's bottom
		// and right edges.
		game.TopAd(false, 1);
		idle();
		// getRules is indexed by rule verb, and TRUE marks a rule that is set.
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);

		game.HideAd();
		idle();
		assertFalse(game.IsBannerShowed());
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void interstitialShowsOverTheBannerUnlessDisabled() {
		assertTrue(game.IsFullADReady());
		game.ShowAd();
		idle();

		// With ads disabled, stepping the looper to idle never shows the interstitial, and the
		// banner stays up.
		game.EnableAd(false);
		game.ShowFullSceneAd();
		assertFalse(showsFullAd());
		assertTrue(game.IsBannerShowed());

		game.EnableAd(true);
		// With ads enabled the interstitial appears, and the banner is hidden while it is up.
		game.ShowFullSceneAd();
		assertTrue(showsFullAd());
		assertFalse(game.IsBannerShowed());
		idle(); // dismissed; the next ad loads
		assertFalse(game.IsFullScreenAdShowing());
		assertTrue(game.IsFullADReady());
	}

	// Runs the main looper's tasks one by one until a full-screen ad is on screen.
	private boolean showsFullAd() {
		// Stepping one task at a time catches the moment the ad is up, which a full idle would
		// pass, since the dismissal is already queued behind it.
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			if (game.IsFullScreenAdShowing())
				return true;
		}
		// False once the queue drains and no full-screen ad has appeared.
		return false;
	}

	@Test
	public void rewardedVideoReportsCompletionToTheEngine() {
		assertTrue(game.IsVideoADReady());
		int mark = EngineLog.lines().size();
		game.ShowVideoAD();
		idle();
		// Completion reaches the engine as an OnVideoAdCompleted call with argument 1.
		assertTrue(engineSince(mark).contains("ENGINE JavaCallJni OnVideoAdCompleted 1 -"));
	}

	@Test
	public void houseAdShowsTheWedo1Page() throws InterruptedException {
		// The house ad only becomes ready after background work, hence the await.
		await(game::IsSelfAdReady);
		game.ShowSelfAd();
		idle();
		// Showing the house ad ends in starting Wedo1PageActivity, as PageShowTask does.
		assertEquals(Wedo1PageActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void updateDownloadsTheApkAndOpensTheInstaller() throws InterruptedException {
		// The update check needs update_version from the config, which loads in the background.
		await(() -> game.GetCfgValue("update_version") != null);
		game.CheckUpdate();
		idle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("There is new version, whether or not to update?", shadowOf(offer).getMessage().toString());
		// Accepting the offer only asks for write permission, using the WRITE_APK_PERMISSION
		// request code.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(WDKernel.WRITE_APK_PERMISSION, shadowOf(game).getLastRequestedPermission().requestCode);

		shadowOf(game).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Robolectric does not answer permission requests itself, so the grant and the result
		// callback are both supplied by hand; the callback is what queues the download.
		game.onRequestPermissionsResult(WDKernel.WRITE_APK_PERMISSION,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
		// The download id is read back from the downloadplato preferences under key plato, and is
		// -1 when absent.
		long id = game.getSharedPreferences("downloadplato", 0).getLong("plato", -1);
		DownloadManager downloads = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
		// The queued request must point at the game's APK file.
		assertEquals("https://cdn.adconfig.example/ads_v2/android/apk/KingOfShooter.apk",
				shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());

		// Delivering the completion broadcast with the same id leads the receiver to open the
		// installer.
		new DownloadBroadcastReceiver().onReceive(game,
				new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// The installer is started through the application, so the application's shadow is
		// checked, not the activity's.
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		// The installer intent must carry the APK MIME type.
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void textRenderingHandsThePixelsToTheEngine() {
		int mark = EngineLog.lines().size();
		game.createTextBitmapShadowStroke("Score".getBytes(), "Score", 24, true, 0x33, 200,
				true, 2, 2, 0xFF000000, 1f, 0xFFFF0000, 60);
		List<String> lines = engineSince(mark);
		// Exactly one engine call: the rendered text is handed over as a single bitmap.
		assertEquals(1, lines.size());
		// Log lines are space-separated: the ENGINE prefix, the call name, then its arguments.
		String[] call = lines.get(0).split(" ");
		assertEquals("nativeInitBitmapDC", call[1]);
		// 200 x 60 plus the 2 px stroke on each side and the 2 px shadow offset
		assertEquals("206", call[2]);
		// Height 60 + 2 + 2 + 2 = 66, by the same sum that gives the width 200 + 2 + 2 + 2 = 206.
		assertEquals("66", call[3]);
		assertTrue(Integer.parseInt(call[4]) > 0);
	}

	@Test
	public void textInputSendsTheTypedText() {
		game.ShowInputDlg("", false);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View content = dialog.getWindow().getDecorView();
		// Typing goes into the first EditText found in the dialog's views.
		find(content, EditText.class).get(0).setText("Ace");
		int mark = EngineLog.lines().size();
		for (Button button : find(content, Button.class)) {
			// Buttons are matched by their trimmed label, because they are found by walking the
			// dialog's views rather than by id.
			if (button.getText().toString().trim().equals("OK"))
				button.performClick();
		}
		// The engine must receive exactly one OnTextInput line carrying the typed text, and the
		// dialog must close.
		assertEquals(Collections.singletonList("ENGINE JavaCallJni OnTextInput Ace -"), engineSince(mark));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void permissionRequestFinishes() {
		game.RequestPermission(new String[]{Manifest.permission.CAMERA});
		assertEquals(WDKernel.REQUEST_PERMISSIONS, shadowOf(game).getLastRequestedPermission().requestCode);
		// Counting OnPermissionRequestFinished calls before and after shows the engine is told
		// once, even when the permission is denied.
		int before = EngineLog.calls("OnPermissionRequestFinished").size();
		game.onRequestPermissionsResult(WDKernel.REQUEST_PERMISSIONS,
				new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(before + 1, EngineLog.calls("OnPermissionRequestFinished").size());
	}

	@Test
	public void purchasesStayUnpaid() {
		int mark = EngineLog.lines().size();
		// Buying and restoring must not lead to any OnBuyItem or nativeGrantPurchase line in the
		// engine log.
		game.BuyItem("coins_100");
		game.RestorePurchase();
		idle();
		for (String line : engineSince(mark)) {
			// The line is passed as the message, so a failure names the line that broke the rule.
			assertFalse(line, line.contains("OnBuyItem") || line.contains("nativeGrantPurchase"));
		}
		// GetLocalPrice falls back to the default price it is given.
		assertEquals("$0.99", game.GetLocalPrice("coins_100", "$0.99"));
	}

	@Test
	public void playGames() throws Exception {
		assertTrue(game.IsLoginGoogle());
		assertEquals("Local Player", game.GetCurrentUserName());
		assertEquals("local_player", game.GetCurrentUserID());
		assertFalse(game.GetCurrentUserImageURL().isEmpty());

		// a player who is not signed in signs in
		Method signedOut = GooglePayActive.class.getDeclaredMethod("onDisconnected");
		signedOut.setAccessible(true);
		signedOut.invoke(game);
		assertFalse(game.IsLoginGoogle());
		game.LoginGoogle();
		idle();
		assertTrue(game.IsLoginGoogle());

		game.ShowLeaderboard("best");
		idle();
		// The leaderboard screen is opened with the Play Games SHOW_LEADERBOARD action.
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", nextStarted().getAction());
		game.ReportScore("best", 120);
		game.LoadLeaderboard("best");
		idle();
		assertEquals(1, game.GetLeaderboard("best"));

		game.ShowAchievement();
		idle();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", nextStarted().getAction());
		game.UnLockAchievement("first_win");
		game.IncrementAchievement("ten_wins", 2);
		idle();
		// Achievements are kept in the play_games preferences as unlocked/<id> booleans and
		// steps/<id> counts, so one increment of 2 from nothing stores 2.
		SharedPreferences achievements = game.getSharedPreferences("play_games", Context.MODE_PRIVATE);
		assertTrue(achievements.getBoolean("unlocked/first_win", false));
		assertEquals(2, achievements.getInt("steps/ten_wins", 0));
	}

	@Test
	public void cloudSaveStoresAndReloadsTheEnginesData() throws InterruptedException {
		SharedPreferences saves = game.getSharedPreferences("play_games_snapshots", Context.MODE_PRIVATE);
		game.ShowCloudSaveUI("Slot1");
		idle();
		Intent picker = shadowOf(game).getNextStartedActivityForResult().intent;
		// A result carrying EXTRA_SNAPSHOT_NEW creates a new save, which is written in the
		// background.
		shadowOf(game).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true));
		// One save is stored as three keys, <name>/time, <name>/description and <name>/data, hence
		// waiting for a size of 3.
		await(() -> saves.getAll().size() == 3);
		String name = null;
		// The save's name is recovered from the only key that ends in /time.
		for (String key : saves.getAll().keySet()) {
			if (key.endsWith("/time"))
				name = key.substring(0, key.length() - "/time".length());
		}
		assertTrue(saves.getString(name + "/description", "").startsWith("Slot1_"));
		// Data is stored as Base64, so the decoded length is the number of bytes saved.
		int saved = android.util.Base64.decode(saves.getString(name + "/data", ""), 0).length;

		game.ShowCloudSaveUI("Slot1");
		idle();
		picker = shadowOf(game).getNextStartedActivityForResult().intent;
		ArrayList<SnapshotMetadata> listed =
				picker.getParcelableArrayListExtra("com.google.android.gms.games.SNAPSHOTS");
		int mark = EngineLog.lines().size();
		shadowOf(game).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, listed.get(0)));
		// The engine must get OnReloadUseData with 1 and the same byte count that was saved.
		await(() -> engineSince(mark).contains("ENGINE JavaCallJni OnReloadUseData 1 " + saved));
		assertEquals("Data has reloaded, please restart this app!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void lifecycleAndInputReachTheEngine() {
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		// The sensor has to exist before launch, so the activity is launched again after adding
		// it.
		Sensor tilt = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(tilt);
		controller = Game.launch();
		game = controller.get();
		EngineAccelerometer accelerometer = ((EngineActive) game).accelerometer;
		assertTrue(shadowOf(sensors).hasListener(accelerometer));
		controller.pause();
		// The accelerometer listener is removed on pause and registered again on resume.
		assertFalse(shadowOf(sensors).hasListener(accelerometer));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(accelerometer));

		int mark = EngineLog.lines().size();
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(tilt, new float[]{1f, 2f, 9.5f}).setTimestamp(5).build());
		long now = SystemClock.uptimeMillis();
		// A touch down at (10, 20) with pointer id 0 must reach the engine as a touch event.
		game.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		// onKeyDown returns true for back, so the key is consumed and forwarded to the engine.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		List<String> lines = engineSince(mark);
		// startsWith is used because the accelerometer line may carry more after z.
		assertTrue(lines.get(0).startsWith("ENGINE nativeSendEvent accelerometer x=1.0 y=2.0 z=9.5"));
		assertEquals("ENGINE nativeSendEvent touch action=0 index=0 ids=[0] xs=[10.0] ys=[20.0]", lines.get(1));
		assertEquals("ENGINE nativeSendEvent key keyCode=4", lines.get(2));

		boolean[] home = {false};
		// An AdMgr that records OnHome shows that a home-key close-dialogs broadcast reaches the
		// ad manager after an idle.
		game.admgr = new AdMgr() {
			@Override
			public void OnHome() {
				home[0] = true;
			}
		};
		game.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		assertTrue(home[0]);

		mark = EngineLog.lines().size();
		controller.pause().stop().destroy();
		// Destroying the activity must send OnDestroy to the engine with an empty argument, hence
		// the double space.
		assertTrue(engineSince(mark).contains("ENGINE JavaCallJni OnDestroy  -"));
	}

	@Test
	public void gameEventTraceGoesToFirebase() {
		game.SendGameEventTrace("level", "start", "stage1", "3");
		// Firebase Analytics output is read back through the logs kept for its tag.
		List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("FirebaseAnalytics");
		String last = logged.get(logged.size() - 1).msg;
		// The event name comes first in the logged line, and the third argument appears as the
		// label.
		assertTrue(last, last.startsWith("logEvent level "));
		assertTrue(last, last.contains("label=stage1"));
	}

	@Test
	public void helpers() {
		String cfg = HttpUtils.sendGet("https://cdn.adconfig.example/ads_v2/android/cfg/kingofshooter.txt",
				Collections.emptyMap());
		assertTrue(cfg.startsWith("[update_version]247"));
		assertEquals("{\"ok\":true}", HttpUtils.sendPost("https://data.acme.example/v1/events/batch.php", "{}"));

		// getParameters splits the query into named values and leaves the JSON value intact.
		Map<String, String> pay = SignUtils.getParameters("transdata={\"a\":1}&sign=c2ln&signtype=RSA");
		assertEquals("{\"a\":1}", pay.get("transdata"));
		assertEquals("c2ln", pay.get("sign"));
		assertEquals("RSA", pay.get("signtype"));

		int mark = EngineLog.lines().size();
		WDKernel.SendAndroidEventByJson("ok");
		// SendAndroidEventByJson wraps the given string as the result field of a JSON object.
		assertEquals(Collections.singletonList("ENGINE nativeOnAndroidEvent {\"result\":\"ok\"}"), engineSince(mark));
	}
}
