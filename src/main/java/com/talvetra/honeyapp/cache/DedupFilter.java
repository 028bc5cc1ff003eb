/*
 * Removes list items whose keyOf value has already been seen, editing the given list in place.
 * filter starts a fresh pass. removeDuplicates keeps the seen keys and the running total, so
 * successive pages are deduplicated against the pages before them.
 */
package com.talvetra.honeyapp.cache;

import java.util.HashSet;
import java.util.List;

public abstract class DedupFilter<T> {
    HashSet<Object> seen = new HashSet<>();

    int total = 0;

    public abstract Object keyOf(T data);

    public List<T> filter(List<T> list) {
        seen.clear();
        total = 0;
        return removeDuplicates(list);
    }

    public List<T> removeDuplicates(List<T> list) {
        if (list != null) {
            // total counts items before any removal, so it includes the duplicates that get
            // dropped.
            total += list.size();
            // walks from the end, so of equal keys the last item is kept
            for (int i = list.size() - 1; i >= 0; i--) {
                T item = list.get(i);
                Object key = keyOf(item);
                if (seen.contains(key)) {
                    // Removing by index while walking downward leaves the indices still to visit
                    // unchanged. For example, keys [a, b, a] give [b, a].
                    list.remove(i);
                } else {
                    seen.add(key);
                }
            }
        }
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void reset() {
        seen.clear();
        total = 0;
    }
}
