/*
 * Gives out rising int ids from one AtomicInteger, so concurrent callers never get the same id.
 */
package com.pelnotia.gamebox.base.http;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out the ids of requests that are not given one, counting up from the first id, above the fixed ids.
 */
public class RequestIdCounter {
    private final AtomicInteger lastId;

    public RequestIdCounter(int firstId) {
        // Starts one below, so the first incrementAndGet returns firstId: with firstId 1000 the
        // calls give 1000, 1001, 1002.
        lastId = new AtomicInteger(firstId - 1);
    }

    public int nextId() {
        return lastId.incrementAndGet();
    }
}
