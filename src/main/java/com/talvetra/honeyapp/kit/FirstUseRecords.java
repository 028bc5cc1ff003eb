/*
 * Records the first time a feature tip was shown, as a millisecond timestamp in FeaturePreferences
 * under each key. A stored value of 0, the default when the key is absent, means never recorded.
 */
package com.talvetra.honeyapp.kit;

import com.talvetra.honeyapp.preferences.FeaturePreferences;

public class FirstUseRecords {

    /**
     * 录制引导提示
     */
    public static final String KEY_RECORD_TIME                = "first_use_record_time";
    /**
     * 删除提示
     */
    public static final String KEY_DELETE_TIME                = "first_use_delete_time";
    /**
     * 添加录制提示
     */
    public static final String KEY_ADD_RECORD_TIME            = "first_use_add_record_time";
    /**
     * 编辑提示
     */
    public static final String KEY_EDIT_TIP                   = "first_use_edit_tip";
    /**
     * 推荐滑动提示
     */
    public static final String KEY_RECOMMEND_SLIDE            = "first_use_recommend_slide";
    /**
     * 一周一次添加记录提示
     */
    public static final String KEY_ADD_VIDEO_WEEKLY_TIP      = "add_video_weekly_tip";
    /**
     * filter提示
     */
    public static final String KEY_FILTER_TIP                 = "first_use_filter_tip";

    /**
     * 判断是否第一次使用
     *
     * @param key 第一次使用的标识
     * @return true 是第一次使用,false否
     */
    public static boolean isFirstUse(final String key) {
        // This stays true until recordFirstUse stores a timestamp for the key.
        long firstOpenTime = FeaturePreferences.getLong(key, 0);
        return firstOpenTime == 0;
    }

    /**
     * 记录第一次使用时间.
     *
     * @param key 第一次使用的标识
     */
    public static void recordFirstUse(final String key) {
        final long currentTime = System.currentTimeMillis();
        FeaturePreferences.putLong(key, currentTime);
    }


    /**
     * 判断当前时间是否已经超过一周了
     *
     * @return true 超过一周，false 没超过
     */
    public static boolean isExpiredAfterWeek(final String key) {
        long firstOpenTime = FeaturePreferences.getLong(key, 0);
        // A key with no record never counts as expired.
        if (firstOpenTime <= 0) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        // 1000 * 60 * 60 * 24 * 7 is 604,800,000 ms, which fits in an int. With a record at T,
        // this returns true from T + 604,800,001 ms on. A key used for weekly tips has to be
        // recorded again to restart the week.
        if (currentTime - firstOpenTime > 1000 * 60 * 60 * 24 * 7) {
            return true;
        }

        return false;
    }
}
