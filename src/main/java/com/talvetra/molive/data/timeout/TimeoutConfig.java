package com.talvetra.molive.data.timeout;

/**
 * Settings for TimeoutHandler, built only through Builder. build() replaces a null logger and
 * non-positive times, so every field is always set and every time is greater than 0.
 */
public final class TimeoutConfig {

    final LogWriter logger;
    final int maxExecTime;
    /**
     * Delay in milliseconds between one check finishing and the next one being posted.
     */
    final int checkStep;

    private TimeoutConfig(final Builder builder) {
        logger = builder.logger;
        this.maxExecTime = builder.maxExecTime;
        this.checkStep = builder.checkStep;
    }


    /**
     * Builder which helps to build {@linkplain TimeoutConfig timeout Config} with
     * fine-tuning parameters.
     */
    public static class Builder {

        LogWriter logger;
        /**
         * Both values are in milliseconds. 4000 is also the fallback that applyDefaults() uses for
         * values <= 0.
         */
        int maxExecTime = 4000;
        int checkStep = 4000;




        /**
         * Sets the writer that receives reports of timed-out tasks.
         *
         * @param logger writer to use; a logcat writer is used if null
         */
        public Builder setLogger(LogWriter logger) {
            this.logger = logger;
            return this;
        }


        /**
         * Sets the execution time in milliseconds after which a task counts as timed out.<br />
         * Values &lt;= 0 fall back to 4000.
         *
         * @param maxExecTime must be &gt; 0
         */
        public Builder setMaxExecTime(int maxExecTime) {
            this.maxExecTime = maxExecTime;
            return this;
        }

        /**
         * Sets the delay in milliseconds between two timeout checks.<br />
         * Values &lt;= 0 fall back to 4000.
         *
         * @param checkStep must be &gt; 0
         */
        public Builder setCheckStep(int checkStep) {
            this.checkStep = checkStep;
            return this;
        }

        /**
         * Builds configured {@link TimeoutConfig} object
         */
        public TimeoutConfig build() {
            // Defaults are applied here, not in the setters, so setting 0 or null and then
            // building still gives a usable config.
            applyDefaults();
            return new TimeoutConfig(this);
        }

        private void applyDefaults() {
            if (logger == null) {
                logger = new TimeoutHandler.LogcatLogger();
            }
            if (maxExecTime <= 0) {
                maxExecTime = 4000;
            }
            if (checkStep <= 0) {
                checkStep = 4000;
            }
        }
    }
}
