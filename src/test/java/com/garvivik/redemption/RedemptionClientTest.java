/*
 * Checks RedemptionClient over a UrlConnectionTransport with an applier that grants every code, so
 * each outcome comes from the client's own checks or the server's answer. The last two constructor
 * arguments run tasks inline. The game-thread dispatcher is either a list the test drains by hand,
 * which shows the order of the steps, or an inline runner.
 */
package com.garvivik.redemption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedemptionClientTest {
    /**
     * Grants in both phases, so any refusal seen in these tests comes from the client or the
     * server.
     */
    private static final RedemptionApplier GRANTING = new RedemptionApplier() {
        @Override public RedemptionError preflight(String code) { return RedemptionError.NONE; }
        @Override public RedemptionError apply(String code, String body) { return RedemptionError.NONE; }
    };

    private final List<RedemptionResult> results = new ArrayList<>();

    private RedemptionClient client(RedemptionConfig config, GameThreadDispatcher game) {
        return new RedemptionClient(config, "com.garvivik.KingOfShooter", () -> "client-test",
                new UrlConnectionTransport(), GRANTING, game, Runnable::run, Runnable::run);
    }

    private RedemptionError last() {
        return results.get(results.size() - 1).getError();
    }

    @Test
    public void invalidInputAndBusyAreAnsweredWithoutTakingTheSlot() {
        List<Runnable> game = new ArrayList<>();
        RedemptionClient client = client(RedemptionConfig.production(), game::add);
        // A space inside the code and a blank code are answered at once with INVALID_INPUT, and
        // nothing is queued for the game thread.
        client.redeem("gift 2026", results::add);
        assertEquals(RedemptionError.INVALID_INPUT, last());
        client.redeem(" ", results::add);
        assertEquals(RedemptionError.INVALID_INPUT, last());

        // The padded code is accepted; a second redeem while the first is pending gets BUSY at
        // once, so the queue holds only the first code's task.
        client.redeem(" gift-2026 ", results::add);
        client.redeem("welcome-10", results::add);
        assertEquals(RedemptionError.BUSY, last());
        assertEquals(1, game.size());
        // Preflight, then apply after the server's answer, both on the game thread.
        game.remove(0).run();
        game.remove(0).run();
        assertTrue(results.get(results.size() - 1).isSuccess());
        assertEquals("reward", results.get(results.size() - 1).getMode());

        // The slot is free again; the server refuses the same code for the same who.
        client.redeem("GIFT-2026", results::add);
        game.remove(0).run();
        assertEquals(RedemptionError.ALREADY_REDEEMED, last());
    }

    @Test
    public void oversizedAndNon200AnswersAreRejected() {
        // A 16-byte response limit makes the server's body INVALID_RESPONSE, while an endpoint
        // that does not exist answers with a non-200 status and gives SERVER_ERROR.
        client(RedemptionConfig.builder("https://code.studio.example/android/serialnum.php")
                .maximumResponseBytes(16).build(), Runnable::run).redeem("nope-1", results::add);
        assertEquals(RedemptionError.INVALID_RESPONSE, last());
        client(RedemptionConfig.builder("https://cdn.adconfig.example/android/missing.php").build(),
                Runnable::run).redeem("nope-1", results::add);
        assertEquals(RedemptionError.SERVER_ERROR, last());
    }
}
