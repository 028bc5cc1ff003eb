package talvetra.com.mklibrary.core.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The timing of opening one url in the web container.
 */
public class OpenUrlLog extends LogEventBase {

    private final String url;
    private long startTime;
    private long duration;
    private boolean cacheable;

    public OpenUrlLog(String url) {
        this.url = url;
    }

    @Override
    public String getType() {
        return ACTION_OPEN_URL;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void setDuration(long millis) {
        duration = millis;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    /** Whether the log is kept (OpenUrlLogStore) until the page reports its load. */
    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put(KEY_URL, url);
            json.put(KEY_T_ALL, duration);
        } catch (JSONException e) {
            // keys are never null
        }
        return json;
    }
}
