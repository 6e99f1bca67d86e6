/*
 * Builds the JSON body for one upload: schema version, project key, send time, a client block with
 * install, session, package, version, platform, channel and locale, then the batch of events.
 * sentAt is taken when the object is constructed, not when toJson runs. String fields go through
 * CampaignAnalyticsJson.quote, while events are appended verbatim, so each must already be one
 * complete JSON object; a null list yields an empty array.
 */
package com.engine.campaign;

import java.util.Collections;
import java.util.List;

public final class CampaignAnalyticsRequest {
    private final String projectKey;
    private final String installId;
    private final String sessionId;
    private final String packageName;
    private final String appVersion;
    private final String platform;
    private final String channel;
    private final String language;
    private final String sentAt;
    private final List<String> events;

    public CampaignAnalyticsRequest(
            String projectKey,
            String installId,
            String sessionId,
            String packageName,
            String appVersion,
            String platform,
            String channel,
            String language,
            List<String> events) {
        this.projectKey = value(projectKey);
        this.installId = value(installId);
        this.sessionId = value(sessionId);
        this.packageName = value(packageName);
        this.appVersion = value(appVersion);
        this.platform = value(platform);
        this.channel = value(channel);
        this.language = value(language);
        this.sentAt = CampaignAnalyticsClock.nowUtc();
        // The given list is kept as is, not copied; CampaignAnalytics passes the unmodifiable copy
        // returned by peekBatch.
        this.events = events == null ? Collections.emptyList() : events;
    }

    public String toJson() {
        StringBuilder json = new StringBuilder(512);
        // source is always "android", separate from the platform value passed in.
        json.append("{\"schema_version\":1,\"project_key\":")
                .append(CampaignAnalyticsJson.quote(projectKey))
                .append(",\"sent_at\":")
                .append(CampaignAnalyticsJson.quote(sentAt))
                .append(",\"client\":{")
                .append("\"install_id\":").append(CampaignAnalyticsJson.quote(installId))
                .append(",\"session_id\":").append(CampaignAnalyticsJson.quote(sessionId))
                .append(",\"source\":\"android\"")
                .append(",\"package_name\":").append(CampaignAnalyticsJson.quote(packageName))
                .append(",\"app_version\":").append(CampaignAnalyticsJson.quote(appVersion))
                .append(",\"platform\":").append(CampaignAnalyticsJson.quote(platform))
                .append(",\"channel\":").append(CampaignAnalyticsJson.quote(channel))
                .append(",\"locale\":").append(CampaignAnalyticsJson.quote(language))
                .append("},\"events\":[");
        // Events are already serialized JSON objects.
        for (int index = 0; index < events.size(); index++) {
            // Commas go only between events, so three events yield [e1,e2,e3] and an empty list
            // yields [].
            if (index > 0) {
                json.append(',');
            }
            json.append(events.get(index));
        }
        return json.append("]}").toString();
    }

    private static String value(String value) {
        return value == null ? "" : value;
    }
}
