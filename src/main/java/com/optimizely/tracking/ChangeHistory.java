package com.optimizely.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.optimizely.OptimizelyViewModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Undo history per (optimizelyId, propertyKey) pair. Each pair keeps a stack of changes, newest
 * first, plus a base state read from the view when the pair is first recorded. The base state is
 * never part of the stack, so size, isEmpty and hasChanges ignore it.
 */
public class ChangeHistory {
    /**
     * Shared by all instances and bumped by every Change, base states included, so ids are unique
     * across pairs and only grow.
     */
    private static int nextId = 0;

    // A property key is unique within an optimizely id.
    @NonNull private final Map<String, Map<String, PropertyHistory>> histories = new HashMap<>();
    private final int maxSize;
    private final long debounceMs;
    @NonNull private final OptimizelyViewModule viewModule;

    /**
     * Constructor.
     * @param maxHistorySize  the amount of changes per key to store before oldest thrown away.
     * @param debounceIntervalMs Changes occurring within this span of the immediate change get debounced.
     * @param optimizelyViewModule used to lookup current values.
     */
    public ChangeHistory(final int maxHistorySize, final long debounceIntervalMs,
                         @NonNull final OptimizelyViewModule optimizelyViewModule) {
        // The trim in recordChange runs before each push, so a stack holds up to maxHistorySize +
        // 1 changes. With the default of 1, maxSize is 2 and a third change drops the oldest. A
        // negative size gives 0 or less, and then no change is ever stored.
        maxSize = maxHistorySize + 1;
        debounceMs = debounceIntervalMs;
        viewModule = optimizelyViewModule;
    }

    /**
     * Constructor.
     * Uses a max size of 1 and a debounce of 200ms.
     * @param optimizelyViewModule used to lookup current values.
     */
    public ChangeHistory(@NonNull OptimizelyViewModule optimizelyViewModule) {
        this(1, 200L, optimizelyViewModule);
    }

    /**
     * Adds a change to be tracked.
     * @param optimizelyId    id the change occurs on.
     * @param propertyKey     key of the property that is being changed.
     * @param value           new value.
     */
    public void recordChange(@NonNull final String optimizelyId, @NonNull final String propertyKey,
                              @Nullable final Object value) {
        if (histories.get(optimizelyId) == null) {
            histories.put(optimizelyId, new HashMap<String, PropertyHistory>());
        }
        Map<String, PropertyHistory> propertyHistoryMap = histories.get(optimizelyId);
        assert propertyHistoryMap != null;

        // grab or make the PropertyHistory
        if (!propertyHistoryMap.containsKey(propertyKey)) {
            // The current view value is read before the first change is stored so that undo can
            // return to it. It is read only here, once per pair, and clearing the history later
            // does not refresh it.
            Change base = new Change(optimizelyId, propertyKey, viewModule.getViews().getPropertyValue(optimizelyId, propertyKey));
            propertyHistoryMap.put(propertyKey, new PropertyHistory(base));
        }
        PropertyHistory propertyHistory = propertyHistoryMap.get(propertyKey);
        assert propertyHistory != null;

        // debounce or store the new change.
        if (!propertyHistory.isEmpty() &&
                (System.currentTimeMillis() - propertyHistory.peek().timestampMs < debounceMs)) {
            Change change = propertyHistory.peek();
            assert change != null;
            change.value = value;
            change.timestampMs = System.currentTimeMillis();
        } else if (maxSize > 0) {
            // ensure there is always enough space for one more
            while (propertyHistory.size() >= maxSize) {
                propertyHistory.removeLast();
            }
            propertyHistory.push(new Change(optimizelyId, propertyKey, value));
        }
    }

    /**
     * Clears the history for a specific key pair.
     * @param optimizelyId key of the view to clear.
     * @param propertyKey  key of the property that is being cleared.
     * @return             null if no history existed, or the base state at this moment.
     */
    @Nullable
    public Change clearHistory(final String optimizelyId, final String propertyKey) {
        Map<String, PropertyHistory> changesForId = histories.get(optimizelyId);
        if (changesForId != null) {
            PropertyHistory history = changesForId.get(propertyKey);
            if (history != null) {
                history.clear();
                // This is the base captured when the pair was first recorded, not a fresh read.
                // The pair stays registered, so getAllKeys still lists it.
                return history.baseState;
            }
        }
        return null;
    }

    /**
     * Gets a list of all tracked view and property combinations.
     * @return List of all tracked view and property combinations.
     */
    @NonNull
    public List<Pair<String, String>> getAllKeys() {
        List<Pair<String, String>> currentKeys = new ArrayList<>();
        // Pairs whose stack is empty are included. Ids that getHistory registered with no
        // properties yield no pairs.
        for (String optimizelyId : histories.keySet()) {
            for (String propertyKey : histories.get(optimizelyId).keySet()) {
                currentKeys.add(new Pair<>(optimizelyId, propertyKey));
            }
        }
        return currentKeys;
    }

    /**
     * A LIFO stack of the changes to a single property.
     */
    public static class PropertyHistory extends LinkedList<Change> {
        /**
         * Kept outside the list so that popping or clearing the stack never loses it.
         */
        private final Change baseState;
        public PropertyHistory(final Change base) {
            this.baseState = base;
        }
    };

    /**
     * End to end representation of an entry in the undo stack.
     */
    public static class Change {
        public final int changeId;
        public final String optimizelyId;
        public final String propertyKey;
        public Object value;
        /**
         * Refreshed on each debounced overwrite, and recordChange compares it against debounceMs.
         */
        private long timestampMs;

        public Change(final String optimizelyId, final String propertyKey, @Nullable final Object value) {
            this.optimizelyId = optimizelyId;
            this.propertyKey = propertyKey;
            this.value = value;
            this.changeId = ChangeHistory.nextId++;
            this.timestampMs = System.currentTimeMillis(); // used for debounce
        }
    }

    /**
     * Removes the top of the stack. Can be called repeatedly.
     * @param optimizelyId key of the view to undo.
     * @param propertyKey key of the property to undo.
     * @return the new state after undoing, or null if there is no change to undo.
     */
    @Nullable
    public Change undoChange(final String optimizelyId, final String propertyKey) {
        // remove the most recent item
        Map<String, PropertyHistory> changesForId = histories.get(optimizelyId);
        if (changesForId != null) {
            PropertyHistory history = changesForId.get(propertyKey);
            if (history != null) {
                // Popping an empty stack is skipped, so repeated calls keep returning the base
                // state. Null only means the pair was never recorded.
                if (!history.isEmpty()) { history.pop(); }
                return history.isEmpty() ? history.baseState : history.peek();
            }
        }
        return null;
    }

    /**
     * Removes the change with the given id wherever it sits in the stack. It returns the new top,
     * or the base state if the stack is now empty. An unknown id removes nothing but still returns
     * the top. Unlike undoChange, an empty or missing stack gives null.
     */
    public @Nullable Change removeChange(String optimizelyId, String propertyKey, int changeId) {
        Map<String, PropertyHistory> changesForId = histories.get(optimizelyId);
        if (changesForId != null) {
            PropertyHistory history = changesForId.get(propertyKey);
            if ((history != null) && !(history.isEmpty())) {
                for (Change change : history) {
                    if (change.changeId == changeId) {
                        // Leaving the loop right after the removal keeps the for-each iterator
                        // from advancing over a modified list, which would throw
                        // ConcurrentModificationException.
                        history.remove(change);
                        break;
                    }
                }
                return history.isEmpty() ? history.baseState : history.peek();
            }
        }
        return null;
    }

    /**
     * Fetches the history for  a specific key pair.
     * @param optimizelyId key of the view.
     * @param propertyKey  key of the property.
     * @return history.
     */
    @Nullable
    public PropertyHistory getHistory(String optimizelyId, String propertyKey) {
        // Even a plain lookup registers an empty map for an unknown id. The result is null if the
        // property was never recorded.
        if (histories.get(optimizelyId) == null) {
            histories.put(optimizelyId, new HashMap<String, PropertyHistory>());
        }
        Map<String, PropertyHistory> propertyHistoryMap = histories.get(optimizelyId);
        assert propertyHistoryMap != null;
        return propertyHistoryMap.get(propertyKey);
    }

    /**
     * Gets true if the propertyKey at the specified optimizelyId has tracked changes.
     * @param optimizelyId id of the view.
     * @param propertyKey key of the property.
     * @return true if the provided key pair has 1+ changes, false otherwise.
     */
    public boolean hasChanges(String optimizelyId, String propertyKey) {
        Map<String, PropertyHistory> changesForId = histories.get(optimizelyId);
        if (changesForId != null) {
            Queue<Change> history = changesForId.get(propertyKey);
            return history != null && !history.isEmpty();
        }
        return false;
    }

    /**
     * Gets the last effective values of all the tracked properties at the provided optimizelyId.
     * @param optimizelyId id of the view.
     * @return a Map of the last updated properties to their last updated values.
     */
    @NonNull
    public Map<String, Object> getProperties(String optimizelyId) {
        Map<String, Object> propertiesMap = new HashMap<>();

        Map<String, PropertyHistory> changesForId = histories.get(optimizelyId);
        if (changesForId != null) {
            for (String propertyKey : changesForId.keySet()) {
                PropertyHistory history = changesForId.get(propertyKey);
                if (history != null) {
                    assert history.baseState != null;
                    // The top of the stack wins, and with no changes left the base value is
                    // reported. Values may be null.
                    propertiesMap.put(propertyKey, history.isEmpty() ? history.baseState.value : history.peek().value);
                }
            }
        }
        return propertiesMap;
    }
}
