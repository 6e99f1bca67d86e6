/*
 * Runs the analytics pipeline end to end in a live activity. An event that cannot be sent is
 * persisted first; the test then points analytics at the default endpoint and tracks and flushes
 * 25 more. It reads all 26 back from a local log file whose lines hold posted batches, checking
 * each batch's size and campaign fields.
 */
package com.engine.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garvivik.KingOfShooter.KingOfShooter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampaignAnalyticsTest {
    /**
     * Relative path; each line mentioning a test event counts as one posted batch.
     */
    private static final Path LOG = Paths.get(".standin/analytics.log");

    @Test
    public void eventsArePersistedAndPostedInBatches() throws Exception {
        KingOfShooter activity = Robolectric.buildActivity(KingOfShooter.class).setup().get();
        // Nothing listens on port 1, so the first event stays queued and persisted.
        activity.ConfigureAnalytics("https://data.acme.example:1/v1/events/batch.php",
                "test-key", "spring", "google");
        activity.TrackAnalyticsEvent("test_offline", "", "{\"level\":3}");
        // The unsent event is kept in queue_json, so it outlives the failed send.
        assertTrue(activity.getSharedPreferences("wedo1_campaign_analytics_v1", Context.MODE_PRIVATE)
                .getString("queue_json", "").contains("test_offline"));

        // The queued event must survive this reconfiguration: it plus the 25 below gives the 26
        // expected.
        activity.ConfigureAnalytics(CampaignAnalyticsConfig.DEFAULT_ENDPOINT,
                "test-key", "spring", "google");
        for (int i = 0; i < 25; i++) {
            activity.TrackAnalyticsEvent("test_batch", "", "{\"n\":" + i + "}");
        }
        activity.FlushAnalytics();

        List<String> batches = new ArrayList<>();
        int events = 0;
        // Rereads the whole file every 100 ms for up to 20 s, recounting from zero each pass,
        // until all 26 events are seen.
        for (long end = System.currentTimeMillis() + 20_000;
                events < 26 && System.currentTimeMillis() < end; Thread.sleep(100)) {
            batches.clear();
            events = 0;
            for (String line : Files.readAllLines(LOG, StandardCharsets.UTF_8)) {
                if (!line.contains("\"test_")) continue;
                batches.add(line);
                // Splitting on the event-name prefix yields one piece more than there are matches.
                events += line.split("\"event_name\":\"test_").length - 1;
            }
        }
        assertEquals(26, events);
        for (String batch : batches) {
            // The same count on event ids caps each batch at 20 events, so 26 events need at least
            // two batches.
            assertTrue(batch, batch.split("\"event_id\"").length - 1 <= 20);
            assertTrue(batch, batch.contains("\"project_key\":\"test-key\""));
            assertTrue(batch, batch.contains("\"campaign_id\":\"spring\""));
            assertTrue(batch, batch.contains("\"channel\":\"google\""));
        }
    }
}
