/*
 * CancelEvent subclass carrying a list of filter strings; the list reference is kept and returned
 * as given.
 */
package com.talvetra.honeyapp.clip;

import java.util.List;

public class FilterEvent extends CancelEvent {

    List<String> filter;

    public FilterEvent(List<String> filter) {
        this.filter = filter;
    }

    public List<String> getFilter() {
        return filter;
    }

    public void setFilter(List<String> filter) {
        this.filter = filter;
    }
}
