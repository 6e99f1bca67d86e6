package com.engine.campaign;

import org.json.JSONObject;

final class CampaignAnalyticsJson {
    private CampaignAnalyticsJson() {
    }

    /**
     * Quoted and escaped JSON string literal; null gives "".
     */
    static String quote(String value) {
        return JSONObject.quote(value);
    }
}
