/*
 * Receives the one final result of a redeem call.
 */
package com.garvivik.redemption;

public interface RedemptionCallback {
    void onComplete(RedemptionResult result);
}
