/*
 * Checks the main activity at launch: the view tree it builds, the APK path it hands to the
 * engine, and a device id that survives a relaunch.
 */
package com.garvivik.KingOfShooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.engine.EngineGLView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KingOfShooterTest {

	@Test
	public void launchShowsGameViewAndHandsApkPathToEngine() {
		KingOfShooter game = Robolectric.buildActivity(KingOfShooter.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// The content root's first child is a RelativeLayout whose first child is the engine view;
		// the engine log must then hold OnSetResPaths with the app's sourceDir and "-" for no
		// data.
		ViewGroup content = game.findViewById(android.R.id.content);
		RelativeLayout layout = (RelativeLayout) content.getChildAt(0);
		assertTrue(layout.getChildAt(0) instanceof EngineGLView2);
		assertTrue(EngineLog.calls("OnSetResPaths").contains(
				"ENGINE JavaCallJni OnSetResPaths " + game.getApplicationInfo().sourceDir + " -"));
	}

	@Test
	public void deviceIdIsKeptAcrossLaunches() {
		ActivityController<KingOfShooter> first = Robolectric.buildActivity(KingOfShooter.class).setup();
		String id = first.get().GetUUID();
		// The first activity is fully torn down before the second is built, so a matching
		// non-empty id must have been kept outside that activity instance.
		first.pause().stop().destroy();

		String again = Robolectric.buildActivity(KingOfShooter.class).setup().get().GetUUID();
		assertFalse(id.isEmpty());
		assertEquals(id, again);
	}
}
