package com.dorviria.pipline.api.record;

/** Collects the numbers of a recording session for its reports. */
public interface MediaStatsCollector {
    void collect(String key, Object value);
}
