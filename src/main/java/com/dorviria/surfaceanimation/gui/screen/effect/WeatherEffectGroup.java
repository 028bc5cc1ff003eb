/*
 * Shows a temperature and a description as a two-line animated caption with a white stretch icon,
 * passing no typeface to the text effects. It builds its effects once, when the base constructor
 * first calls initDefaults. Layout and text updates are left to DualTextEffectGroup.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.dorviria.surfaceanimation.R;

public class WeatherEffectGroup extends DualTextEffectGroup {

    public WeatherEffectGroup(Context context, Rect bounds) {
        super(context, bounds, 1);
    }

    public WeatherEffectGroup(Context context, Rect bounds, float ratio) {
        super(context, bounds, ratio);
    }

    @Override
    protected void initDefaults() {
        if (!ready) {
            // Both texts are null during construction, so these placeholders are always the
            // starting text.
            if (upText == null && downText == null) {
                upText = "26℃";
                downText = "晴天";
            }
            TextMoveEffect effectUp = new TextMoveEffect(context, upText, 1000, true,
                    upBounds, null, ratio);
            TextMoveEffect effectDown = new TextMoveEffect(context, downText, 1000, false,
                    downBounds, null, ratio);
            setUpEffect(effectUp);
            setDownEffect(effectDown);
            setIcon(R.drawable.rect_white, center, ratio);
        }
        super.initDefaults();
    }

    /**
     * The degree sign is appended, so -3 becomes "-3℃"; Integer.MIN_VALUE is formatted like any
     * other number.
     */
    public void setWeather(int temperature, String description) {
        String txtUp = temperature + "℃";
        String txtDown = description;
        setText(txtUp, txtDown);
    }

    @Deprecated
    public static Bitmap renderWeatherBitmap(Context context, String upText, String downText, long drawingTime) {
        // Builds a new group at screen-centred bounds on every call.
        WeatherEffectGroup group = new WeatherEffectGroup(context, getCenteredBounds(context));
        return (group.renderToBitmap(context, upText, downText, drawingTime));
    }


}
