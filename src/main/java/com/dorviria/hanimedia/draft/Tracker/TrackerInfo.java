/*
 * Keeps a list of timestamped TrackerItems for each track name and answers which item applies at a
 * given time. putTrackerItem appends items. Lookups binary-search a list with a timestamp-only
 * comparator and a throwaway probe item. getTracker only reads, while getAllTrackers picks one
 * item per track and drops the items before it, changing the shared lists.
 */
package com.dorviria.hanimedia.draft.Tracker;

import android.util.Log;

import com.dorviria.mcamera.util.CollectionsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class TrackerInfo implements Serializable {

    private int filterIndex;
    private int gpsIndex;

    /**
     * Lists are only appended to, so binary search on them is valid only if items for a key arrive
     * in non-decreasing timestamp order.
     */
    private HashMap<String, ArrayList<TrackerItem>> mTrackerMap = new HashMap<>();

    public TrackerInfo() {

    }


    public void putTrackerItem(String key, TrackerItem trackerItem) {
        ArrayList<TrackerItem> list = mTrackerMap.get(key);
        if (list == null) {
            list = new ArrayList<>();
            mTrackerMap.put(key, list);
        }
        // index is the item's position at insertion, 0 for the first item of a key; any index the
        // item already had is overwritten.
        trackerItem.index = list.size();
        list.add(trackerItem);
        Log.e("tracker", "putTrackerItem " + key);
    }

    public void removeAll(String key) {
        mTrackerMap.remove(key);
    }


    public TrackerItem getTracker(String trackerName, long timestamp) {

        if (this.mTrackerMap != null) {

            ArrayList<TrackerItem> list = this.mTrackerMap.get(trackerName);
            if (list == null) {
                return null;
            }
            // Probe item for the search. The comparator reads only timestamps, so the probe's
            // payload never matters.
            TrackerItem mItem = new TrackerItem(new
                    AbsTrackerData() {
                        @Override
                        protected String getTrackerClassName() {
                            return "compare";
                        }

                        @Override
                        public String getTrackerType() {
                            return "compare";
                        }
                    }
                    , timestamp
            );

            // With no exact match binarySearch returns a negative insertion point, which is then
            // turned into the nearest earlier item, or the first item when none is earlier.
            int find = Collections.binarySearch(list, mItem, getSepComparator());
            // Example with timestamps 0, 100, 200: 150 gives -3, so index 1 (the item at 100); 250
            // gives -4, so index 2; -5 gives -1, which is clamped to 0, the first item; 100
            // matches index 1 directly.
            find = find < 0 ? Math.max(0, -find - 2) : find;
            if (find > 1) {
                TrackerItem item = list.get(find);
                if (item.getTimeStamp() > timestamp) {
                    find--;
                }
            }
            // An empty list still yields find 0, so this check is what makes the call return null
            // instead of throwing.
            if (list != null && list.size() > 0) {
                return list.get(find);
            }

        }
        return null;
    }

    /**
     * Orders by timestamp; the lists are kept in insertion order, so items sharing a timestamp
     * stay in that order.
     */
    public Comparator<TrackerItem> getSepComparator() {
        return new Comparator<TrackerItem>() {

            @Override
            public int compare(TrackerItem trackerInfo, TrackerItem trackerInfo2) {
                return Long.compare(trackerInfo.getTimeStamp(), trackerInfo2.getTimeStamp());
            }
        };
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public int getGpsIndex() {
        return gpsIndex;
    }

    public void setGpsIndex(int gpsIndex) {
        this.gpsIndex = gpsIndex;
    }


    /**
     * Only keys with a non-empty list can get an entry in the returned map.
     */
    public Map<String, TrackerItem> getAllTrackers(long timestamp) {
        Map<String, TrackerItem> lst = new HashMap<>();
        if (mTrackerMap != null) {

            for (Map.Entry<String, ArrayList<TrackerItem>> entry : mTrackerMap.entrySet()) {
                ArrayList<TrackerItem> list = entry.getValue();
                TrackerItem mItem = new TrackerItem(new
                        AbsTrackerData() {
                            @Override
                            protected String getTrackerClassName() {
                                return "compare";
                            }

                            @Override
                            public String getTrackerType() {
                                return "compare";
                            }
                        }
                        , timestamp
                );
                int find = CollectionsUtils.binaryLeftSearch(list, mItem, getSepComparator());
                // Any negative search result selects the first item.
                find = find < 0 ? 0 : find;
                if (find > 1) {
                    TrackerItem item = list.get(find);
                    if (item.getTimeStamp() > timestamp) {
                        find--;
                    }
                }
                if (list != null && list.size() > 0) {
                    lst.put(entry.getKey(), list.get(find));
                    // Drops the find items before the chosen one so it becomes the list head. With
                    // 0, 100, 200 and find 1, the list becomes 100, 200, and a later call with an
                    // earlier time can no longer reach 0.
                    for (int i = 0; i < find; i++) {
                        try {
                            list.remove(0);
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            }
        }
        return lst;
    }

    /**
     * Plain start/end pair; as a non-static inner class, each instance needs an enclosing
     * TrackerInfo.
     */
    public class TrackerRange {
        public long start;
        public long end;
    }
}
