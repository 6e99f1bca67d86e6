/*
 * Static native entry points for preflight and apply, each returning an integer status code.
 */
package com.garvivik.redemption;

public final class NativeBridge {
    private NativeBridge() {}

    public static native int nativePreflight(String code);

    public static native int nativeApply(String code, String responseBody);
}
