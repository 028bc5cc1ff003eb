/*
 * Reports whether time has been validated and accepts newly synced times.
 */
package com.talvetra.referee.hosts;

public interface TimeChecker {
    // 时间是否校验通过
    boolean isTimeValid();

    // 将同步到的时间传入
    void syncTime(long newTime);
}
