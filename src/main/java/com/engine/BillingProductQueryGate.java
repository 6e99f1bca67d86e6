/*
 * Lets only one caller claim the product query until reset reopens it, under one lock.
 */
package com.engine;

final class BillingProductQueryGate {
    private boolean queryClaimed;

    synchronized boolean claimQuery() {
        if (queryClaimed) {
            return false;
        }
        queryClaimed = true;
        return true;
    }

    synchronized void reset() {
        queryClaimed = false;
    }
}
