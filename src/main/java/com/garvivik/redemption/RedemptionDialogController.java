/*
 * Connects a dialog to a RedemptionRequester, allowing one submission at a time and dropping
 * results once detached. The attached and submitting flags are guarded by this object's lock,
 * while listener and requester calls run outside it.
 */
package com.garvivik.redemption;

import java.util.Objects;

public final class RedemptionDialogController {
    public interface Listener {
        void onSubmissionStarted();
        void onSubmissionCompleted(RedemptionResult result);
    }

    private final RedemptionRequester requester;
    private final Listener listener;
    private boolean attached = true;
    private boolean submitting;

    public RedemptionDialogController(RedemptionRequester requester, Listener listener) {
        this.requester = Objects.requireNonNull(requester, "requester");
        this.listener = Objects.requireNonNull(listener, "listener");
    }

    public boolean submit(String code) {
        synchronized (this) {
            if (!attached || submitting) return false;
            submitting = true;
        }
        listener.onSubmissionStarted();
        requester.redeem(code, this::complete);
        return true;
    }

    public synchronized void detach() {
        attached = false;
    }

    /**
     * Clears submitting even after detach; only an attached controller forwards the result.
     */
    private void complete(RedemptionResult result) {
        synchronized (this) {
            submitting = false;
            if (!attached) return;
        }
        listener.onSubmissionCompleted(result);
    }
}
