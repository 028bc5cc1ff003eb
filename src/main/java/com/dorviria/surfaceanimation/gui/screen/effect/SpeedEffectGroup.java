/*
 * Shows a speed reading as a two-line animated caption, with the number above and a unit label
 * below, in an asset font. It creates its text effects and stretch icon once, when the base
 * constructor first calls initDefaults. Layout and text updates rely on DualTextEffectGroup.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dorviria.surfaceanimation.R;

public class SpeedEffectGroup extends DualTextEffectGroup {

    public SpeedEffectGroup(Context context, Rect bounds) {
        super(context, bounds, 1);
    }

    public SpeedEffectGroup(Context context, Rect bounds, float ratio) {
        super(context, bounds, ratio);
    }

    @Override
    protected void initDefaults() {
        // Effects are built only before the base initDefaults sets ready, so restarts reuse them.
        if (!ready) {
            // Both texts are always null during construction, so these placeholders become the
            // starting text.
            if (upText == null && downText == null) {
                upText = "89";
                downText = "KM/H";
            }
            Typeface typefaceSpeed = Typeface.createFromAsset(context.getAssets(), "fonts/Linebeam.ttf");
            TextMoveEffect effectUp = new TextMoveEffect(context, upText, 1000, true, upBounds, typefaceSpeed, ratio);
            TextMoveEffect effectDown = new TextMoveEffect(context, downText, 1000, false, downBounds, typefaceSpeed, ratio);
            setUpEffect(effectUp);
            setDownEffect(effectDown);
            setIcon(R.drawable.rect_color, center, ratio);
        }
        super.initDefaults();
    }

    @Deprecated
    public static Bitmap renderSpeedBitmap(Context context, String upText, String downText, long drawingTime) {
        // Builds a new group at screen-centred bounds on every call.
        SpeedEffectGroup group = new SpeedEffectGroup(context, getCenteredBounds(context));
        return (group.renderToBitmap(context, upText, downText, drawingTime));
    }

    /**
     * For example, 120 becomes "120" above the fixed unit label.
     */
    public void setSpeed(int speed) {
        String txtUp = "" + speed;
        String txtDown = "KM/H";
        setText(txtUp, txtDown);
    }



}
