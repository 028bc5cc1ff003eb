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

    public ToolTip setCustomView(View view) {
        customView = view;
        return this;
    }

    public ToolTip setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public ToolTip setShadow(boolean yes) {
        shadow = yes;
        return this;
    }

    public ToolTip setEnterAnimation(Animation animation) {
        enterAnimation = animation;
        return this;
    }

    public ToolTip setGravity(int g) {
        gravity = g;
        return this;
    }

    /** top margin of the tip */
    public ToolTip d(int margin) {
        marginTop = margin;
        return this;
    }

    public ToolTip setDescription(String text) {
        description = text;
        return this;
    }
}
