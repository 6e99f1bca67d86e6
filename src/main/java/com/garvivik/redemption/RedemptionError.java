/*
 * Outcome codes for redemption; NONE means success and every other value is a failure reason.
 */
package com.garvivik.redemption;

public enum RedemptionError {
    NONE,
    INVALID_INPUT,
    BUSY,
    ALREADY_REDEEMED,
    NOT_READY,
    INVALID_OR_EXHAUSTED,
    NETWORK_ERROR,
    SERVER_ERROR,
    INVALID_RESPONSE,
    UNSUPPORTED_REWARD,
    AMOUNT_OVERFLOW,
    HISTORY_FULL,
    SAVE_FAILED,
    INTERNAL_ERROR
}
