/*
 * Plain holder for one notification's id, texts, tap intent and icon resource. NotificationHelper
 * reads it, adds FLAG_ACTIVITY_CLEAR_TOP to the given intent, and replaces an iconRes below 1 with
 * the default app icon.
 */
package com.talvetra.honeyapp.foundation.notification;

import android.content.Intent;

/**
 * Notification的数据模型
 */
public class NotificationData {
    /**
     * 通知的Id
     */
    public int notifyId;
    /**
     * 标题
     */
    public String title, message, tickerText;
    public Intent intent;
    public int iconRes;

    public NotificationData(int notifyId, String title, String message, String tickerText, Intent intent, int iconRes) {
        this.notifyId = notifyId;
        this.title = title;
        this.message = message;
        this.tickerText = tickerText;
        this.intent = intent;
        this.iconRes = iconRes;

    }

}
