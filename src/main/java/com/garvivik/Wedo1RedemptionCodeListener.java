/*
 * Receives a redemption code's key, status and description, and returns a boolean.
 */
package com.garvivik;

public interface Wedo1RedemptionCodeListener {
  boolean OnResult(String key, int status, String desc);
}
