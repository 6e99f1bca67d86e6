/*
 * Hands work to the game thread; the preflight and apply steps run through it.
 */
package com.garvivik.redemption;

public interface GameThreadDispatcher {
    void dispatch(Runnable action);
}
