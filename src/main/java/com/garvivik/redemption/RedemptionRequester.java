/*
 * Starts one redemption and reports its result through the callback.
 */
package com.garvivik.redemption;

public interface RedemptionRequester {
    void redeem(String rawCode, RedemptionCallback callback);
}
