package com.dorviria.pipline.source;

/** Where a pipeline engine takes its filters from. */
public interface FilterSource {
}
