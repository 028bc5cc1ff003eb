/*
 * TimeChecker that always reports the time as not validated and ignores synced times.
 */
package com.talvetra.referee.hosts;

public class EmptyTimeChecker implements TimeChecker {
    @Override
    public boolean isTimeValid() {
        return false;
    }

    @Override
    public void syncTime(long newTime) {
    }
}
