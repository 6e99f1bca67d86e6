/*
 * Immutable record of one tracked event that serializes itself to a JSON object string for the
 * queue. Null string fields become empty, and an empty campaign id is written as JSON null rather
 * than an empty string. Properties are spliced in as raw JSON, so normalizeObject accepts only
 * text that starts with "{" and ends with "}" and replaces anything else with "{}".
 */
package com.engine.campaign;

public final class CampaignAnalyticsEvent {
    private final String eventId;
    private final String eventName;
    private final String occurredAt;
    private final String campaignId;
    private final String propertiesJson;

    public CampaignAnalyticsEvent(
            String eventId,
            String eventName,
            String occurredAt,
            String campaignId,
            String propertiesJson) {
        this.eventId = value(eventId);
        this.eventName = value(eventName);
        this.occurredAt = value(occurredAt);
        this.campaignId = value(campaignId);
        this.propertiesJson = normalizeObject(propertiesJson);
    }

    public String toJson() {
        return "{"
                + "\"event_id\":" + CampaignAnalyticsJson.quote(eventId)
                + ",\"event_name\":" + CampaignAnalyticsJson.quote(eventName)
                + ",\"occurred_at\":" + CampaignAnalyticsJson.quote(occurredAt)
                + ",\"campaign_id\":" + (campaignId.isEmpty() ? "null"
                        : CampaignAnalyticsJson.quote(campaignId))
                + ",\"properties\":" + propertiesJson
                + "}";
    }

    private static String normalizeObject(String raw) {
        if (raw == null) {
            return "{}";
        }
        String value = raw.trim();
        // Only the outer braces are checked and the content is not parsed; for example "[1]" gives
        // "{}".
        return value.startsWith("{") && value.endsWith("}") ? value : "{}";
    }

    private static String value(String value) {
        return value == null ? "" : value;
    }
}
