/*
 * Computes exponential backoff: the initial delay doubled once per attempt, capped at the maximum.
 * The constructor rejects an initial delay below 1 or a maximum below the initial delay.
 */
package com.engine.campaign;

public final class CampaignAnalyticsRetryPolicy {
    private final long initialDelayMillis;
    private final long maximumDelayMillis;

    public CampaignAnalyticsRetryPolicy(long initialDelayMillis, long maximumDelayMillis) {
        if (initialDelayMillis < 1L || maximumDelayMillis < initialDelayMillis) {
            throw new IllegalArgumentException("Invalid analytics retry delays");
        }
        this.initialDelayMillis = initialDelayMillis;
        this.maximumDelayMillis = maximumDelayMillis;
    }

    // Exponential backoff, capped at the maximum delay.
    public long delayMillis(int attempt) {
        // The attempt is clamped to 0 through 30, so negative counts act like 0.
        int safeAttempt = Math.max(0, Math.min(attempt, 30));
        long delay = initialDelayMillis;
        for (int index = 0; index < safeAttempt; index++) {
            // Stopping at half the maximum before doubling keeps the delay from passing the cap or
            // overflowing.
            if (delay >= maximumDelayMillis / 2L) {
                return maximumDelayMillis;
            }
            delay *= 2L;
        }
        return Math.min(delay, maximumDelayMillis);
    }
}
