package com.optimizely.events.payload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.Optimizely;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A goal event that carries the session begin time and session length.
 */
public class SessionGoalEvent extends GoalEvent {
    private final long sessionBeginTime;
    private final long sessionLength;

    public SessionGoalEvent(@NonNull Optimizely optimizely, @NonNull String goalId,
                            String description, long sessionBeginTime, long sessionLength) {

        super (optimizely, goalId, description);
        this.sessionBeginTime = sessionBeginTime;
        this.sessionLength = sessionLength;
    }

    /**
     * @return the goal event JSON with the session time and length, or null if there is no goal event JSON
     */
    @Override
    @Nullable
    protected JSONObject toJson() {
        // A null from the base is returned as is, so the session values are only added to an event
        // that exists.
        JSONObject object = super.toJson();

        if (object == null) {
            object = null;
        } else {
            try {
                // The current "time" from the common fields is replaced by the session begin time.
                // Both values are written as strings, like the base fields.
                object.remove("time");
                object.put("time", Long.toString(sessionBeginTime));
                object.put("v", Long.toString(sessionLength));
            } catch(JSONException e) {
                // do nothing
            }
        }

        return object;
    }
}
