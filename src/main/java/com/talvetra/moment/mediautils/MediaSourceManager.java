/*
 * Keeps MediaSource objects by string id, plus a list of time segments that each name an id with
 * start and end times in microseconds, and changes both under one lock.
 */
package com.talvetra.moment.mediautils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaSourceManager {
    private Map<String, MediaSource> sources = new HashMap<String, MediaSource>();
    private List<TimeSegment> segments = new CopyOnWriteArrayList<TimeSegment>();
    Object lock = new Object();

    /**
     * An existing id is replaced without its old source being released.
     */
    public void addSource(String id, MediaSource source) {
        synchronized (lock) {
            sources.put(id, source);
        }
    }

    /**
     * Releases the source before removing it; an unknown id does nothing.
     */
    public void removeSource(String id) {
        synchronized (lock) {
            MediaSource s = sources.get(id);
            if (s != null) {
                s.release();
                sources.remove(id);
            }
        }
    }

    /**
     * Segments are appended in call order, with no check for overlap or duplicates.
     */
    public void addSegment(String id, long startUs, long endUs) {
        synchronized (lock) {
            segments.add(new TimeSegment(id, startUs, endUs));
        }
    }

    public class TimeSegment {
        public String id;
        public long startUs;
        public long endPtsUs;

        public TimeSegment(String id, long startUs, long endPtsUs) {
            this.id = id;
            this.startUs = startUs;
            this.endPtsUs = endPtsUs;
        }
    }

    /**
     * Returns the map itself, so the lock covers only fetching the reference and not the caller's
     * use of it.
     */
    public Map<String, MediaSource> getSources() {
        synchronized (lock) {
            return sources;
        }
    }

    public List<TimeSegment> getSegments() {
        synchronized (lock) {
            return segments;
        }
    }

    public void clearSegments() {
        synchronized (lock) {
            if (segments != null) {
                segments.clear();
            }
        }
    }

    /**
     * Releases every source before clearing both collections.
     */
    public void clearAll() {
        synchronized (lock) {
            if (sources != null && segments != null) {
                for (MediaSource source : sources.values())
                    source.release();
                sources.clear();
            }
            if (segments != null)
                segments.clear();
        }
    }
}
