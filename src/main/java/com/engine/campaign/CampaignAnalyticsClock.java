package com.engine.campaign;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class CampaignAnalyticsClock {
    private CampaignAnalyticsClock() {
    }

    /**
     * ISO-8601 in UTC with milliseconds, e.g. "2026-01-31T08:15:30.250Z". A new formatter per call
     * because SimpleDateFormat is not thread-safe.
     */
    static String nowUtc() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
