package talvetra.com.mklibrary.core.pool;

import com.talvetra.mdlog.MDLog;

/**
 * Static tagged log of the web container; printed through MDLog.
 */
public class MKLog {

    public static void log(String tag, String msg) {
        MDLog.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        MDLog.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        MDLog.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        MDLog.e(tag, msg);
    }
}
