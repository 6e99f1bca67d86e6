/*
 * Holds an unmodifiable, ordered list of floating-menu actions and a SHA-256 fingerprint computed
 * once, at construction, from every field of every action. Two menus can be compared by that one
 * string instead of by their lists. legacy builds a fixed two-entry menu, a redeem action then an
 * open-url action, only when the given link normalizes to a telegram destination.
 */
package com.engine.campaign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class CampaignFloatMenu {
    private final List<CampaignFloatAction> actions;
    private final String fingerprint;

    CampaignFloatMenu(List<CampaignFloatAction> actions) {
        // The copy is taken before wrapping, so later changes to the caller's list can't alter the
        // actions or make the fingerprint stale.
        this.actions = Collections.unmodifiableList(new ArrayList<>(actions));
        this.fingerprint = createFingerprint(this.actions);
    }

    static CampaignFloatMenu empty() {
        return new CampaignFloatMenu(Collections.<CampaignFloatAction>emptyList());
    }

    static CampaignFloatMenu legacy(String telegramUrl, String redeemTitle, String telegramTitle) {
        CampaignExternalUrlPolicy.NormalizedUrl url =
                CampaignExternalUrlPolicy.normalize(telegramUrl);
        // A link that fails normalization, or that leads anywhere other than telegram, yields the
        // empty menu rather than a redeem-only menu.
        if (url == null || !"telegram".equals(url.destination())) return empty();
        List<CampaignFloatAction> actions = new ArrayList<>();
        actions.add(CampaignFloatAction.redeem("redeem", redeemTitle, "redeem"));
        actions.add(CampaignFloatAction.openUrl(
                "telegram",
                telegramTitle,
                "telegram",
                url.url(),
                url.destination()));
        return new CampaignFloatMenu(actions);
    }

    List<CampaignFloatAction> actions() {
        return actions;
    }

    String fingerprint() {
        return fingerprint;
    }

    /**
     * Each field is written length-prefixed and followed by '|', so the fields ("ab","c") and
     * ("a","bc") encode differently; for example, id "redeem" becomes "6:redeem|".
     */
    private static String createFingerprint(List<CampaignFloatAction> actions) {
        StringBuilder canonical = new StringBuilder();
        for (CampaignFloatAction action : actions) {
            appendField(canonical, action.id());
            appendField(canonical, action.type().wireName());
            appendField(canonical, action.title());
            appendField(canonical, action.icon());
            appendField(canonical, action.url());
            appendField(canonical, action.destination());
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(canonical.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte value : digest) {
                // Masking lifts the signed byte into 0..255, and the zero pad keeps two digits per
                // byte (0x0A gives "0a"), so the result is always 64 lowercase hex characters.
                int unsigned = value & 0xFF;
                if (unsigned < 16) hex.append('0');
                hex.append(Integer.toHexString(unsigned));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError("SHA-256 is required by Android", e);
        }
    }

    private static void appendField(StringBuilder builder, String value) {
        if (value == null) {
            // -1 marks null, keeping it distinct from an empty string, which writes "0:".
            builder.append("-1:");
        } else {
            builder.append(value.length()).append(':').append(value);
        }
        builder.append('|');
    }
}
