/*
 * Builds tourguide ToolTip objects whose content is a custom RelativeLayout rather than the
 * library's own text. The two arrow styles share the TipCustomViewArrow view and differ only in
 * the drawable behind it. createGuid instead builds a TipCustomViewFilter tip with Gravity.BOTTOM
 * and a value passed to d(). Every variant uses a transparent background, no shadow, an empty
 * description and an enter animation that moves nothing, so the custom view alone is what appears.
 * Callers get instances only from the static factories, since both constructors are private.
 */
package com.talvetra.honeyapp.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.R;

import tourguide.tourguide.ToolTip;

public class DefaultTip extends ToolTip {

    public static final int STYLE_ARROW = 0;
    /**
     * Any style other than STYLE_ARROW, not only this value, takes the left-arrow branch in the
     * constructor.
     */
    public static final int STYLE_LEFT_ARROW = 1;


    public static DefaultTip createArrow(Context context, String title, String sub) {
        return new DefaultTip(context, title, sub, STYLE_ARROW);
    }

    public static DefaultTip createLeftArrow(Context context, String title, String sub) {
        return new DefaultTip(context, title, sub, STYLE_LEFT_ARROW);
    }


    /**
     * Uses the fixed title "GUID" and the value -10, which the second constructor passes to d().
     */
    public static DefaultTip createGuid(Context context) {
        return new DefaultTip(context, "GUID", -10);
    }

    private DefaultTip(Context context, String title, String sub, int style) {
        // A translation from 0 to 0 over zero milliseconds shows the view at once in its final
        // place; fillAfter keeps that state, and the bounce interpolator has no distance to shape.
        Animation enterAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        enterAnimation.setDuration(0);
        enterAnimation.setFillAfter(true);
        enterAnimation.setInterpolator(new BounceInterpolator());

        ViewGroup occ;
        // Both branches build the same view type with the same bindContent call; only the drawable
        // id differs.
        if (style == STYLE_ARROW) {
            TipCustomViewArrow cv = new TipCustomViewArrow(context);
            cv.bindContent(title, sub, R.drawable.image_guide_tip);
            occ = cv;
        } else {
            TipCustomViewArrow cv = new TipCustomViewArrow(context);
            cv.bindContent(title, sub, R.drawable.image_guide_left_arrow);
            occ = cv;
        }

        // Each setter returns the tooltip, so the chain configures this instance in one statement.
        setCustomView(occ)
                .setBackgroundColor(context.getResources().getColor(R.color.transparent))
                .setShadow(false)
                .setEnterAnimation(enterAnimation)
                .setGravity(Gravity.TOP)
                .setDescription("");
    }

    private DefaultTip(Context context, String title, int marginTop) {
        Animation enterAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        enterAnimation.setDuration(0);
        enterAnimation.setFillAfter(true);
        enterAnimation.setInterpolator(new BounceInterpolator());
        TipCustomViewFilter cv = new TipCustomViewFilter(context);
        cv.initWithTitle(title);


        // Same settings as the arrow tip, except that gravity is BOTTOM and marginTop is handed to
        // d().
        setCustomView(cv)
                .setBackgroundColor(context.getResources().getColor(R.color.transparent))
                .setShadow(false)
                .setEnterAnimation(enterAnimation)
                .setGravity(Gravity.BOTTOM)
                .d(marginTop)
                .setDescription("");
    }


    /**
     * A non-static inner class, so each instance holds the DefaultTip that created it. Its
     * constructors inflate nothing, and bindContent must run before it shows any content.
     */
    public class TipCustomViewArrow extends RelativeLayout {
        private TextView titleView;
        private TextView subTextView;
        private ImageView backgroundView;

        public TipCustomViewArrow(Context context) {
            super(context);
        }

        public TipCustomViewArrow(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TipCustomViewArrow(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * A null or empty sub picks the one-line layout and leaves subTextView null; any other sub
         * picks the two-line layout and also fills tip_sub. Each call attaches a new copy of the
         * layout to this view.
         */
        public void bindContent(String title, String sub, int backGround) {
            if (sub == null || sub.isEmpty()) {
                LayoutInflater.from(getContext()).inflate(R.layout.default_custom_tip_view_arrow1, this);
                titleView = (TextView) findViewById(R.id.tip_title);
                backgroundView = (ImageView) findViewById(R.id.tip_background);

                titleView.setText(title);
                backgroundView.setBackgroundResource(backGround);
            } else {
                LayoutInflater.from(getContext()).inflate(R.layout.default_custom_tip_view_arrow2, this);
                titleView = (TextView) findViewById(R.id.tip_title);
                subTextView = (TextView) findViewById(R.id.tip_sub);
                backgroundView = (ImageView) findViewById(R.id.tip_background);

                titleView.setText(title);
                subTextView.setText(sub);
                backgroundView.setBackgroundResource(backGround);
            }
        }
    }

    /**
     * Same shape as TipCustomViewArrow but with a single title and no background image;
     * initWithTitle inflates and fills it.
     */
    public class TipCustomViewFilter extends RelativeLayout {
        private TextView titleView;

        public TipCustomViewFilter(Context context) {
            super(context);
        }

        public TipCustomViewFilter(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TipCustomViewFilter(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void initWithTitle(String title) {
            LayoutInflater.from(getContext()).inflate(R.layout.default_custom_tip_view_filter, this);
            titleView = (TextView) findViewById(R.id.tip_title);
            titleView.setText(title);
        }
    }
}
