/*
 * Drives the campaign float inside a real activity. It finds views by text or content description,
 * clicks and drags them, and checks the intents started, the dialog opened and the float's layout.
 * The main looper is idled or advanced so that posted layout and fade animations finish between
 * steps. The second test checks that a controller destroyed mid-fade can show a new float whose
 * panel opens.
 */
package com.engine.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garvivik.KingOfShooter.KingOfShooter;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CampaignFloatTest {
    private KingOfShooter activity;

    @Test
    public void floatShowsExpandsRunsEachActionDragsAndHides() {
        activity = Robolectric.buildActivity(KingOfShooter.class).setup().get();
        // Records the activities that the float's actions start.
        ShadowActivity started = shadowOf(activity);
        activity.ShowCampaignFloat("https://t.me/kingofshooter", "right_top");
        idle();
        View toggle = find("Campaign rewards");
        // The toggle's parent is the float's root, whose layout params and visibility are checked
        // later.
        View root = (View) toggle.getParent();

        // The panel of a float that was never dragged opens, and the layout settles.
        toggle.performClick();
        idle();
        // Drains earlier starts, so the next one read belongs to the link.
        while (started.getNextStartedActivity() != null) { }
        find("Join Telegram").performClick();
        // The join action opens the url given to ShowCampaignFloat as the intent's data.
        assertEquals("https://t.me/kingofshooter", started.getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the panel fades out

        // A drag past the touch slop moves the float to an absolute position instead of clicking.
        touch(toggle, MotionEvent.ACTION_DOWN, 10, 10);
        // Down at (10, 10), then moved to (60, 90): 50 across and 80 down, well past the slop.
        touch(toggle, MotionEvent.ACTION_MOVE, 60, 90);
        touch(toggle, MotionEvent.ACTION_UP, 60, 90);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
        // Once dragged, the float is placed from the top-left instead of its right_top anchor.
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
        // The drag did not open the panel.
        assertTrue(findAll("Join Telegram").isEmpty());

        toggle.performClick();
        find("Redeem code").performClick();
        idle();
        AlertDialog redeem = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(redeem.isShowing());
        assertEquals("Redeem code", shadowOf(redeem).getTitle().toString());
        redeem.dismiss();

        // The earlier root and toggle still work after this call, so the float's views are reused;
        // the new menu holds one link item.
        activity.ShowCampaignFloatV2("{\"version\":1,\"items\":[{\"id\":\"tiktok\","
                + "\"action\":\"open_url\",\"icon\":\"tiktok\",\"title\":{\"default\":\"TikTok\"},"
                + "\"url\":\"https://www.tiktok.com/@kingofshooter\"}]}", "", "left_bottom");
        idle();
        toggle.performClick();
        find("TikTok").performClick();
        assertEquals("https://www.tiktok.com/@kingofshooter",
                started.getNextStartedActivity().getDataString());

        activity.HideCampaignFloat();
        idle();
        // Hiding leaves the root GONE rather than removing it.
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void destroyMidCollapseThenShowAgain() {
        activity = Robolectric.buildActivity(KingOfShooter.class).setup().get();
        // Built directly, with actions that do nothing, so that destroy can be called on it.
        CampaignFloatController controller = new CampaignFloatController(activity,
                new CampaignFloatController.Actions() {
                    @Override
                    public boolean onJoinTelegram(String url) { return true; }
                    @Override
                    public void onRedeemCode() { }
                });
        controller.show("https://t.me/kingofshooter", "left_center");
        idle();
        View toggle = find("Campaign rewards");
        toggle.performClick();
        toggle.performClick(); // the panel starts to fade out
        // Destroyed while the fade-out is still pending; the following second lets that animation
        // end after destroy.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Shown again at another anchor. find requires exactly one toggle, so the destroyed
        // float's views must be gone.
        controller.show("https://t.me/kingofshooter", "left_top");
        idle();
        find("Campaign rewards").performClick();
        idle();
        // The old fade's end must not hide the new panel.
        assertEquals(View.VISIBLE, find("Join Telegram").getVisibility());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the coordinates are relative to the view that
        // receives the event.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private View find(String text) {
        ArrayList<View> views = findAll(text);
        // Fails unless exactly one view matches, so a duplicated float shows up as a failure.
        assertEquals(text, 1, views.size());
        return views.get(0);
    }

    private ArrayList<View> findAll(String text) {
        ArrayList<View> views = new ArrayList<>();
        // Matches on both displayed text and content description.
        activity.getWindow().getDecorView().findViewsWithText(views, text,
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return views;
    }
}
