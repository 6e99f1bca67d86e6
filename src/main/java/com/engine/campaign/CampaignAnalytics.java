/*
 * Collects named app events, saves them in private shared preferences and uploads them in JSON
 * batches to an HTTPS endpoint on one background thread. configure or bootstrap must run first: it
 * resolves the endpoint and project key, loads or creates the install id and restores the saved
 * queue. Until then, or while disabled, track drops events and flush does nothing. track builds an
 * event, appends it to the shared in-memory queue, rewrites the saved copy and asks for a flush.
 * Each flush sends one batch and removes it only on a 2xx reply, then either sends the next batch
 * at once or waits with a growing delay; mutable static state is guarded by LOCK, while the HTTP
 * call runs outside it.
 */
package com.engine.campaign;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CampaignAnalytics {
    private static final String TAG = "CampaignAnalytics";
    private static final String PREFERENCES = "wedo1_campaign_analytics_v1";
    private static final String QUEUE_JSON = "queue_json";
    private static final String INSTALL_ID = "install_id";
    /**
     * Upper bound on stored events; once it is reached, adding an event evicts the oldest, and
     * loadQueueLocked keeps only this many of the newest saved entries.
     */
    private static final int MAX_QUEUE = 200;
    /**
     * Events per upload request; with 45 queued, successive successful flushes send 20, 20 and 5.
     */
    private static final int MAX_BATCH = 20;

    /**
     * One daemon thread runs every upload, so requests never overlap and the thread does not keep
     * the process alive.
     */
    private static final ScheduledExecutorService EXECUTOR =
            Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "acme-campaign-analytics");
                thread.setDaemon(true);
                return thread;
            });
    private static final Object LOCK = new Object();
    private static final CampaignAnalyticsQueue QUEUE =
            new CampaignAnalyticsQueue(MAX_QUEUE, MAX_BATCH);
    private static final CampaignAnalyticsRetryPolicy RETRY =
            new CampaignAnalyticsRetryPolicy(1_000L, 60_000L);
    /**
     * Created once when the class loads, so every request from this process carries the same
     * session id.
     */
    private static final String SESSION_ID = UUID.randomUUID().toString();

    private static SharedPreferences preferences;
    private static Context appContext;
    private static boolean enabled;
    /**
     * True while an upload task waits in the executor; scheduleFlush checks it so repeated flush
     * calls queue no extra tasks.
     */
    private static boolean flushScheduled;
    /**
     * Makes loadQueueLocked run at most once, so a second configure call does not add the saved
     * events to the queue again.
     */
    private static boolean queueLoaded;
    /**
     * Count of consecutive failed uploads, reset to zero by a success and passed to RETRY to pick
     * the next delay.
     */
    private static int retryAttempt;
    private static String endpoint = "";
    private static String projectKey = "";
    private static String campaignId = "";
    private static String channel = "android";
    private static String installId = "";
    private static String packageName = "";
    private static String appVersion = "";

    private CampaignAnalytics() {}

    /**
     * Passes an empty flag, endpoint, key and campaign: an empty flag is not "0", so analytics is
     * enabled with the default endpoint and the key embedded in app resources. If that resource is
     * empty, isEnabledLocked stays false and events are dropped.
     */
    public static void bootstrap(Context context, String channelValue) {
        configure(context, "", "", "", "", channelValue);
    }

    public static void configure(
            Context context,
            String endpointUrl,
            String key,
            String campaign,
            String channelValue) {
        // Forces the flag to "1", so this overload always resolves to an enabled config.
        configure(context, "1", endpointUrl, key, campaign, channelValue);
    }

    public static void configure(
            Context context,
            String enabledFlag,
            String endpointUrl,
            String key,
            String campaign,
            String channelValue) {
        // With a null context nothing is set up, and any earlier configuration stays as it was.
        if (context == null) {
            return;
        }
        synchronized (LOCK) {
            appContext = context.getApplicationContext();
            preferences = appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            // resolve picks the default endpoint when the given one is not a valid https URL, and
            // the embedded key when the given key is blank.
            CampaignAnalyticsConfig config = CampaignAnalyticsConfig.resolve(
                    enabledFlag,
                    endpointUrl,
                    key,
                    embeddedProjectKey(appContext));
            enabled = config.isEnabled();
            endpoint = config.endpoint();
            projectKey = config.projectKey();
            campaignId = trim(campaign, 128);
            channel = normalizedName(channelValue, "android", 32);
            packageName = trim(appContext.getPackageName(), 128);
            appVersion = versionName(appContext);

            // A missing or malformed stored id fails isUuid, so a fresh random id is generated and
            // saved; later launches reuse it.
            installId = preferences.getString(INSTALL_ID, "");
            if (!isUuid(installId)) {
                installId = UUID.randomUUID().toString();
                preferences.edit().putString(INSTALL_ID, installId).apply();
            }
            // Runs even when the resolved config is disabled, so saved events stay in memory and
            // are sent once a later configure call enables uploads.
            loadQueueLocked();
        }
        // Called outside LOCK; it sends any events restored from storage without waiting for the
        // next track call.
        flush();
    }

    public static void track(String eventName, String eventCampaignId, String propertiesJson) {
        synchronized (LOCK) {
            // Events are dropped silently when analytics is not enabled or the name fails
            // isEventName; for example "Level Up" is rejected for its capital and space, while
            // "level_up" passes.
            if (!isEnabledLocked() || !isEventName(eventName)) {
                return;
            }
            String resolvedCampaignId = trim(eventCampaignId, 128);
            // A blank per-event campaign falls back to the one set by configure, which may itself
            // be empty and is then written as JSON null.
            if (resolvedCampaignId.isEmpty()) {
                resolvedCampaignId = campaignId;
            }
            CampaignAnalyticsEvent event = new CampaignAnalyticsEvent(
                    UUID.randomUUID().toString(),
                    eventName,
                    CampaignAnalyticsClock.nowUtc(),
                    resolvedCampaignId,
                    sanitizeProperties(propertiesJson));
            // The queue holds serialized JSON strings, so the in-memory form, the saved form and
            // the request body share one representation.
            QUEUE.add(event.toJson());
            // Saved on every track so that queued events survive a process restart; apply writes
            // asynchronously.
            persistQueueLocked();
        }
        flush();
    }

    public static void flush() {
        scheduleFlush(0L);
    }

    public static String endpoint() {
        synchronized (LOCK) {
            return endpoint;
        }
    }

    public static String projectKey() {
        synchronized (LOCK) {
            return projectKey;
        }
    }

    public static String campaignId() {
        synchronized (LOCK) {
            return campaignId;
        }
    }

    /**
     * Only one task may wait in the executor at a time. The flag is cleared when the task starts,
     * before it uploads, so a call made during an upload can queue the next run, which the single
     * thread starts only after the current one ends.
     */
    private static void scheduleFlush(long delayMillis) {
        synchronized (LOCK) {
            if (!isEnabledLocked() || QUEUE.size() == 0 || flushScheduled) {
                return;
            }
            flushScheduled = true;
        }
        EXECUTOR.schedule(() -> {
            synchronized (LOCK) {
                flushScheduled = false;
            }
            flushOnce();
        }, Math.max(0L, delayMillis), TimeUnit.MILLISECONDS);
    }

    /**
     * Sends at most one batch. Endpoint, key and body are captured under LOCK and the network call
     * runs without it, so track and configure are not blocked for up to the 5 second timeouts.
     */
    private static void flushOnce() {
        String snapshotEndpoint;
        String snapshotProjectKey;
        String body;
        List<String> batch;
        synchronized (LOCK) {
            if (!isEnabledLocked()) {
                return;
            }
            // peekBatch copies the head without removing it; events leave the queue only after the
            // server accepts them.
            batch = QUEUE.peekBatch();
            if (batch.isEmpty()) {
                return;
            }
            snapshotEndpoint = endpoint;
            snapshotProjectKey = projectKey;
            body = new CampaignAnalyticsRequest(
                    projectKey,
                    installId,
                    SESSION_ID,
                    packageName,
                    appVersion,
                    "android",
                    channel,
                    Locale.getDefault().toLanguageTag(),
                    batch).toJson();
        }

        if (post(snapshotEndpoint, snapshotProjectKey, body)) {
            synchronized (LOCK) {
                // acknowledge removes the batch only if it still sits unchanged at the head; if
                // eviction at capacity changed the head during the upload, nothing is removed.
                QUEUE.acknowledge(batch);
                persistQueueLocked();
                retryAttempt = 0;
            }
            // Moves straight on to the next batch, and stops when scheduleFlush finds the queue
            // empty.
            scheduleFlush(0L);
            return;
        }

        // Upload failed: retry later with a growing delay.
        long delay;
        synchronized (LOCK) {
            // For attempts 0, 1, 2 and so on the delays are 1s, 2s, 4s, 8s, 16s and 32s, then 60s
            // from the seventh consecutive failure on; events stay queued meanwhile.
            delay = RETRY.delayMillis(retryAttempt++);
        }
        scheduleFlush(delay);
    }

    /**
     * Returns true only for a 2xx status. Any other status, a timeout or an exception returns
     * false, so the caller keeps the batch and retries; only the exception class name is logged.
     */
    private static boolean post(String url, String key, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5_000);
            connection.setReadTimeout(5_000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("X-Wedo1-Project-Key", key);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Fixed-length streaming sends the known byte count as the content length instead of
            // buffering or chunking the body.
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(bytes);
            }
            int responseCode = connection.getResponseCode();
            return responseCode >= 200 && responseCode < 300;
        } catch (Exception exception) {
            Log.d(TAG, "Event upload deferred: " + exception.getClass().getSimpleName());
            return false;
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike, releasing the connection.
                connection.disconnect();
            }
        }
    }

    /**
     * Restores the queue saved by persistQueueLocked. A stored value that is not a JSON array is
     * deleted and the queue stays empty, so later launches do not parse it again.
     */
    private static void loadQueueLocked() {
        if (queueLoaded || preferences == null) {
            return;
        }
        queueLoaded = true;
        String raw = preferences.getString(QUEUE_JSON, "[]");
        try {
            JSONArray array = new JSONArray(raw);
            // Keep only the newest entries that fit in the queue.
            int start = Math.max(0, array.length() - MAX_QUEUE);
            // With 230 saved entries, start is 30, so the first 30 are skipped; blank entries are
            // skipped as well.
            for (int index = start; index < array.length(); index++) {
                String event = array.optString(index, "");
                if (!event.isEmpty()) {
                    QUEUE.add(event);
                }
            }
        } catch (Exception exception) {
            preferences.edit().remove(QUEUE_JSON).apply();
        }
    }

    /**
     * Each call rewrites the whole queue as one JSON array of event strings, replacing the
     * previous saved value.
     */
    private static void persistQueueLocked() {
        if (preferences == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (String event : QUEUE.all()) {
            array.put(event);
        }
        preferences.edit().putString(QUEUE_JSON, array.toString()).apply();
    }

    /**
     * Returns a JSON object with at most 20 accepted properties. Keys must start with a lowercase
     * letter and use lowercase letters, digits or underscores, at most 64 characters. Strings are
     * cut to 256 characters; integers, longs and booleans are kept; doubles, nested objects,
     * arrays and nulls are dropped. Invalid JSON gives "{}". For example
     * {"Tier":1,"score":1.5,"mode":"pvp"} becomes {"mode":"pvp"}.
     */
    private static String sanitizeProperties(String raw) {
        JSONObject source;
        try {
            source = raw == null || raw.trim().isEmpty()
                    ? new JSONObject()
                    : new JSONObject(raw);
        } catch (Exception exception) {
            return "{}";
        }
        JSONObject clean = new JSONObject();
        int count = 0;
        Iterator<String> keys = source.keys();
        while (keys.hasNext() && count < 20) {
            String key = keys.next();
            if (!key.matches("^[a-z][a-z0-9_]{0,63}$")) {
                continue;
            }
            Object value = source.opt(key);
            if (value instanceof String) {
                String text = (String) value;
                if (text.length() > 256) {
                    text = text.substring(0, 256);
                }
                put(clean, key, text);
                count++;
            } else if (value instanceof Integer
                    || value instanceof Long
                    || value instanceof Boolean) {
                put(clean, key, value);
                count++;
            }
        }
        return clean.toString();
    }

    /**
     * JSONObject.put declares a checked exception; it is swallowed here, and the key is left out.
     */
    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (Exception ignored) {}
    }

    /**
     * Must be called with LOCK held. A disabled flag blanks both endpoint and key, and a missing
     * embedded key leaves the key empty; either way every track and flush becomes a no-op.
     */
    private static boolean isEnabledLocked() {
        return enabled
                && appContext != null
                && !endpoint.isEmpty()
                && !projectKey.isEmpty();
    }

    /**
     * Any lookup failure, such as a missing resource, yields an empty key.
     */
    private static String embeddedProjectKey(Context context) {
        try {
            return context.getString(R.string.wedo1_analytics_default_project_key);
        } catch (Exception ignored) {
            return "";
        }
    }

    private static boolean isUuid(String value) {
        try {
            UUID.fromString(value);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    private static boolean isEventName(String value) {
        return value != null && value.matches("^[a-z0-9][a-z0-9._]{0,63}$");
    }

    /**
     * Trims and cuts to maxLength before lowercasing and replacing disallowed characters with
     * underscores. The result must start with a letter or digit, otherwise fallback is returned:
     * "Play Store" becomes "play_store", while " _beta" becomes "_beta" and falls back.
     */
    private static String normalizedName(String value, String fallback, int maxLength) {
        String resolved = trim(value, maxLength).toLowerCase(Locale.US)
                .replaceAll("[^a-z0-9._]", "_");
        return resolved.matches("^[a-z0-9][a-z0-9._]{0,63}$") ? resolved : fallback;
    }

    /**
     * Null becomes empty, and surrounding whitespace is removed before the length cut.
     */
    private static String trim(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        String result = value.trim();
        return result.length() > maxLength ? result.substring(0, maxLength) : result;
    }

    /**
     * A lookup failure yields "unknown"; a null versionName becomes empty through trim.
     */
    private static String versionName(Context context) {
        try {
            return trim(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionName, 64);
        } catch (Exception exception) {
            return "unknown";
        }
    }
}
