package talvetra.com.mklibrary.core.pool;

import android.content.Context;

import com.talvetra.honeyapp.DeviceInfoUtil;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The application context for the web container, and the ids that tell its pages apart.
 */
public class AppContextHolder {

    private static final AtomicLong pageCounter = new AtomicLong();

    public static Context getAppContext() {
        return DeviceInfoUtil.getAppContext();
    }

    /** An id unique to one page in this process. */
    public static String generatePageId() {
        return "page_" + System.currentTimeMillis() + "_" + pageCounter.incrementAndGet();
    }
}
