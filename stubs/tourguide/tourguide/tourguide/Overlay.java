// Stand-in for the TourGuide library (not served by any registry), under the names the app calls:
// the dimmed layer over the screen.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.View;

public class Overlay {
    public enum Style {
        CIRCLE, RECTANGLE, ROUNDED_RECTANGLE, NO_HOLE
    }

    int backgroundColor = Color.parseColor("#55000000");
    boolean disableClick;
    boolean disableClickThroughHole;
    Style style = Style.CIRCLE;
    int holePadding;
    View.OnClickListener onClickListener;

    /** setBackgroundColor */
    public Overlay a(int color) {
        backgroundColor = color;
        return this;
    }

    /** disableClick */
    public Overlay a(boolean yes) {
        disableClick = yes;
        return this;
    }

    /** disableClickThroughHole */
    public Overlay b(boolean yes) {
        disableClickThroughHole = yes;
        return this;
    }

    /** setStyle */
    public Overlay a(Style s) {
        style = s;
        return this;
    }

    /** setHolePadding */
    public Overlay c(int padding) {
        holePadding = padding;
        return this;
    }

    /** setOnClickListener */
    public Overlay a(View.OnClickListener listener) {
        onClickListener = listener;
        return this;
    }
}
