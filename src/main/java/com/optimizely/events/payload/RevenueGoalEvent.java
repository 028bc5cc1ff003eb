package com.optimizely.events.payload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.Optimizely;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A goal event that also carries a revenue amount.
 */
public class RevenueGoalEvent extends GoalEvent {
    private final int revenueAmount;

    public RevenueGoalEvent(@NonNull Optimizely optimizely,
                            @NonNull String goalId, String description, int revenueAmount) {

        super (optimizely, goalId, description);
        this.revenueAmount = revenueAmount;
    }

    /**
     * @return the goal event JSON with the revenue amount added, or null if there is no goal event JSON
     */
    @Override
    @Nullable
    protected JSONObject toJson() {
        // A null result from the base passes through unchanged, so no revenue is sent for a goal
        // that affects no experiment.
        JSONObject object = super.toJson();

        if (object == null) {
            object = null;
        } else {
            try {
                // Revenue is sent under "v" as an int. If the put fails, the event is returned
                // without it.
                object.put("v", revenueAmount);
            } catch(JSONException e) {
                // do nothing
            }
        }

        return object;
    }
}
