/*
 * Rate-limits launches: tryAcquire succeeds on the first call and afterwards only once
 * minimumIntervalMs have passed since the last success; with an interval of 1000 and a success at
 * 0, the next succeeds at 1000.
 */
package com.engine.campaign;

final class CampaignLaunchGate {
    private final long minimumIntervalMs;
    private long lastLaunchMs = Long.MIN_VALUE;

    CampaignLaunchGate(long minimumIntervalMs) {
        this.minimumIntervalMs = minimumIntervalMs;
    }

    synchronized boolean tryAcquire(long nowMs) {
        if (lastLaunchMs == Long.MIN_VALUE
                || nowMs - lastLaunchMs >= minimumIntervalMs) {
            lastLaunchMs = nowMs;
            return true;
        }
        return false;
    }
}
