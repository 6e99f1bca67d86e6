package com.garvivik.KingOfShooter;

import com.garvivik.Wedo1Icon;
import com.garvivik.Wedo1Page;
import com.garvivik.Wedo1SDK;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the main activity afresh, as Android does. The Wedo1 SDK objects are process-wide
 * singletons, so they are dropped first.
 */
public final class Game {

	private Game() {}

	public static ActivityController<KingOfShooter> launch() {
		Wedo1SDK.instance = null;
		Wedo1Page.instance = null;
		Wedo1Icon.instance = null;
		return Robolectric.buildActivity(KingOfShooter.class).setup();
	}
}
