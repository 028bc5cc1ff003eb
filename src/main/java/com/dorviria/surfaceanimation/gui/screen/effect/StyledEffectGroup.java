/*
 * A two-line caption group with setters for speed, weather and altitude readings. The upper line
 * uses an asset font, the lower line a named bold family, with a white stretch icon below. Like
 * the other groups, it builds its effects once, when the base constructor first calls
 * initDefaults. setBounds moves the group after construction by recomputing the bands and pushing
 * them into the existing effects.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Pair;

import com.dorviria.surfaceanimation.R;

public class StyledEffectGroup extends DualTextEffectGroup {

    public StyledEffectGroup(Context context, Rect bounds) {
        super(context, bounds, 1);
    }

    public StyledEffectGroup(Context context, Rect bounds, float ratio) {
        super(context, bounds, ratio);
    }

    /**
     * A square whose side is one fifth of the screen width: a screen 1080 pixels wide gives
     * 216x216.
     */
    public static Pair<Integer, Integer> getIconSize(Context context) {
        Rect bounds = DualTextEffectGroup.getScreenBounds(context);
        return (new Pair<Integer, Integer>(bounds.width() / 5, bounds.width() / 5));
    }

    @Override
    protected void initDefaults() {
        if (!ready) {
            // This is always true during construction, so these placeholders are the starting
            // text.
            if (upText == null && downText == null) {
                upText = "26℃";
                downText = "晴天";
            }
            Typeface typefaceSpeed = Typeface.createFromAsset(context.getAssets(), "fonts/StickerFont-Bold.otf");
            TextMoveEffect effectUp = new TextMoveEffect(context, upText, 1000, true, upBounds, typefaceSpeed, ratio);
            // Typeface.create falls back to a default family when the named family is not
            // installed.
            Typeface typefaceDown = Typeface.create("楷体", Typeface.BOLD);
            TextMoveEffect effectDown = new TextMoveEffect(context, downText, 1000, false, downBounds, typefaceDown, ratio);
            setUpEffect(effectUp);
            setDownEffect(effectDown);
            setIcon(R.drawable.rect_white, center, ratio);
        }
        super.initDefaults();
    }

    public void setSpeed(int speed) {
        String txtUp = "" + speed;
        String txtDown = "KM/H";
        setText(txtUp, txtDown);
    }

    public void setWeather(int temperature, String description) {
        String txtUp = temperature + "℃";
        String txtDown = description;
        // Integer.MIN_VALUE marks a missing reading and shows 0 with a fixed no-data label;
        // otherwise 26 becomes "26℃" above the description.
        if (temperature == Integer.MIN_VALUE) {
            txtUp = 0 + "";
            txtDown = "无数据";
        } else {
            txtUp = temperature + "℃";
            txtDown = description;
        }
        setText(txtUp, txtDown);
    }

    public void setAltitude(int altitude) {
        String txtUp = "" + altitude;
        String txtDown = "海拔";
        setText(txtUp, txtDown);
    }

    @Deprecated
    public static Bitmap renderStyledBitmap(Context context, String upText, String downText, long drawingTime) {
        // Renders through a WeatherEffectGroup, so the output uses that group's typefaces and
        // white icon.
        WeatherEffectGroup group = new WeatherEffectGroup(context, getCenteredBounds(context));
        return (group.renderToBitmap(context, upText, downText, drawingTime));
    }


    /**
     * Needs the effects already built, as they are after construction. A 500x250 rect at the
     * origin gives bands covering y 0-150 and 150-250, and a centre at (250, 150).
     */
    public void setBounds(Rect rect) {
        bounds = rect;
        int h = bounds.height();
        int w = bounds.width();

        upBounds = new Rect(bounds.left, bounds.top,
                bounds.left + bounds.width(), bounds.top + (bounds.height() / 5) * 3);
        downBounds = new Rect(bounds.left, (bounds.height() / 5) * 3 + bounds.top,
                bounds.left + bounds.width(), bounds.top + bounds.height());
        center = new Point(w / 2 + bounds.left, (h / 5) * 3 + bounds.top);
        upEffect.setClipRect(upBounds);
        downEffect.setClipRect(downBounds);
        stretch.setOrigin(center);
    }



}
