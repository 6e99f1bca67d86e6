/*
 * Checks V4ResponseValidator with a limit of 64. The 52-character success body fits; the padded
 * body is 81 characters with its 40 x's, so it goes over.
 */
package com.garvivik.redemption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class V4ResponseValidatorTest {
    private final V4ResponseValidator validator = new V4ResponseValidator(64);

    @Test
    public void acceptsSuccessWithModeAndTheTwoRefusals() {
        // Success needs v as the number 4, ok as boolean true and a non-empty mode; a refusal maps
        // only when error is one of the two known names.
        V4ResponseValidator.Validation ok =
                validator.validate("{\"v\":4,\"ok\":true,\"mode\":\"reward\",\"reward\":\"gold:100\"}");
        assertTrue(ok.isValid());
        assertEquals("reward", ok.getMode());
        assertEquals(RedemptionError.INVALID_OR_EXHAUSTED,
                validator.validate("{\"v\":4,\"ok\":false,\"error\":\"INVALID_OR_EXHAUSTED\"}").getError());
        assertEquals(RedemptionError.ALREADY_REDEEMED,
                validator.validate("{\"v\":4,\"ok\":false,\"error\":\"ALREADY_REDEEMED\"}").getError());
    }

    @Test
    public void everythingElseIsInvalidResponse() {
        // Each body breaks a single rule: null, empty, not JSON, not an object, wrong version, v
        // or ok given as strings, missing or empty mode, unknown error name, or too long. Every
        // failure also reports an empty mode.
        String[] bodies = {
            null, "", "<html>", "[]", "\"ok\"",
            "{\"v\":3,\"ok\":true,\"mode\":\"reward\"}",
            "{\"v\":\"4\",\"ok\":true,\"mode\":\"reward\"}",
            "{\"v\":4,\"ok\":\"true\",\"mode\":\"reward\"}",
            "{\"v\":4,\"ok\":true}",
            "{\"v\":4,\"ok\":true,\"mode\":\"\"}",
            "{\"v\":4,\"ok\":false,\"error\":\"NOPE\"}",
            "{\"v\":4,\"ok\":true,\"mode\":\"reward\",\"pad\":\"" + "x".repeat(40) + "\"}"
        };
        for (String body : bodies) {
            V4ResponseValidator.Validation validation = validator.validate(body);
            assertEquals(body, RedemptionError.INVALID_RESPONSE, validation.getError());
            assertEquals("", validation.getMode());
        }
    }
}
