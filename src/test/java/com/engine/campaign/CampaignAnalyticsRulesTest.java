/*
 * Checks the analytics queue's limit, batching and acknowledgement rules and the retry policy's
 * capped doubling, with plain values.
 */
package com.engine.campaign;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampaignAnalyticsRulesTest {
    @Test
    public void queueDropsOldestAndAcknowledgesOnlyTheHeadBatch() {
        // Limit 3, batches of 2: " " is dropped, "d" pushes out "a", and adding "e" evicts "b".
        // The stale batch b, c then acknowledges nothing.
        CampaignAnalyticsQueue queue = new CampaignAnalyticsQueue(3, 2);
        for (String event : new String[] {"a", " ", "b", "c", "d"}) queue.add(event);
        assertEquals(3, queue.size());
        assertEquals(Arrays.asList("b", "c"), queue.peekBatch());
        queue.add("e");
        assertEquals(0, queue.acknowledge(Arrays.asList("b", "c")));
        assertEquals(2, queue.acknowledge(queue.peekBatch()));
        assertEquals(Arrays.asList("e"), queue.peekBatch());
    }

    @Test
    public void retryDelaysDoubleUpToTheCap() {
        // 1 s doubles per attempt: 2^5 s = 32 s, while 2^6 s = 64 s exceeds the 60 s cap.
        CampaignAnalyticsRetryPolicy retry = new CampaignAnalyticsRetryPolicy(1_000L, 60_000L);
        assertEquals(1_000L, retry.delayMillis(-1));
        assertEquals(1_000L, retry.delayMillis(0));
        assertEquals(2_000L, retry.delayMillis(1));
        assertEquals(32_000L, retry.delayMillis(5));
        assertEquals(60_000L, retry.delayMillis(6));
        assertEquals(60_000L, retry.delayMillis(Integer.MAX_VALUE));
    }
}
