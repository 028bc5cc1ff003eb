package talvetra.com.mklibrary.core.event;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A log event that is valid once it has a type, and is written as its type and time.
 */
public abstract class LogEventBase extends AbstractLogEvent {

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(type);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_TYPE, type);
            json.put("timestamp", timestamp);
        } catch (JSONException e) {
            // keys are never null
        }
        return json;
    }
}
