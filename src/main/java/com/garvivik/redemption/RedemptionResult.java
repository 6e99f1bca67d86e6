/*
 * Immutable outcome that is either a success with a non-empty mode or a failure with a non-NONE
 * error; the factories reject any other combination.
 */
package com.garvivik.redemption;

import java.util.Objects;

public final class RedemptionResult {
    private final RedemptionError error;
    private final String mode;

    private RedemptionResult(RedemptionError error, String mode) {
        this.error = error;
        this.mode = mode;
    }

    /**
     * Success always carries error NONE; a null or empty mode throws IllegalArgumentException.
     */
    public static RedemptionResult success(String mode) {
        if (mode == null || mode.isEmpty()) {
            throw new IllegalArgumentException("A successful result requires a mode");
        }
        return new RedemptionResult(RedemptionError.NONE, mode);
    }

    /**
     * Failures keep an empty mode, so getMode never returns null; passing NONE throws.
     */
    public static RedemptionResult failure(RedemptionError error) {
        Objects.requireNonNull(error, "error");
        if (error == RedemptionError.NONE) {
            throw new IllegalArgumentException("A failed result requires an error");
        }
        return new RedemptionResult(error, "");
    }

    public boolean isSuccess() { return error == RedemptionError.NONE; }
    public RedemptionError getError() { return error; }
    public String getMode() { return mode; }
}
