// Stand-in for the Xiaomi push SDK (not served by any registry): holds the app's log sink.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public final class Logger {
    private static LoggerInterface logger;

    private Logger() {
    }

    public static void setLogger(Context context, LoggerInterface l) {
        logger = l;
        if (l != null) {
            l.setTag(context.getPackageName());
        }
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
