/*
 * Hands out ids from one counter shared by all callers, reduced modulo 10000000, so the count
 * 10000000 yields 0.
 */
package com.talvetra.honeyapp.media.filter.sticker;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    private static final AtomicInteger counter = new AtomicInteger(0);

    public static int nextId() {
        int nextId = counter.incrementAndGet() % 10000000;
        return nextId;
    }
}
