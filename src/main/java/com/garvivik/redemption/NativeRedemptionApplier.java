/*
 * Adapts the native preflight and apply calls to RedemptionApplier by turning their integer status
 * into a RedemptionError. Each call goes through a Bridge, which by default forwards to
 * NativeBridge. An UnsatisfiedLinkError from a native method with no linked implementation becomes
 * NOT_READY instead of propagating to the caller.
 */
package com.garvivik.redemption;

import java.util.Objects;

public final class NativeRedemptionApplier implements RedemptionApplier {

    /**
     * Package-private seam: the package-private constructor accepts any Bridge in place of the
     * native one.
     */
    interface Bridge {
        int preflight(String code);
        int apply(String code, String responseBody);
    }

    private static final Bridge NATIVE_BRIDGE = new Bridge() {
        @Override public int preflight(String code) { return NativeBridge.nativePreflight(code); }
        @Override public int apply(String code, String responseBody) {
            return NativeBridge.nativeApply(code, responseBody);
        }
    };

    private final Bridge bridge;

    public NativeRedemptionApplier() { this(NATIVE_BRIDGE); }

    NativeRedemptionApplier(Bridge bridge) {
        this.bridge = Objects.requireNonNull(bridge, "bridge");
    }

    @Override
    public RedemptionError preflight(String code) {
        try {
            return mapNativeResult(bridge.preflight(code));
        } catch (UnsatisfiedLinkError ex) {
            return RedemptionError.NOT_READY;
        }
    }

    @Override
    public RedemptionError apply(String code, String responseBody) {
        try {
            return mapNativeResult(bridge.apply(code, responseBody));
        } catch (UnsatisfiedLinkError ex) {
            return RedemptionError.NOT_READY;
        }
    }

    /**
     * Codes 0 to 8 map one-to-one to the listed errors; any other value, such as -1 or 9, becomes
     * INTERNAL_ERROR.
     */
    private static RedemptionError mapNativeResult(int result) {
        switch (result) {
            case 0: return RedemptionError.NONE;
            case 1: return RedemptionError.INVALID_INPUT;
            case 2: return RedemptionError.ALREADY_REDEEMED;
            case 3: return RedemptionError.NOT_READY;
            case 4: return RedemptionError.INVALID_RESPONSE;
            case 5: return RedemptionError.UNSUPPORTED_REWARD;
            case 6: return RedemptionError.AMOUNT_OVERFLOW;
            case 7: return RedemptionError.HISTORY_FULL;
            case 8: return RedemptionError.SAVE_FAILED;
            default: return RedemptionError.INTERNAL_ERROR;
        }
    }
}
