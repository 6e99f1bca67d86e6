/*
 * Turns a versioned JSON document into a CampaignFloatMenu. It returns null when the document as a
 * whole is unacceptable and drops individual items that are. parse checks size and version, then
 * hands up to six items to parseItem. parseItem validates the id and action, picks a localized
 * title through resolveTitle, and builds a redeem action, or an open-url action only when
 * CampaignExternalUrlPolicy accepts the link. strictString accepts only real JSON strings, so
 * numbers or booleans count as missing.
 */
package com.engine.campaign;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CampaignFloatMenuParser {
    private static final int SUPPORTED_VERSION = 1;
    private static final int MAX_JSON_BYTES = 4 * 1024;
    private static final int MAX_CANDIDATES = 6;
    private static final int MAX_TITLE_CODE_POINTS = 40;
    private static final Pattern ID_PATTERN = Pattern.compile("[a-z0-9_]{1,32}");

    private CampaignFloatMenuParser() {
    }

    static CampaignFloatMenu parse(String json, Locale locale) {
        if (json == null || json.isEmpty()) return null;
        // The cap counts UTF-8 bytes, not chars, so multibyte text fits fewer characters into the
        // 4096 bytes.
        if (json.getBytes(StandardCharsets.UTF_8).length > MAX_JSON_BYTES) return null;
        try {
            JSONObject root = new JSONObject(json);
            Object version = root.opt("version");
            // Only an Integer equal to 1 passes; a missing, string or fractional version rejects
            // the whole document.
            if (!(version instanceof Integer)
                    || ((Integer) version).intValue() != SUPPORTED_VERSION) return null;
            JSONArray items = root.optJSONArray("items");
            if (items == null) return null;
            Locale safeLocale = locale != null ? locale : Locale.getDefault();
            List<CampaignFloatAction> actions = new ArrayList<>();
            Set<String> ids = new HashSet<>();
            // Only the first six entries are examined, and a rejected entry still uses up one of
            // those slots, so valid entries past the sixth are never read.
            int count = Math.min(items.length(), MAX_CANDIDATES);
            for (int index = 0; index < count; index++) {
                CampaignFloatAction action =
                        parseItem(items.optJSONObject(index), safeLocale);
                // The first valid item with a given id wins, and later duplicates are dropped.
                if (action != null && ids.add(action.id())) {
                    actions.add(action);
                }
            }
            return new CampaignFloatMenu(actions);
        } catch (JSONException | RuntimeException e) {
            return null; // Fail closed without throwing.
        }
    }

    private static CampaignFloatAction parseItem(JSONObject item, Locale locale) {
        if (item == null) return null;
        String id = strictString(item, "id");
        String action = strictString(item, "action");
        JSONObject titles = item.optJSONObject("title");
        if (id == null || !ID_PATTERN.matcher(id).matches()
                || action == null || titles == null) return null;

        String defaultTitle = safeTitle(strictString(titles, "default"));
        if (defaultTitle == null) return null;
        String title = resolveTitle(titles, locale, defaultTitle);
        String icon = normalizeIcon(strictString(item, "icon"));
        if (CampaignFloatAction.Type.REDEEM.wireName().equals(action)) {
            return CampaignFloatAction.redeem(id, title, icon);
        }
        // Any action name other than the two wire names drops the item.
        if (!CampaignFloatAction.Type.OPEN_URL.wireName().equals(action)) return null;

        CampaignExternalUrlPolicy.NormalizedUrl url =
                CampaignExternalUrlPolicy.normalize(strictString(item, "url"));
        if (url == null) return null;
        return CampaignFloatAction.openUrl(
                id,
                title,
                icon,
                url.url(),
                url.destination());
    }

    /**
     * Tries the full language tag first, such as "pt-BR", then the bare language "pt", then the
     * already checked default; a candidate that fails safeTitle is skipped rather than rejecting
     * the item.
     */
    private static String resolveTitle(
            JSONObject titles,
            Locale locale,
            String defaultTitle) {
        String exact = safeTitle(strictString(titles, locale.toLanguageTag()));
        if (exact != null) return exact;
        String language = safeTitle(strictString(titles, locale.getLanguage()));
        return language != null ? language : defaultTitle;
    }

    private static String strictString(JSONObject json, String name) {
        Object value = json.opt(name);
        return value instanceof String ? (String) value : null;
    }

    /**
     * Returns the trimmed title only if it is 1 to 40 code points long and contains no ISO control
     * character; counting code points makes a two-char surrogate pair count once.
     */
    private static String safeTitle(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        int length = trimmed.codePointCount(0, trimmed.length());
        if (length < 1 || length > MAX_TITLE_CODE_POINTS) return null;
        for (int index = 0; index < trimmed.length(); ) {
            int code = trimmed.codePointAt(index);
            if (Character.isISOControl(code)) return null;
            index += Character.charCount(code);
        }
        return trimmed;
    }

    /**
     * An unknown or missing icon falls back to "link" instead of dropping the item.
     */
    private static String normalizeIcon(String value) {
        if ("redeem".equals(value)
                || "telegram".equals(value)
                || "tiktok".equals(value)
                || "whatsapp".equals(value)
                || "link".equals(value)) {
            return value;
        }
        return "link";
    }
}
