package talvetra.com.mklibrary.core.pool;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the colours that web pages pass ("r,g,b" or "r,g,b,a", each 0-255, or "#rrggbb") and
 * builds the small JSON answers sent back to them.
 */
public class ColorParser {

    public static int parseColor(String text) {
        return parseColor(text, Color.TRANSPARENT);
    }

    /** The colour in text, or defaultColor when text is empty or malformed. */
    public static int parseColor(String text, int defaultColor) {
        if (text == null || text.trim().length() == 0) {
            return defaultColor;
        }
        String value = text.trim();
        try {
            if (value.startsWith("#")) {
                return Color.parseColor(value);
            }
            String[] parts = value.split(",");
            if (parts.length != 3 && parts.length != 4) {
                return defaultColor;
            }
            int red = channel(parts[0]);
            int green = channel(parts[1]);
            int blue = channel(parts[2]);
            int alpha = parts.length == 4 ? channel(parts[3]) : 255;
            return Color.argb(alpha, red, green, blue);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    private static int channel(String part) {
        int value = Integer.parseInt(part.trim());
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException("out of range: " + value);
        }
        return value;
    }

    /** A JSON object with keys[i] set to values[i]. */
    public static JSONObject toJson(String[] keys, Object[] values) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keys.length && i < values.length; i++) {
            try {
                json.put(keys[i], values[i]);
            } catch (JSONException e) {
                // a key is never null here, so put does not fail
            }
        }
        return json;
    }
}
