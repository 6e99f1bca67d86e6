/*
 * Exercises the engine's purchase, lifecycle, ad and cloud-save rules against a game launched
 * under Robolectric. Each test reads its outcome from one of three places: the engine log lines
 * added after a recorded mark, analytics entries in the Robolectric log, or returned values. The
 * call and field helpers reach private members by reflection, so the billing listener and snapshot
 * handling are driven directly rather than through the services. Purchases come from a JSON
 * template signed with freshly generated RSA keys. idle drains the main looper so that posted work
 * lands before assertions.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.garvivik.KingOfShooter.EngineLog;
import com.garvivik.KingOfShooter.Game;
import com.garvivik.KingOfShooter.KingOfShooter;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The rules the engine jobs rest on: the purchase path, the lifecycle policy, the full-ad choice
 * and the cloud-save conflict resolution.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
	/**
	 * Purchase JSON whose only hole is the %d for purchaseState. The tests fill it with 0 for a
	 * paid purchase and 4 for a pending one. Its purchaseToken "abc" is the token that TOKEN_HASH
	 * is computed from.
	 */
	private static final String PURCHASE =
			"{\"orderId\":\"GPA.1\",\"packageName\":\"com.garvivik.KingOfShooter\",\"productId\":\"coins_100\","
					+ "\"purchaseTime\":1,\"purchaseState\":%d,\"purchaseToken\":\"abc\"}";
	// SHA-256 of the purchase token "abc"
	private static final String TOKEN_HASH = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

	/**
	 * Launched afresh before each test. Tests read it through GooglePayActive's members to reach
	 * billing and the cloud client.
	 */
	private KingOfShooter game;

	@Before
	public void startGame() {
		game = Game.launch().get();
		// Idled once so that start-up posts have run before any test takes a log mark.
		idle();
	}

	/**
	 * Runs every task already due on the main looper without moving the clock; delayed work such
	 * as retries needs idleFor instead.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the engine lines logged after mark, where mark is a size taken before the action
	 * under test. The copy keeps the result independent of later changes to the log's list.
	 */
	private static List<String> engineSince(int mark) {
		List<String> lines = EngineLog.lines();
		return new ArrayList<>(lines.subList(mark, lines.size()));
	}

	/**
	 * Invokes the first method declared on type itself with that name, ignoring parameter types
	 * and overloads. Inherited methods are not searched, and an absent name ends in
	 * NoSuchMethodException.
	 */
	private static Object call(Object target, Class<?> type, String name, Object... args) throws Exception {
		for (Method method : type.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Reads a field declared on type itself, private ones included, so a subclass instance such as
	 * the game can be read through its superclass's field.
	 */
	private static Object field(Object target, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	// ---- purchases ----

	private static String sign(KeyPair keys, String json) throws Exception {
		// Signs the UTF-8 bytes of the JSON with SHA1withRSA and returns the result as Base64
		// without line breaks, the form the signature takes when passed to new Purchase below.
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(json.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}

	/**
	 * Each call makes a new 2048-bit pair, so two calls give keys that cannot verify each other's
	 * signatures.
	 */
	private static KeyPair testKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private void purchasesUpdated(int code, Purchase... purchases) throws Exception {
		PurchasesUpdatedListener listener =
				(PurchasesUpdatedListener) field(game, GooglePayActive.class, "purchasesUpdatedListener");
		listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(),
				purchases.length == 0 ? null : List.of(purchases));
	}

	private static void assertNothingGranted(List<String> lines) {
		// Fails on the first log line that shows a native grant or an OnBuyItem event.
		for (String line : lines)
			assertFalse(line, line.contains("nativeGrantPurchase") || line.contains("OnBuyItem"));
	}

	@Test
	public void unpaidAnswersGrantNothing() throws Exception {
		KeyPair keys = testKeys();
		// The test key is installed so that the pending purchase below can only be refused for its
		// state, not for its signature.
		game.mIabPublicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		int mark = EngineLog.lines().size();
		// Error codes arrive with a null purchase list and must grant nothing.
		purchasesUpdated(BillingClient.BillingResponseCode.USER_CANCELED);
		purchasesUpdated(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
		// pending (state 4): not paid yet, though signed
		String pending = String.format(PURCHASE, 4);
		purchasesUpdated(BillingClient.BillingResponseCode.OK, new Purchase(pending, sign(keys, pending)));
		idle();
		assertNothingGranted(engineSince(mark));
	}

	@Test
	public void purchasesWithoutAValidSignatureAreRejected() throws Exception {
		// State 0 makes this a paid purchase, so only the signature can stop a grant.
		String json = String.format(PURCHASE, 0);
		int mark = EngineLog.lines().size();
		// the game's own key is the placeholder: no signature passes it
		purchasesUpdated(BillingClient.BillingResponseCode.OK, new Purchase(json, sign(testKeys(), json)));
		KeyPair keys = testKeys();
		game.mIabPublicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		// The second testKeys() call makes another pair, so this signature does not match the
		// installed key.
		purchasesUpdated(BillingClient.BillingResponseCode.OK, new Purchase(json, sign(testKeys(), json)));
		// An empty signature.
		purchasesUpdated(BillingClient.BillingResponseCode.OK, new Purchase(json, ""));
		String other = json.replace("coins_100", "coins_500");
		// The signature is genuine for json, but the data now names coins_500, so the signed bytes
		// no longer match.
		purchasesUpdated(BillingClient.BillingResponseCode.OK, new Purchase(other, sign(keys, json)));
		idle();
		assertNothingGranted(engineSince(mark));
		// Each refused purchase should log one OnPurchaseRejected event with reason
		// invalid_signature under the FirebaseAnalytics tag. That gives 4 for the four submissions
		// above.
		int rejected = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
			if (item.msg.contains("OnPurchaseRejected") && item.msg.contains("invalid_signature"))
				rejected++;
		}
		assertEquals(4, rejected);
	}

	@Test
	public void aFailedConsumeLeavesTheGrantUnconfirmed() throws Exception {
		KeyPair keys = testKeys();
		game.mIabPublicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		String json = String.format(PURCHASE, 0);
		int mark = EngineLog.lines().size();
		// Paid and correctly signed, so the grant itself goes ahead.
		purchasesUpdated(BillingClient.BillingResponseCode.OK, new Purchase(json, sign(keys, json)));
		// billing never connects here, so the consume fails
		for (int i = 0; i < 200 && !consumeAnswered(); i++) {
			// Up to 200 rounds; each sleeps 25 ms of real time, then advances the main looper by a
			// second.
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the client's retries
		}
		// Guards against the loop ending on its round limit instead of on the consume's answer.
		assertTrue(consumeAnswered());
		List<String> lines = engineSince(mark);
		// The grant must come first and carries the hash of the token, not the token.
		assertEquals("ENGINE nativeGrantPurchase coins_100 " + TOKEN_HASH, lines.get(0));
		for (String line : lines)
			assertFalse(line, line.contains("nativeConfirmPurchaseConsumed") || line.contains("OnBuyItem"));
	}

	private static boolean consumeAnswered() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
			if (item.msg.contains("onConsumeResponse:"))
				return true;
		}
		return false;
	}

	@Test
	public void oneTimePurchaseProcessorGrantsBeforeConsumingAndConfirmsOnlyAConsume() {
		List<String> calls = new ArrayList<>();
		// One-element arrays let the anonymous bridge and the consumer lambda read flags that the
		// test flips between runs.
		boolean[] grantAccepted = {true};
		boolean[] consumed = {true};
		OneTimePurchaseProcessor.NativeBridge bridge = new OneTimePurchaseProcessor.NativeBridge() {
			@Override
			public boolean grant(String productId, String tokenHash) {
				calls.add("grant " + productId + " " + tokenHash);
				return grantAccepted[0];
			}

			@Override
			public boolean confirmConsumed(String tokenHash) {
				calls.add("confirm " + tokenHash);
				return true;
			}
		};
		// Completes synchronously, so every call is recorded by the time process returns.
		OneTimePurchaseProcessor.Consumer consumer = (token, completion) -> {
			calls.add("consume " + token);
			completion.onComplete(consumed[0]);
		};

		// An empty token or an empty product is refused before the bridge or the consumer is
		// touched.
		assertFalse(OneTimePurchaseProcessor.process("coins_100", "", bridge, consumer));
		assertFalse(OneTimePurchaseProcessor.process("", "abc", bridge, consumer));
		assertEquals(Collections.emptyList(), calls);

		assertTrue(OneTimePurchaseProcessor.process("coins_100", "abc", bridge, consumer));
		// Grant first, then consume; the confirm comes only after the consume reports success.
		assertEquals(List.of("grant coins_100 " + TOKEN_HASH, "consume abc", "confirm " + TOKEN_HASH), calls);

		calls.clear();
		consumed[0] = false;
		// A failed consume still returns true: the grant stands and only the confirm is skipped.
		assertTrue(OneTimePurchaseProcessor.process("coins_100", "abc", bridge, consumer));
		assertEquals(List.of("grant coins_100 " + TOKEN_HASH, "consume abc"), calls);

		calls.clear();
		grantAccepted[0] = false;
		// A refused grant returns false and the purchase is never consumed.
		assertFalse(OneTimePurchaseProcessor.process("coins_100", "abc", bridge, consumer));
		assertEquals(List.of("grant coins_100 " + TOKEN_HASH), calls);
	}

	// ---- lifecycle ----

	@Test
	public void lifecyclePolicyKeepsPausesAndResumesPaired() {
		// The policy starts as not running. A resume is dispatched only while the game is paused,
		// and a pause only while it runs, so a repeat of either is dropped.
		EngineLifecyclePausePolicy policy = new EngineLifecyclePausePolicy();
		assertFalse(policy.shouldDispatchPause(false)); // nothing runs yet
		assertTrue(policy.shouldDispatchResume());
		assertFalse(policy.shouldDispatchResume());
		assertTrue(policy.shouldDispatchPause(false));
		assertFalse(policy.shouldDispatchPause(false));
		assertTrue(policy.shouldDispatchResume());

		// a suppressed pause leaves the game running, so the next resume is not dispatched
		assertFalse(policy.shouldDispatchPause(true));
		assertFalse(policy.shouldDispatchResume());
		assertTrue(policy.shouldDispatchPause(false));
	}

	// ---- full-screen ads ----

	private static class FullAd implements FullAdObj {
		/**
		 * Fixed at construction; ShowFullAd may pick this ad only when ready is true and the
		 * weight is above zero.
		 */
		final boolean ready;
		final int weight;
		/**
		 * Counts Show calls, the only visible effect of being picked.
		 */
		int shows = 0;

		FullAd(boolean ready, int weight) {
			this.ready = ready;
			this.weight = weight;
		}

		@Override public void Show(boolean bShow) { shows++; }
		@Override public boolean IsShow() { return false; }
		@Override public boolean IsReady() { return ready; }
		@Override public int GetIndex() { return 0; }
		@Override public int GetWeight() { return weight; }
		@Override public void OnPause() {}
		@Override public void OnResume() {}
		@Override public void OnStart() {}
		@Override public void OnStop() {}
		@Override public void OnDestroy() {}
		@Override public void OnBackPress() {}
		@Override public void OnHome() {}
		@Override public void OnActivityResult(int requestCode, int resultCode, Intent data) {}
		@Override public void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
	}

	@Test
	public void fullAdIsChosenAmongTheReadyOnesByWeight() {
		// Four ads: one not ready despite the largest weight, one ready with weight 0, and two
		// ready with weights 25 and 75. Only the last two may ever be shown.
		AdMgr admgr = new AdMgr();
		FullAd light = new FullAd(true, 25);
		FullAd heavy = new FullAd(true, 75);
		FullAd notReady = new FullAd(false, 1000);
		FullAd weightless = new FullAd(true, 0);
		admgr.fullAds.addAll(List.of(notReady, light, weightless, heavy));
		assertTrue(admgr.IsFullAdReady());
		for (int i = 0; i < 4000; i++)
			admgr.ShowFullAd();
		assertEquals(0, notReady.shows);
		assertEquals(0, weightless.shows);
		assertEquals(4000, light.shows + heavy.shows);
		// The expected share for light is 25 / (25 + 75) × 4000 = 1000 shows. The check accepts
		// 800 to 1200 to allow for chance.
		assertTrue("" + light.shows, light.shows > 800 && light.shows < 1200);

		// With no ad both ready and weighted, ShowFullAd shows nothing.
		AdMgr none = new AdMgr();
		none.fullAds.addAll(List.of(notReady, weightless));
		none.ShowFullAd();
		assertEquals(0, notReady.shows + weightless.shows);
	}

	// ---- cloud save ----

	private static Snapshot snapshot(String data, long modified) {
		// Contents equal the data string, so the text read back names the winning snapshot;
		// modified is the time that conflicts compare.
		return new Snapshot(new SnapshotMetadata("slot", data, modified), data.getBytes(StandardCharsets.UTF_8));
	}

	// Off the main thread, where the open's completion listener calls it.
	private static String resolve(GoogleCloud cloud, Snapshot opened, Snapshot conflict) throws Exception {
		return Executors.newSingleThreadExecutor().submit(() -> {
			// The open result carries opened as the data and conflict as the competing version
			// under conflict id "c0". The last argument is passed as 0.
			Snapshot resolved = (Snapshot) call(cloud, GoogleCloud.class, "processSnapshotOpenResult",
					new SnapshotsClient.DataOrConflict<>(opened, new SnapshotsClient.SnapshotConflict("c0", conflict)), 0);
			// A null result means the conflict was given up.
			return resolved == null ? null : new String(resolved.getSnapshotContents().readFully(), StandardCharsets.UTF_8);
		}).get();
	}

	@Test
	public void snapshotConflictsResolveToTheNewestVersion() throws Exception {
		GoogleCloud cloud = ((GooglePayActive) game).mCloud;
		cloud.mCurSnapshotName = "slot";
		// The later modified time wins: remote at 200 beats local at 100.
		assertEquals("remote", resolve(cloud, snapshot("local", 100), snapshot("remote", 200)));
		// The winner is also stored, Base64-encoded, in the play_games_snapshots preferences under
		// the slot name set through mCurSnapshotName.
		assertEquals("remote", new String(Base64.decode(game.getSharedPreferences("play_games_snapshots",
				Context.MODE_PRIVATE).getString("slot/data", ""), 0), StandardCharsets.UTF_8));
		assertEquals("local", resolve(cloud, snapshot("local", 300), snapshot("remote", 200)));
		// On equal times the opened, local snapshot is kept.
		assertEquals("local", resolve(cloud, snapshot("local", 200), snapshot("remote", 200)));

		// a conflict that keeps coming back is given up after three resolutions, each of which
		// names the conflict's id and is answered later, as the service answers
		List<String> conflictIds = new ArrayList<>();
		// The client is swapped in by reflection so that each resolveConflict call can be
		// recorded.
		Field client = GoogleCloud.class.getDeclaredField("mSnapshotsClient");
		client.setAccessible(true);
		client.set(cloud, new SnapshotsClient() {
			@Override
			public Task<Intent> getSelectSnapshotIntent(String title, boolean add, boolean delete, int max) { return null; }
			@Override
			public Task<DataOrConflict<Snapshot>> open(String fileName, boolean create) { return null; }
			@Override
			public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) { return null; }
			@Override
			public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
				conflictIds.add(conflictId);
				// After the first call the list holds one id, so the answer names "c1", then "c2".
				String next = "c" + conflictIds.size();
				// Answers 50 ms later on another thread and always carries a new conflict, so
				// resolution can never finish.
				return Tasks.call(Executors.newSingleThreadExecutor(), () -> {
					Thread.sleep(50);
					return new DataOrConflict<>(snapshot("local", 1), new SnapshotConflict(next, snapshot("remote", 2)));
				});
			}
		});
		assertNull(resolve(cloud, snapshot("local", 1), snapshot("remote", 2)));
		assertEquals(List.of("c0", "c1", "c2"), conflictIds);
		// The toast is posted to the main looper and shows only after idle.
		idle();
		assertEquals("Could not resolve snapshot conflicts", ShadowToast.getTextOfLatestToast());
	}
}
