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

    public Overlay setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public Overlay disableClick(boolean yes) {
        disableClick = yes;
        return this;
    }

    public Overlay disableClickThroughHole(boolean yes) {
        disableClickThroughHole = yes;
        return this;
    }

    public Overlay setStyle(Style s) {
        style = s;
        return this;
    }

    public Overlay setHolePadding(int padding) {
        holePadding = padding;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
        return this;
    }
}
