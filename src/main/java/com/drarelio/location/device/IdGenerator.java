package com.drarelio.location.device;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Tags for location requests that the caller did not tag.
 */
public class IdGenerator {
    private static final AtomicLong NEXT = new AtomicLong();

    public static String nextId() {
        return "location-" + NEXT.incrementAndGet();
    }
}
