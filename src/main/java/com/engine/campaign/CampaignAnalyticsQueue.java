/*
 * Bounded first-in, first-out list of serialized events, shared between the tracker and the upload
 * thread, with every method synchronized. Callers read a copy of the head with peekBatch, upload
 * it, then pass the same list to acknowledge, which removes it only if those exact strings are
 * still first. The oldest entries are evicted once capacity is reached.
 */
package com.engine.campaign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CampaignAnalyticsQueue {
    private final ArrayList<String> events = new ArrayList<>();
    private final int capacity;
    private final int batchSize;

    public CampaignAnalyticsQueue(int capacity, int batchSize) {
        // The batch size must fit within the capacity: (200, 20) is valid, while (10, 20) throws.
        if (capacity < 1 || batchSize < 1 || batchSize > capacity) {
            throw new IllegalArgumentException("Invalid analytics queue limits");
        }
        this.capacity = capacity;
        this.batchSize = batchSize;
    }

    public synchronized void add(String eventJson) {
        if (eventJson == null || eventJson.trim().isEmpty()) {
            return;
        }
        // Drop the oldest events once the queue is full.
        while (events.size() >= capacity) {
            events.remove(0);
        }
        events.add(eventJson);
    }

    public synchronized List<String> peekBatch() {
        int count = Math.min(batchSize, events.size());
        return Collections.unmodifiableList(new ArrayList<>(events.subList(0, count)));
    }

    // Removes the batch only if it is still at the head of the queue.
    public synchronized int acknowledge(List<String> previousBatch) {
        // Returns the number removed. Head [a, b, c] with batch [a, b] removes 2; head [x, b, c]
        // returns 0 and leaves the queue untouched.
        if (previousBatch == null || previousBatch.isEmpty()
                || previousBatch.size() > events.size()) {
            return 0;
        }
        for (int index = 0; index < previousBatch.size(); index++) {
            if (!events.get(index).equals(previousBatch.get(index))) {
                return 0;
            }
        }
        events.subList(0, previousBatch.size()).clear();
        return previousBatch.size();
    }

    public synchronized int size() {
        return events.size();
    }

    synchronized List<String> all() {
        return new ArrayList<>(events);
    }
}
