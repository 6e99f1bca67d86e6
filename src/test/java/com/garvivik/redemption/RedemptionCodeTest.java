/*
 * Runs the code dialog opened by ShowSerialNumUI from end to end. Bad input shows a field error; a
 * refused code shows a toast and keeps the dialog open; an accepted code closes the dialog. The
 * engine's nativeApply then receives the upper-cased code and the server's JSON body.
 */
package com.garvivik.redemption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.garvivik.KingOfShooter.EngineLog;
import com.garvivik.KingOfShooter.KingOfShooter;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RedemptionCodeTest {
    @Test
    public void codeDialogAsksTheServerAndTheEngineAppliesTheReward() throws Exception {
        KingOfShooter activity = Robolectric.buildActivity(KingOfShooter.class).setup().get();
        activity.ShowSerialNumUI();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's custom view is the EditText itself.
        EditText input = (EditText) shadowOf(dialog).getView();
        Button redeem = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        for (String bad : new String[] {"", "gift 2026"}) {
            // The error is cleared before each attempt, so the check sees only the error raised by
            // this click; empty input and input with a space are both refused locally.
            input.setError(null);
            input.setText(bad);
            redeem.performClick();
            assertNotNull(bad, input.getError());
        }

        input.setText("nope-0000");
        redeem.performClick();
        // The server call finishes off the main thread, so the toast is awaited by polling.
        waitFor(() -> "Invalid, expired, or exhausted code.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        input.setText("gift-2026");
        redeem.performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("Redemption successful.", ShadowToast.getTextOfLatestToast());
        // The engine gets the code in upper case followed by the raw response body; no line holds
        // the refused code, so a refusal never reaches nativeApply.
        assertTrue(EngineLog.lines().contains("ENGINE nativeApply GIFT-2026 "
                + "{\"v\":4,\"ok\":true,\"mode\":\"reward\",\"reward\":\"gold:100\"}"));
        assertFalse(EngineLog.lines().stream().anyMatch(line -> line.contains("NOPE-0000 ")));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds; it sleeps before idling so background
        // results have time to post to the main thread.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
