package com.engine;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * The grant is requested before consuming, so a token is consumed only after its grant was
 * accepted. Native code receives only the SHA-256 hex of the token, never the token itself.
 */
public final class OneTimePurchaseProcessor {

    public interface NativeBridge {
        /**
         * @return true if the token was accepted and the grant should proceed.
         */
        boolean grant(String productId, String tokenHash);

        /**
         * @return true if the token hash is confirmed consumed.
         */
        boolean confirmConsumed(String tokenHash);
    }

    public interface Completion {
        void onComplete(boolean success);
    }

    public interface Consumer {
        void consume(String purchaseToken, Completion completion);
    }

    private OneTimePurchaseProcessor() {
    }

    /**
     * Grants the product against the hashed token, then consumes the purchase and,
     * only if consumption succeeds, confirms the token hash as consumed.
     */
    public static boolean process(
            String productId,
            String purchaseToken,
            NativeBridge bridge,
            Consumer consumer
    ) {
        if (productId == null || productId.isEmpty() || purchaseToken == null || purchaseToken.isEmpty()) {
            return false;
        }

        final String tokenHash = sha256Hex(purchaseToken);
        if (tokenHash == null || !bridge.grant(productId, tokenHash)) {
            return false;
        }

        // Consumption may finish later. true is returned once the grant is accepted, whatever
        // consumption does, and a failed consume leaves the hash unconfirmed.
        consumer.consume(purchaseToken, success -> {
            if (success) {
                bridge.confirmConsumed(tokenHash);
            }
        });

        return true;
    }

    private static String sha256Hex(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking keeps negative bytes to two digits, e.g. -1 gives "ff". The 32 digest
                // bytes give 64 characters.
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
