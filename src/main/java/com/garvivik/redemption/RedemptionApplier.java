/*
 * Game-side preflight check and apply step, each returning a RedemptionError.
 */
package com.garvivik.redemption;

public interface RedemptionApplier {
    RedemptionError preflight(String code);
    RedemptionError apply(String code, String responseBody);
}
