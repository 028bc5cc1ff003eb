/*
 * Shows an altitude reading as a two-line animated caption: a number in the upper band and a fixed
 * label in the lower band, both in a font loaded from app assets. The base constructor calls
 * initDefaults, which here supplies the group's two text effects and stretch icon. Layout, child
 * registration and later text updates are left to DualTextEffectGroup.
 */
package com.dorviria.surfaceanimation.gui.screen.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dorviria.surfaceanimation.R;

public class AltitudeEffectGroup extends DualTextEffectGroup {

    public AltitudeEffectGroup(Context context, Rect bounds) {
        super(context, bounds, 1);
    }

    public AltitudeEffectGroup(Context context, Rect bounds, float ratio) {
        super(context, bounds, ratio);
    }

    @Override
    protected void initDefaults() {
        // Effects are built only before the base initDefaults first sets ready, so later start
        // calls reuse them.
        if (!ready) {
            // Both texts are still null during construction, so these placeholders are always the
            // starting text.
            if (upText == null && downText == null) {
                upText = "1208";
                downText = "海拔";
            }
            Typeface typefaceAltitude = Typeface.createFromAsset(context.getAssets(), "fonts/abduction2002.ttf");
            TextMoveEffect effectUp = new TextMoveEffect(context, upText, 1000, true,
                    upBounds, typefaceAltitude, ratio);
            TextMoveEffect effectDown = new TextMoveEffect(context, downText, 1000, false,
                    downBounds, typefaceAltitude, ratio);
            setUpEffect(effectUp);
            setDownEffect(effectDown);
            setIcon(R.drawable.rect_color, center, ratio);
        }
        super.initDefaults();
    }

    /**
     * For example, 350 becomes "350" above the fixed label, and setText re-initialises both text
     * effects.
     */
    public void setAltitude(int altitude) {
        String txtUp = "" + altitude;
        String txtDown = "海拔";
        setText(txtUp, txtDown);
    }

    @Deprecated
    public static Bitmap renderAltitudeBitmap(Context context, String upText, String downText, long drawingTime) {
        // Each call builds a new group at screen-centred bounds, so the font and icon bitmap are
        // loaded again.
        AltitudeEffectGroup group = new AltitudeEffectGroup(context, getCenteredBounds(context));
        return (group.renderToBitmap(context, upText, downText, drawingTime));
    }


}
