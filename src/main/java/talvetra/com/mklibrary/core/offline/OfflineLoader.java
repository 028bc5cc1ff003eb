package talvetra.com.mklibrary.core.offline;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The meta data of an offline package: its version and how often (in minutes) to check for a
 * newer one.
 */
public class OfflineLoader {

    private final int version;
    private final long checkInterval;

    public OfflineLoader(int version, long checkInterval) {
        this.version = version;
        this.checkInterval = checkInterval;
    }

    /** Reads {"version": n, "check_interval": minutes}. */
    public static OfflineLoader fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new OfflineLoader(object.optInt("version", 0), object.optLong("check_interval", 0));
    }

    public int getVersion() {
        return version;
    }

    public long getCheckInterval() {
        return checkInterval;
    }
}
