/*
 * Turns a float action into the JSON property strings sent with impression, click and
 * launch-result events. Every event shares the four keys built by base. The result event also adds
 * success or failure from the launch outcome.
 */
package com.engine.campaign;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds analytics properties for dynamic float actions.
 */
final class CampaignFloatAnalyticsProperties {
    private CampaignFloatAnalyticsProperties() {
    }

    /**
     * Impression and click carry identical properties, so only the event name set by the caller
     * tells them apart.
     */
    static String impression(CampaignFloatAction action) {
        return base(action).toString();
    }

    static String click(CampaignFloatAction action) {
        return base(action).toString();
    }

    static String result(CampaignFloatAction action, boolean launched) {
        JSONObject properties = base(action);
        put(properties, "result", launched ? "success" : "failure");
        return properties.toString();
    }

    private static JSONObject base(CampaignFloatAction action) {
        JSONObject properties = new JSONObject();
        put(properties, "entry", "float_dynamic");
        put(properties, "action_id", action.id());
        put(properties, "action_type", action.type().wireName());
        put(properties, "destination", action.destination());
        return properties;
    }

    /**
     * JSONException is checked, so it is rethrown unchecked and callers need no throws clause.
     */
    private static void put(JSONObject properties, String key, String value) {
        try {
            properties.put(key, value);
        } catch (JSONException error) {
            throw new IllegalStateException("Unable to build campaign analytics properties", error);
        }
    }
}
