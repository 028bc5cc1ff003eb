/*
 * Hands out sequence ids that wrap modulo 10,000,000 and are shared by all callers.
 */
package com.talvetra.molive.impb.codec;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    private static final AtomicInteger counter = new AtomicInteger(0);

    public static int nextId() {
        // The counter starts at 0, so the first call returns 1. Call 10,000,000 returns 0 and call
        // 10,000,001 returns 1 again.
        return counter.incrementAndGet() % 10000000;
    }
}
