/*
 * Runs one code redemption through a fixed chain. The caller's thread validates the code, the game
 * thread runs the applier's preflight, and a network thread sends the GET and validates the body.
 * The game thread then applies the accepted response, and the result goes to the callback
 * executor. An inFlight flag shared by all calls lets only one request run per client, and each
 * request's completed flag ensures only its first completion is delivered and frees that slot.
 * Failures along the chain, including caught runtime exceptions, end in a mapped RedemptionError.
 */
package com.garvivik.redemption;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RedemptionClient implements RedemptionRequester {
    private final RedemptionConfig config;
    private final String packageName;
    private final WhoProvider whoProvider;
    private final RedemptionTransport transport;
    private final RedemptionApplier applier;
    private final GameThreadDispatcher gameDispatcher;
    private final Executor networkExecutor;
    private final Executor callbackExecutor;
    private final V4ResponseValidator validator;
    /**
     * Set by redeem before any work is queued and cleared only in complete, so a second redeem in
     * the meantime gets BUSY.
     */
    private final AtomicBoolean inFlight = new AtomicBoolean(false);

    RedemptionClient(RedemptionConfig config, String packageName, WhoProvider whoProvider,
                     RedemptionTransport transport, RedemptionApplier applier,
                     GameThreadDispatcher gameDispatcher, Executor networkExecutor,
                     Executor callbackExecutor) {
        this.config = Objects.requireNonNull(config, "config");
        if (packageName == null || packageName.isEmpty()) {
            throw new IllegalArgumentException("packageName is required");
        }
        this.packageName = packageName;
        this.whoProvider = Objects.requireNonNull(whoProvider, "whoProvider");
        this.transport = Objects.requireNonNull(transport, "transport");
        this.applier = Objects.requireNonNull(applier, "applier");
        this.gameDispatcher = Objects.requireNonNull(gameDispatcher, "gameDispatcher");
        this.networkExecutor = Objects.requireNonNull(networkExecutor, "networkExecutor");
        this.callbackExecutor = Objects.requireNonNull(callbackExecutor, "callbackExecutor");
        // The validator uses the same response size limit that is passed to the transport call.
        this.validator = new V4ResponseValidator(config.getMaximumResponseBytes());
    }

    /**
     * Public factory that wires the client to the application context, a main-looper callback
     * handler and its own single network thread.
     */
    public static RedemptionClient create(Context context, RedemptionConfig config,
                                          RedemptionApplier applier,
                                          GameThreadDispatcher gameDispatcher) {
        Context applicationContext =
                Objects.requireNonNull(context, "context").getApplicationContext();
        // Results are posted to the main thread through this handler instead of running on the
        // network or game thread.
        Handler callbackHandler = new Handler(Looper.getMainLooper());
        Executor networkExecutor =
                Executors.newSingleThreadExecutor(runnable -> {
                    Thread thread = new Thread(runnable, "redemption-v4-network");
                    // Marked daemon so this worker thread does not keep the VM from exiting.
                    thread.setDaemon(true);
                    return thread;
                });
        // Only the application context is passed on, not the context given by the caller.
        return new RedemptionClient(config, applicationContext.getPackageName(),
            new SharedPreferencesWhoProvider(applicationContext),
            new UrlConnectionTransport(), applier, gameDispatcher, networkExecutor,
            callbackHandler::post);
    }

    @Override
    public void redeem(String code, RedemptionCallback callback) {
        Objects.requireNonNull(callback, "callback");
        String normalizedCode = normalizeCode(code, config.getMaximumCodeLength());
        // Rejected input and BUSY are delivered straight away without touching inFlight, so they
        // cannot release a slot held by another request.
        if (normalizedCode.isEmpty()) {
            deliver(callback, RedemptionResult.failure(RedemptionError.INVALID_INPUT));
            return;
        }
        // Atomic claim of the single slot; it must come before any dispatch so two concurrent
        // calls cannot both proceed.
        if (!inFlight.compareAndSet(false, true)) {
            deliver(callback, RedemptionResult.failure(RedemptionError.BUSY));
            return;
        }

        Request request = new Request(normalizedCode, callback);
        try {
            gameDispatcher.dispatch(() -> runPreflight(request));
        } catch (RuntimeException ex) {
            complete(request, RedemptionError.INTERNAL_ERROR, "");
        }
    }

    /**
     * Runs on the game thread; a null from the applier counts as INTERNAL_ERROR through normalize.
     */
    private void runPreflight(Request request) {
        RedemptionError preflight;
        try {
            preflight = normalize(applier.preflight(request.code));
        } catch (RuntimeException ex) {
            complete(request, RedemptionError.INTERNAL_ERROR, "");
            return;
        }
        if (preflight != RedemptionError.NONE) {
            complete(request, preflight, "");
            return;
        }
        // The network step is queued only after preflight returned NONE, so the server is not
        // contacted for a code the game rejects.
        try {
            networkExecutor.execute(() -> requestAndValidate(request));
        } catch (RuntimeException ex) {
            complete(request, RedemptionError.INTERNAL_ERROR, "");
        }
    }

    /**
     * Runs on the network executor thread.
     */
    private void requestAndValidate(Request request) {
        URL url;
        try {
            url = buildRequestUrl(request.code, whoProvider.getWho());
        } catch (IOException | RuntimeException ex) {
            complete(request, RedemptionError.INTERNAL_ERROR, "");
            return;
        }

        HttpResult response;
        try {
            response = transport.get(url, config.getConnectTimeoutMs(),
                config.getReadTimeoutMs(), config.getMaximumResponseBytes());
        } catch (UrlConnectionTransport.ResponseTooLargeException ex) {
            complete(request, RedemptionError.INVALID_RESPONSE, "");
            return;
        } catch (IOException ex) {
            complete(request, RedemptionError.NETWORK_ERROR, "");
            return;
        } catch (RuntimeException ex) {
            complete(request, RedemptionError.INTERNAL_ERROR, "");
            return;
        }

        // Any status other than 200, for example 204 or 503, and a null result both report
        // SERVER_ERROR.
        if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            complete(request, RedemptionError.SERVER_ERROR, "");
            return;
        }
        V4ResponseValidator.Validation validation = validator.validate(response.getBody());
        if (!validation.isValid()) {
            // The validator decides which error a rejected body reports.
            complete(request, validation.getError(), "");
            return;
        }

        // The raw body goes to the applier, while the mode found by validation is kept for the
        // success result.
        try {
            gameDispatcher.dispatch(() ->
                runApply(request, response.getBody(), validation.getMode()));
        } catch (RuntimeException ex) {
            complete(request, RedemptionError.INTERNAL_ERROR, "");
        }
    }

    private void runApply(Request request, String body, String mode) {
        RedemptionError error;
        try {
            error = normalize(applier.apply(request.code, body));
        } catch (RuntimeException ex) {
            complete(request, RedemptionError.INTERNAL_ERROR, "");
            return;
        }
        // The mode is reported only when apply returns NONE; any other error yields a failure
        // result.
        complete(request, error,
            error == RedemptionError.NONE ? mode : "");
    }

    private URL buildRequestUrl(String code, String who) throws IOException {
        StringBuilder builder = new StringBuilder(config.getEndpoint().toExternalForm());
        builder.append(config.getEndpoint().getQuery() == null ? '?' : '&');
        builder.append("num=").append(encode(code));
        builder.append("&pak=").append(encode(packageName));
        builder.append("&ver=4");
        // The who parameter is left out when the provider returns null or an empty string.
        if (who != null && !who.isEmpty()) {
            builder.append("&who=").append(encode(who));
        }
        return new URL(builder.toString());
    }

    // Only the first completion of a request is delivered; it also releases the in-flight slot.
    private void complete(Request request, RedemptionError error, String mode) {
        if (!request.completed.compareAndSet(false, true)) return;
        inFlight.set(false);
        RedemptionResult result = error == RedemptionError.NONE
            ? RedemptionResult.success(mode) : RedemptionResult.failure(error);
        deliver(request.callback, result);
    }

    /**
     * Every result, success or failure, goes through callbackExecutor rather than running inline.
     */
    private void deliver(RedemptionCallback callback, RedemptionResult result) {
        callbackExecutor.execute(() -> callback.onComplete(result));
    }

    private static RedemptionError normalize(RedemptionError error) {
        return error == null ? RedemptionError.INTERNAL_ERROR : error;
    }

    /**
     * Trims and upper-cases with Locale.US, so the mapping of letters such as 'i' does not depend
     * on the device locale. The result must then have 1 to maximumLength characters, using only
     * letters, digits and . _ : -; otherwise the method returns an empty string. For example, '
     * ab-12 ' gives 'AB-12', while 'ab 12' gives '' because of the inner space.
     */
    static String normalizeCode(String rawCode, int maximumLength) {
        if (rawCode == null || maximumLength < 1) return "";
        String normalized = rawCode.trim().toUpperCase(Locale.US);
        if (normalized.length() < 1 || normalized.length() > maximumLength
                || !normalized.matches("[A-Z0-9._:-]+")) {
            return "";
        }
        return normalized;
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
    }

    /**
     * Per-call state: the normalized code, the caller's callback and a once-only completed flag.
     */
    private static final class Request {
        final String code;
        final RedemptionCallback callback;
        final AtomicBoolean completed = new AtomicBoolean(false);

        Request(String code, RedemptionCallback callback) {
            this.code = code;
            this.callback = callback;
        }
    }
}
