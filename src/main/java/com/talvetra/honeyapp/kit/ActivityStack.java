/*
 * Keeps one process-wide list of activities in the order they were pushed, and uses it to finish
 * the earliest instance of an activity class once too many of that class are open. Callers push an
 * activity when it starts and remove it when it ends. finishExcess and trimToLimit count entries
 * of the same class by class name and finish the oldest one. The single instance comes from a
 * lazily loaded holder class.
 */
package com.talvetra.honeyapp.kit;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    public static final int MAX_ACTIVITIES = 3;

    /**
     * This is null until the first push, so getActivities returns null before then.
     */
    private List<Activity> activities;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void push(Activity activity) {
        if (activities == null) {
            activities = new ArrayList<>();
        }
        this.activities.add(activity);
    }

    public void remove(Activity activity) {
        // List.remove(Object) drops only the first equal entry, so an activity pushed twice must
        // be removed twice.
        if (activities != null && activities.size() > 0 && activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public void finishExcess(Activity activity) {
        trimToLimit(activity, MAX_ACTIVITIES);
    }

    // Finishes the earliest instance of the same class once more than maxSize are open
    public void trimToLimit(Activity activity, int maxSize) {
        int instanceSize = countInstances(activity.getClass());
        // With MAX_ACTIVITIES at 3, pushing a fourth instance of one class gives a count of 4,
        // which is over the limit, so the oldest of the four is finished.
        if (instanceSize > maxSize) {
            finishOldestOfSameClass(activity);
        }
    }

    private void finishOldestOfSameClass(Activity activity) {
        // The scan starts at index 0, the oldest push. Only the first entry of the matching class
        // is looked at: if it is already finishing or destroyed, the loop stops without finishing
        // or removing anything.
        for (int i = 0, len = activities.size(); i < len; i++) {
            Activity act = activities.get(i);
            if (!TextUtils.equals(act.getClass().getName(), activity.getClass().getName())) {
                continue;
            }
            if (!act.isDestroyed() && !act.isFinishing()) {
                act.finish();
                activities.remove(i);
            }
            break;
        }
    }

    public int countInstances(Class c) {
        int result = 0;
        if (activities == null || activities.size() <= 0) {
            return 0;
        }
        for (int i = 0; i < activities.size(); i++) {
            if (TextUtils.equals(activities.get(i).getClass().getName(), c.getName())) {
                result++;
            }
        }
        return result;
    }

    private static class InstanceHolder {
        public static ActivityStack INSTANCE = new ActivityStack();
    }
}
