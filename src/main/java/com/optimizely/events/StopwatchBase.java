/*
 * Measures a span on a monotonic clock while also recording the wall-clock moment it began. start
 * records both readings and clears the stop reading, stop records the monotonic end, and the
 * readers derive results from these three fields. A split is only valid once stop has run after
 * start.
 */
package com.optimizely.events;

public abstract class StopwatchBase implements Stopwatch {
    private long startTimestamp;
    private long startElapsed;
    private long stopElapsed;
    private static final int SECONDS_PER_DAY = 60 * 60 * 24;
    /**
     * Set by start and never cleared, so isRunning stays true after stop.
     */
    private boolean started;

    @Override
    public void start() {
        startTimestamp = currentTime();

        startElapsed = elapsedRealtime();
        // Until stop runs, a zero stop reading is below any positive start reading, so
        // isSplitValid fails and duration throws.
        stopElapsed = 0; // reset the stop time

        started = true;
    }

    @Override
    public void stop() {

        stopElapsed = elapsedRealtime();
    }

    @Override
    public boolean isRunning() {
        return started;
    }

    @Override
    public long duration() throws ElapsedTimeException {
        if (!isStartValid() || !isSplitValid()) {
            throw new ElapsedTimeException("Tried to get split when watch had invalid state");
        }
        // Example: start at elapsed 5000, stop at 12500 gives 7500 ms, which SECONDS turns into 7
        // by integer division.
        return stopElapsed - startElapsed;
    }

    @Override
    public long elapsedTime(ElapsedUnit unit) throws ElapsedTimeException {
        switch (unit) {
            case SECONDS:
                return duration() / 1000;
            default:
                return duration();
        }

    }

    @Override
    public long checkedDuration() throws CheckedElapsedTimeException {
        if (!isStartValid()) {
            throw new CheckedElapsedTimeException("Start timestamp is invalid");
        }
        // Returns the wall-clock start in milliseconds, not a span.
        return startTimestamp;
    }

    @Override
    public long checkedElapsedTime(ElapsedUnit unit) throws CheckedElapsedTimeException {
        switch (unit) {
            case SECONDS:
                return checkedDuration() / 1000;
            default:
                return checkedDuration();
        }

    }

    @Override
    public long now() {
        // EventsManager subtracts this from a fresh monotonic reading to get the time since the
        // last stop.
        return stopElapsed;
    }

    @Override
    public long elapsedTimeOrZero(ElapsedUnit unit) {
        // Invalid state yields 0 here instead of an exception.
        long elapsed = (isStartValid() && isSplitValid()) ? stopElapsed - startElapsed : 0;
        switch (unit) {
            case SECONDS:
                return elapsed / 1000;
            default:
                return elapsed;
        }

    }

    private boolean isStartValid() {
        if (startTimestamp < 0) {
            return false;
        }
        return true;
    }

    private boolean isSplitValid() {
        if (startElapsed < 0 || stopElapsed < 0) {
            return false;
        }
        if (stopElapsed < startElapsed) {
            return false;
        }
        return true;
    }

    public abstract long currentTime();

    public abstract long elapsedRealtime();
}
