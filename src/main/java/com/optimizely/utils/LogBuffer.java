/*
 * Keeps a bounded list of time-stamped log lines in arrival order, each flagged as an error or
 * not. Writers and readers synchronize on the buffer. Readers get a copy, so later writes don't
 * change a list they are iterating.
 */
package com.optimizely.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the latest log lines of a preview session, errors marked, for the preview log screen.
 */
public class LogBuffer {
    public static final int MAX_ENTRIES = 200;

    public static class Entry {
        public final long timestamp;
        public final boolean error;
        @NonNull public final String message;

        Entry(long timestamp, boolean error, @NonNull String message) {
            this.timestamp = timestamp;
            this.error = error;
            this.message = message;
        }
    }

    @NonNull private final LinkedList<Entry> entries = new LinkedList<>();

    public synchronized void write(@NonNull String message) {
        add(new Entry(System.currentTimeMillis(), false, message));
    }

    public synchronized void writeError(@NonNull String message) {
        add(new Entry(System.currentTimeMillis(), true, message));
    }

    @NonNull
    public synchronized List<Entry> getEntries() {
        return new ArrayList<>(entries);
    }

    private void add(@NonNull Entry entry) {
        entries.addLast(entry);
        // Drops the oldest lines until at most MAX_ENTRIES remain, so the 201st write evicts the
        // first line.
        while (entries.size() > MAX_ENTRIES) {
            entries.removeFirst();
        }
    }
}
