package com.garvivik.KingOfShooter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvivik.Wedo1Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as its host would; run only by -Dtest=Launch. The engine stand-in's ENGINE lines
 * show what reached the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() throws InterruptedException {
		ActivityController<KingOfShooter> host = Robolectric.buildActivity(KingOfShooter.class).setup();
		KingOfShooter game = host.get();

		// start-up work: the network time and the SDK's config with the house ad it loads
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end
				&& (game.GetCurrentNetworkTime().isEmpty() || !Wedo1Page.Share().IsReady())) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		System.out.println("Launch: network time " + game.GetCurrentNetworkTime()
				+ ", house ad ready " + Wedo1Page.Share().IsReady());

		host.pause().stop().destroy();
	}
}
