/*
 * Supplies the two clocks StopwatchBase needs, wall-clock milliseconds and the monotonic
 * SystemClock reading, and turns a measured session into a SessionGoalEvent. Start time and
 * duration are read in seconds, so either exception propagates if start or the split is invalid.
 */
package com.optimizely.events;

import android.os.SystemClock;

import com.optimizely.Optimizely;
import com.optimizely.events.payload.GoalEvent;
import com.optimizely.events.payload.SessionGoalEvent;

public class SessionStopwatch extends StopwatchBase {

    private final Optimizely optimizely;

    public SessionStopwatch(Optimizely opt) {
        this.optimizely = opt;

    }

    // Builds a session goal event from the session start timestamp and the split, both in seconds
    public GoalEvent createSessionEvent(long goalId) throws ElapsedTimeException, CheckedElapsedTimeException {
        return new SessionGoalEvent(optimizely,
                Long.toString(goalId),
                EventsManager.EventType.MOBILE_SESSION.toString(),
                checkedElapsedTime(ElapsedUnit.SECONDS),
                elapsedTime(ElapsedUnit.SECONDS));
    }

    @Override
    public long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * A monotonic clock is used so that splits are unaffected by wall-clock changes.
     */
    @Override
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
