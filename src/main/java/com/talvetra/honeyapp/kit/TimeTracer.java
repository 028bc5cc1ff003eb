/*
 * Builds a per-tag timing trace. Each instance stores its start time, then a named timestamp for
 * each tick. dump prints every step with the milliseconds since the step before it. Both tick and
 * dump lock on the tag string, so callers sharing one instance do not interleave their changes to
 * the lists.
 */
package com.talvetra.honeyapp.kit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TimeTracer {
    private static ConcurrentHashMap<String, TimeTracer> registry;

    static {
        registry = new ConcurrentHashMap<>();
    }

    private final String tag;

    /**
     * Names are keyed by timestamp. Two ticks in the same millisecond share one key, so the later
     * name replaces the earlier one for both.
     */
    private HashMap<Long, String> tickNames = new HashMap<>();
    private List<Long> ticks;

    private TimeTracer(String tag) {
        this.ticks = new ArrayList<>();
        this.tag = tag;
        this.ticks.add(System.currentTimeMillis());
    }

    public TimeTracer tick(String name) {
        synchronized (tag) {
            long tick = System.currentTimeMillis();
            this.ticks.add(tick);
            this.tickNames.put(tick, name);
            return this;
        }
    }

    public String dump() {
        synchronized (tag) {
            StringBuilder sb = new StringBuilder();
            long end = System.currentTimeMillis();
            // Each call adds a new end time to the list and keeps it, so a later dump treats this
            // end as an extra tick.
            ticks.add(end);
            for (int i = 0; i < ticks.size(); i++) {
                long tick = ticks.get(i);
                if (i == 0) {
                    sb.append(tag).append(" start").append(" : ").append(tick);
                } else if (i < ticks.size() - 1) {
                    // Start at 1000, a tick named "load" at 1040 and a dump at 1100 give "tag
                    // start : 1000; tickload:1040,cost 40ms, end:1100".
                    sb.append("; tick").
                            append(tickNames.get(tick))
                            .append(":")
                            .append(ticks.get(i));
                    sb.append(",cost ").append(ticks.get(i) - ticks.get(i - 1)).append("ms");
                } else {
                    sb.append(", end").append(":").append(ticks.get(i));
                }
            }
            return sb.toString();
        }
    }

    // The static tracing entry points do nothing in this build
    public static void start(String tag) {
    }

    public static void tickNamed(String tag, String name) {
    }

    public static String getLog(String tag) {
        return "";
    }

    public static void stop(String tag) {
    }
}
