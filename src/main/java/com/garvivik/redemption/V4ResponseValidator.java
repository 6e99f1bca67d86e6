/*
 * Turns a response body into a Validation that holds the error the body reports, plus the mode on
 * success. validate checks the body's size, parses one JSON value, requires v and ok of the right
 * types, and then reads mode or error depending on ok. A JSONException, a wrong type and an
 * unknown error string all give INVALID_RESPONSE. Every failure carries an empty mode.
 */
package com.garvivik.redemption;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;

/**
 * Reads the v4 body: {"v":4,"ok":true,"mode":"reward",...} on success, or {"v":4,"ok":false,
 * "error":"INVALID_OR_EXHAUSTED"} / "ALREADY_REDEEMED" on refusal. Anything else is
 * INVALID_RESPONSE.
 */
final class V4ResponseValidator {
    private final int maximumResponseBytes;

    V4ResponseValidator(int maximumResponseBytes) {
        this.maximumResponseBytes = maximumResponseBytes;
    }

    Validation validate(String body) {
        // The size is counted in UTF-8 bytes, not characters, so 600 two-byte characters count as
        // 1200 against the limit.
        if (body == null
                || body.getBytes(StandardCharsets.UTF_8).length > maximumResponseBytes) {
            return Validation.failure(RedemptionError.INVALID_RESPONSE);
        }
        try {
            // nextValue parses a single value and stops, so characters after that value are not
            // examined.
            Object parsed = new JSONTokener(body).nextValue();
            // A top-level array, string, number or null is refused even if it parses.
            if (!(parsed instanceof JSONObject)) {
                return Validation.failure(RedemptionError.INVALID_RESPONSE);
            }
            JSONObject json = (JSONObject) parsed;
            // Strict types: "4" or 4.0 for v, or "true" for ok, are not accepted.
            Object version = json.opt("v");
            Object ok = json.opt("ok");
            // opt returns null for a missing key, which fails instanceof, so a body without v or
            // ok is INVALID_RESPONSE.
            if (!(version instanceof Integer) || (Integer) version != 4
                    || !(ok instanceof Boolean)) {
                return Validation.failure(RedemptionError.INVALID_RESPONSE);
            }
            if ((Boolean) ok) {
                Object mode = json.opt("mode");
                // The mode must be a non-empty string, so {"v":4,"ok":true,"mode":""} is
                // INVALID_RESPONSE.
                return mode instanceof String && !((String) mode).isEmpty()
                    ? new Validation(RedemptionError.NONE, (String) mode)
                    : Validation.failure(RedemptionError.INVALID_RESPONSE);
            }
            Object error = json.opt("error");
            // Calling equals on the constant also covers a missing or non-string error field,
            // which falls through to INVALID_RESPONSE.
            if ("INVALID_OR_EXHAUSTED".equals(error)) {
                return Validation.failure(RedemptionError.INVALID_OR_EXHAUSTED);
            }
            if ("ALREADY_REDEEMED".equals(error)) {
                return Validation.failure(RedemptionError.ALREADY_REDEEMED);
            }
            return Validation.failure(RedemptionError.INVALID_RESPONSE);
        } catch (JSONException ex) {
            return Validation.failure(RedemptionError.INVALID_RESPONSE);
        }
    }

    /**
     * Valid means error NONE with a non-empty mode; a failure has an empty mode.
     */
    static final class Validation {
        private final RedemptionError error;
        private final String mode;

        private Validation(RedemptionError error, String mode) {
            this.error = error;
            this.mode = mode;
        }

        /**
         * Failures always carry an empty mode, so getMode never returns null.
         */
        private static Validation failure(RedemptionError error) {
            return new Validation(error, "");
        }

        /**
         * Validity depends only on the error, since the only path that sets NONE also sets a
         * non-empty mode.
         */
        boolean isValid() { return error == RedemptionError.NONE; }
        RedemptionError getError() { return error; }
        String getMode() { return mode; }
    }
}
