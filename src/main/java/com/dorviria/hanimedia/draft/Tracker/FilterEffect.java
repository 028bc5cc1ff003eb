/*
 * Plain holder of a filter name and index, with a no-argument constructor.
 */
package com.dorviria.hanimedia.draft.Tracker;

public class FilterEffect {

    private String filterName;

    public FilterEffect() {
    }

    private int filterIndex;
}
