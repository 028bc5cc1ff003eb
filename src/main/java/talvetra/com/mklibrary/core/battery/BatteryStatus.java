/*
 * Holds a battery level and plug state and renders them through toString as a JSON object string.
 */
package talvetra.com.mklibrary.core.battery;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryStatus {

    /**
     * Stays -1 until setLevel is called, and is then written as given.
     */
    private float level = -1;

    private boolean plugged = false;

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        String jsonStr = "";
        try {
            json.put("level", Float.valueOf(level));
            json.put("is_plugged", plugged);
            jsonStr = json.toString();
        } catch (JSONException e) {
            // On failure toString returns the empty string.
            e.printStackTrace();
        }
        return jsonStr;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public void setPlugged(boolean plugged) {
        this.plugged = plugged;
    }

}
