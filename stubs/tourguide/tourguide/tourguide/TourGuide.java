// Stand-in for the TourGuide library (not served by any registry), under the names the app calls:
// puts the overlay and the tip over the activity for a target view, and takes them away.
package tourguide.tourguide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TourGuide {
    public enum Technique {
        CLICK, HORIZONTAL_LEFT, HORIZONTAL_RIGHT, VERTICAL_UPWARD, VERTICAL_DOWNWARD
    }

    protected final Activity activity;
    protected Technique technique = Technique.CLICK;
    protected Overlay overlay = new Overlay();
    protected ToolTip toolTip;
    private FrameLayout layer;

    public TourGuide(Activity activity) {
        this.activity = activity;
    }

    public TourGuide with(Technique t) {
        technique = t;
        return this;
    }

    public TourGuide setOverlay(Overlay o) {
        overlay = o;
        return this;
    }

    public TourGuide setToolTip(ToolTip t) {
        toolTip = t;
        return this;
    }

    /** Shows the guide over the target view. */
    public TourGuide playOn(View target) {
        // The target is ignored here: no hole is cut around the view and the chosen technique
        // never takes effect, unlike the TourGuide library, which highlights the target and places
        // the tip beside it.
        setupView();
        return this;
    }

    /** Adds the layer to the activity's window. */
    protected void setupView() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        cleanUp();
        layer = new FrameLayout(activity);
        layer.setBackgroundColor(overlay.backgroundColor);
        layer.setClickable(overlay.disableClick);
        if (overlay.onClickListener != null) {
            layer.setOnClickListener(overlay.onClickListener);
        }
        if (toolTip != null) {
            View tip = toolTip.customView;
            if (tip == null) {
                TextView text = new TextView(activity);
                text.setText(toolTip.description);
                text.setBackgroundColor(toolTip.backgroundColor);
                tip = text;
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, toolTip.gravity);
            lp.topMargin = toolTip.marginTop;
            layer.addView(tip, lp);
            if (toolTip.enterAnimation != null) {
                tip.startAnimation(toolTip.enterAnimation);
            }
        }
        root.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Removes the layer. */
    public void cleanUp() {
        if (layer != null && layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        layer = null;
    }
}
