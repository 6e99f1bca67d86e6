/*
 * Starts the game in onCreate, after the base activity's setup. It starts the Wedo1 SDK and
 * registers the house-ad listener. It fills the billing SKU lists from resources, sends game
 * events to Firebase Analytics, starts Play billing and schedules reminders. The overrides pass
 * scheduled notifications to TimeAlarm and pass permission and agreement results to native code by
 * name.
 */
package com.garvivik.KingOfShooter;

import android.os.Bundle;

import com.engine.GooglePayActive;
import com.engine.TimeAlarm;
import com.garvivik.Wedo1Page;
import com.garvivik.Wedo1PageListener;
import com.garvivik.Wedo1SDK;

import java.util.Arrays;

/**
 * The game's main activity: loads the engine and sets the Wedo1 SDK, its house ad, billing, Play
 * Games, Firebase and the reminders going.
 */
public class KingOfShooter extends GooglePayActive {

	static {
		// Loads the native game library when the class loads, before onCreate makes any native
		// call.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The house ad is loaded once the SDK has its config.
		Wedo1SDK.Share().Init(this, success -> {
			if (success)
				Wedo1Page.Share().Load();
		}, getString(R.string.wedo1_app_id), false);
		Wedo1Page.Share().Init(this, new Wedo1PageListener() {
			@Override public void OnLoaded(boolean success) {}
			@Override public void OnShowed(boolean success) {}
			@Override public void OnDismissed() {}
			@Override public void OnClicked() {}
		});
		Wedo1Page.Share().EnableNativePic(true, true);

		// Both SKU lists are filled before InitGooglePlay runs below.
		sku_list.addAll(Arrays.asList(getResources().getStringArray(R.array.sku_list)));
		subscribe_sku_list.addAll(Arrays.asList(getResources().getStringArray(R.array.subscribe_sku_list)));
		mGameEvent = (category, action, label, value) -> {
			Bundle params = new Bundle();
			params.putString("action", action);
			params.putString("label", label);
			params.putString("value", value);
			// The category is the Firebase event name; action, label and value become its string
			// parameters.
			mFirebaseAnalytics.logEvent(category, params);
		};
		InitGooglePlay(getString(R.string.iab_public_key), true, 3, true);

		TimeAlarm.SetTimeAlarm(this);
	}

	@Override
	public void SetNotification(int delaySec, String title, String content, int id) {
		TimeAlarm.SetAlarm(this, id, delaySec);
	}

	@Override
	protected void OnPermissionRequestFinished() {
		CallJni("OnPermissionRequestFinished", "", null);
	}

	@Override
	protected void OnAgreementAccepted(boolean agree) {
		// Native code receives "1" for agree and "0" for decline.
		CallJni("OnAgreementAccepted", agree ? "1" : "0", null);
	}
}
