package com.optimizely.events;

/**
 * Basic Stopwatch interface to calculate elapsed time.
 */

public interface Stopwatch {

    /**
     * Elapsed time that may fail with an {@link ElapsedTimeException}
     *
     * @param unit the unit to report the time in
     * @return elapsed time in specific time unit
     */
    long elapsedTime (ElapsedUnit unit) throws ElapsedTimeException;

    /**
     * Elapsed time that may fail with a {@link CheckedElapsedTimeException}
     *
     * @param unit the unit to report the time in
     * @return elapsed time in specific time unit
     * @throws CheckedElapsedTimeException
     */
    long checkedElapsedTime (ElapsedUnit unit) throws CheckedElapsedTimeException;

    /**
     * Elapsed time time in safe mode
     *
     * @param unit the unit to report the time in
     * @return elapsed time in specific time unit or zero if not possible
     */
    long elapsedTimeOrZero (ElapsedUnit unit);

    /**
     * Start the timer
     */
    void start ();

    /**
     * Stop the timer
     */
    void stop ();

    /**
     * Check is running
     * @return true if the stopwatch is running
     */
    boolean isRunning ();

    /**
     * Duration of the process that may fail with an {@link ElapsedTimeException}
     * @return duration
     * @throws ElapsedTimeException
     */
    public long duration () throws ElapsedTimeException;

    /**
     * Duration of the process that may fail with a {@link CheckedElapsedTimeException}
     * @return duration
     * @throws CheckedElapsedTimeException
     */
    long checkedDuration () throws CheckedElapsedTimeException;

    /**
     * Possible units to calculate elapsed time
     */
    public enum ElapsedUnit {
        /**
         * SECONDS is the only unit, so elapsed-time calls can only be asked for seconds.
         */
        SECONDS,
    }

    /**
     * A class nested in an interface is implicitly public and static, so it is created as new
     * Stopwatch.ElapsedTimeException() without a Stopwatch instance.
     */
    public class ElapsedTimeException extends Exception {
        /**
         * Creates a new instance of this class with no detail message.
         */
        public ElapsedTimeException() {
        }

        /**
         * Constructs an instance of this class with the specified detail message.
         *
         * @param message the detailed message
         */
        public ElapsedTimeException(String message) {
            super(message);
        }

        /**
         * Create a new elapsed time exception with a detail message and a nested exception.
         *
         * @param message the detailed message
         * @param e the nested exception
         */
        public ElapsedTimeException(String message, Throwable e) {
            // The nested exception is kept as the cause, so getCause returns it.
            super(message, e);
        }

        /**
         * Create a new elapsed time exception with a nested exception.
         *
         * @param e the nested exception
         */
        public ElapsedTimeException(Throwable e) {
            super(e);
        }
    }

    /**
     * This extends Exception just like ElapsedTimeException, so both are checked exceptions that
     * callers must catch or declare. The two types differ only in name.
     */
    public class CheckedElapsedTimeException extends Exception {
        /**
         * Creates a new instance of this class with no detail message.
         */
        public CheckedElapsedTimeException() {
        }

        /**
         * Constructs an instance of this class with the specified detail message.
         *
         * @param message the detailed message
         */
        public CheckedElapsedTimeException(String message) {
            super(message);
        }

        /**
         * Create a new elapsed time exception with a detail message and a nested exception.
         *
         * @param message the detailed message
         * @param e the nested exception
         */
        public CheckedElapsedTimeException(String message, Throwable e) {
            super(message, e);
        }

        /**
         * Create a new elapsed time exception with a nested exception.
         *  @param e the nested exception
         */
        public CheckedElapsedTimeException(Throwable e) {
            // Without a message argument, the detail message is taken from the nested exception.
            super(e);
        }
    }

    /**
     * Returns the current value of the timer.
     *
     * @return The current value of the timer.
     */
    public long now();
}
