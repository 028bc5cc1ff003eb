// Stand-in for the TourGuide library (not served by any registry), under the names the app calls:
// the tip shown beside the highlighted view.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

public class ToolTip {
    View customView;
    int backgroundColor = Color.WHITE;
    boolean shadow = true;
    Animation enterAnimation;
    int gravity = Gravity.CENTER;
    int marginTop;
    String description = "";

    /** setCustomView */
    public ToolTip a(View view) {
        customView = view;
        return this;
    }

    /** setBackgroundColor */
    public ToolTip a(int color) {
        backgroundColor = color;
        return this;
    }

    /** setShadow */
    public ToolTip a(boolean yes) {
        shadow = yes;
        return this;
    }

    /** setEnterAnimation */
    public ToolTip a(Animation animation) {
        enterAnimation = animation;
        return this;
    }

    /** setGravity */
    public ToolTip c(int g) {
        gravity = g;
        return this;
    }

    /** top margin of the tip */
    public ToolTip d(int margin) {
        marginTop = margin;
        return this;
    }

    /** setDescription */
    public ToolTip b(String text) {
        description = text;
        return this;
    }
}
