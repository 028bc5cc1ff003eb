/*
 * Header bar that inflates the layout given by getLayout into itself and caches its sub-views. It
 * exposes setters for the title, subtitle, logo, avatar, left icon and a HeaderSpinner, plus
 * containers that callers fill with buttons and left or right views. Visibility follows content: a
 * blank title becomes INVISIBLE, a blank subtitle GONE, and the button container shows when a
 * button is added and hides when it is emptied by removeButton or cleared. animateOutMiddle and
 * animateMiddleIn slide the middle container out and back in, guarded by isMiddleShown. The out
 * path then clears the header with resetHeader and passes the header to an optional callback.
 */
package com.talvetra.molive.gui.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.callback.ResultCallback;
import com.talvetra.molive.gui.common.view.dialog.OnValueChangedListener;

public class MultipleSelectorHeaderLayout extends FrameLayout {
    private Animation leftInAnimation;
    private Animation rightOutAnimation;

    public static enum DisplayMode {
        ONLY_SHOWLEFT, ONLY_SHOWRIGHT, SHOW_LEFTRIGHT, HIDE_BUTTON;
    }

    private static final int DEFAULT_LAYOUT = R.layout.hani_common_headerbar;

    private View iconContainer = null;
    private LinearLayout buttonContainer = null;
    private LinearLayout rightContainer = null;
    private LinearLayout middleContainer = null;
    private LinearLayout leftContainer = null;

    private LinearLayout rootHolder = null;
    private ImageView avatarView = null;
    private ImageView logoView = null;
    private ImageView iconView = null;
    private TextView titleView = null;
    private TextView subtitleView = null;
    private HeaderSpinner spinner = null;
    private View searchContainer = null;
    private View titleContainer = null;
    /**
     * The last value given to setTitleText, with null stored as empty. getTitleText returns this
     * field rather than reading the view.
     */
    private CharSequence titleText = "";
    private FrameLayout titleFrame;
    /**
     * Starts true. Each animate method runs only from the opposite state and flips it.
     */
    private boolean isMiddleShown = true;
    private boolean visibleFlag = true;
    private View spacerView;

    public MultipleSelectorHeaderLayout(final Context context) {
        super(context);
        this.initViews();
    }


    public MultipleSelectorHeaderLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();

        // A non-empty string from the HeaderBar attributes becomes the title. This must run after
        // initViews, because setTitleText writes to titleView.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderBar);
        String ts = a.getString(0);
        if (!StringUtils.isEmpty((CharSequence) ts)) {
            setTitleText(ts);
        }
        a.recycle();


    }

    private void initViews() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout's children under this FrameLayout, so
        // the findViewById calls below can find them. A layout returned by an override needs the
        // same ids for the matching setters to work.
        inflater.inflate(this.getLayout(), this, true);
        this.rootHolder = (LinearLayout) findViewById(R.id.header_layout_holder);
        this.iconContainer = findViewById(R.id.header_layout_icon_container);
        this.buttonContainer = (LinearLayout) findViewById(R.id.header_layout_button_container);
        this.rightContainer = (LinearLayout) findViewById(R.id.header_layout_rightview_container);
        this.leftContainer = (LinearLayout) findViewById(R.id.header_layout_leftview_container);
        this.middleContainer = (LinearLayout) findViewById(R.id.header_layout_middle_contener);
        this.avatarView = (ImageView) findViewById(R.id.header_iv_avatar);
        this.logoView = (ImageView) findViewById(R.id.header_iv_logo);
        this.titleFrame = (FrameLayout) findViewById(R.id.titleframelayout);
        this.titleView = (TextView) findViewById(R.id.header_stv_title);
        this.subtitleView = (TextView) findViewById(R.id.header_tv_subtitle);
        this.iconView = (ImageView) findViewById(R.id.header_iv_icon);
        this.spinner = (HeaderSpinner) findViewById(R.id.header_spinner);
        this.searchContainer = findViewById(R.id.layout_searchlayout);
        this.titleContainer = findViewById(R.id.layout_title);
    }

    /**
     * This is called from the constructor, so an override runs before the subclass's own field
     * initializers and must not depend on them.
     */
    protected int getLayout() {
        return DEFAULT_LAYOUT;
    }


    /**
     * A resource id of 0 or less hides the whole icon container, not just the icon view.
     */
    public void setLeftIcon(int resId) {

        if (resId <= 0) {
            this.iconContainer.setVisibility(View.GONE);
        } else {
            this.iconContainer.setVisibility(View.VISIBLE);
            this.iconView.setImageResource(resId);
        }


    }


    public void setLeftIconViewOnClickListener(View.OnClickListener listener) {
        this.iconView.setOnClickListener(listener);
    }


    public void setAvatar(int resId) {

        if (resId <= 0 ) {

            this.avatarView.setVisibility(View.GONE);
        } else {
            this.avatarView.setImageResource(resId);
            this.avatarView.setVisibility(View.VISIBLE);
        }

    }
    public LinearLayout getMiddleContainer() {
        return middleContainer;
    }


    /**
     * isAddMargin true gives the title frame a 12dp left margin. false leaves any earlier margin
     * in place.
     */
    public void setLogoVisible(boolean isVisible, boolean isAddMargin) {
        if (isVisible) {
            this.logoView.setVisibility(View.VISIBLE);

        }
        else {
            this.logoView.setVisibility(View.GONE);

        }


        if(isAddMargin){
            setTitleMargins(DeviceInfoUtil.dipToPx(12.0F),0,0,0);
        }
    }

    /**
     * Replaces the title frame's layout params with new WRAP_CONTENT by MATCH_PARENT params, so
     * any weight or gravity set earlier is lost.
     */
    public void setTitleMargins(int left,int top,int right,int bottom){
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.setMargins(left,top,right,bottom);
        titleFrame.setLayoutParams(linearParams);
    }

    public void setLogoViewOnClickListener(View.OnClickListener listener) {
        this.logoView.setOnClickListener(listener);
    }

    public void setTitleViewOnClickListener(View.OnClickListener listener){

        titleView.setOnClickListener(listener);

    }
    /**
     * null is shown as empty text. Blank text such as "   " trims to length 0, so the title
     * becomes INVISIBLE and keeps its space in the row.
     */
    public void setTitleText(CharSequence text) {
        if (text == null) {
            text = "";
        }
        this.titleText = text;
        this.titleView.setText(this.titleText);
        if (text.toString().trim().length() > 0)
            this.titleView.setVisibility(View.VISIBLE);
        else
            this.titleView.setVisibility(View.INVISIBLE);
    }

    /**
     * null is ignored and leaves the previous subtitle. Blank text becomes GONE, unlike the title,
     * and gives up its space.
     */
    public void setSubTitleText(CharSequence text) {
        if (text != null) {
            subtitleView.setText(text);
            if (text.toString().trim().length() > 0)
                subtitleView.setVisibility(View.VISIBLE);
            else
                subtitleView.setVisibility(View.GONE);
        }
    }
    public CharSequence getSubTitleText() {
        return this.subtitleView.getText();
    }
    public CharSequence getTitleText() {
        return this.titleText;
    }



    public void setTitleText(int resId) {
        String str = getResources().getString(resId);
        this.setTitleText(str);
    }


    /**
     * Returns the same view as logoView, found again by its id.
     */
    public ImageView getLeftLogoView() {
        return (ImageView) findViewById(R.id.header_iv_logo);
    }


    public void addButton(HeaderButton button,
                          View.OnClickListener listener) {
        // Each button is inserted at position 0, so adding A and then B shows B before A.
        if (button != null)
            addButtonAt(button, listener, 0);
    }
    
    
    /**
     * A null listener keeps any listener the button already has. pos must be a valid child index
     * for the container's addView.
     */
    public void addButtonAt(HeaderButton button, View.OnClickListener listener, int pos) {
        if (button != null) {
            if (listener != null)
            button.setOnClickListener(listener);
            this.buttonContainer.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            this.buttonContainer.addView(button, pos, layoutParams);

        }
    }

    public void animateOutMiddle(final ResultCallback<MultipleSelectorHeaderLayout> callback) {
        // isMiddleShown is cleared at once, so repeat calls during the slide do nothing. The 200
        // ms delay matches the animation duration, so resetHeader runs as the slide ends.
        // fillAfter keeps the container in its slid-out position.
        if (isMiddleShown) {
            if (rightOutAnimation == null) {
                rightOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.hani_push_right_out);
                rightOutAnimation.setDuration(200);
                rightOutAnimation.setFillAfter(true);
            }
            middleContainer.startAnimation(rightOutAnimation);

            isMiddleShown = false;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetHeader();
                    if (callback != null) {
                        callback.onResult(MultipleSelectorHeaderLayout.this);
                    }

                }
            }, 200);

        }
    }

    /**
     * Unlike resetHeader, this leaves the title and spinner alone. The left and right containers
     * are emptied but keep their visibility.
     */
    public void clearAllContainers() {
        buttonContainer.removeAllViews();
        buttonContainer.setVisibility(View.GONE);

        rightContainer.removeAllViews();
        leftContainer.removeAllViews();

    }

    public void clearButtonsAndRight() {
        buttonContainer.removeAllViews();
        buttonContainer.setVisibility(View.GONE);

        rightContainer.removeAllViews();
    }

    /**
     * The animation is loaded once and keeps the duration from its resource. Nothing that
     * resetHeader cleared is restored; callers refill the header.
     */
    public void animateMiddleIn() {
        if (!isMiddleShown) {
            if (leftInAnimation == null) {
                leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.hani_push_left_in);
                leftInAnimation.setFillAfter(true);
            }
            middleContainer.startAnimation(leftInAnimation);
            isMiddleShown = true;
        }
    }


    public void removeButton(HeaderButton button) {
        this.buttonContainer.removeView(button);
        if (this.buttonContainer.getChildCount() == 0)
            this.buttonContainer.setVisibility(View.GONE);

    }



    /**
     * The title and spinner are made INVISIBLE rather than GONE, so they keep their layout space.
     * Returns this so calls can be chained.
     */
    public MultipleSelectorHeaderLayout resetHeader() {

        buttonContainer.removeAllViews();
        buttonContainer.setVisibility(View.GONE);
        titleView.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.INVISIBLE);
        rightContainer.removeAllViews();
        leftContainer.removeAllViews();
        return this;
    }

    /**
     * Adding a view shows the right container. removeRightView never hides it, even when it
     * becomes empty.
     */
    public void addRightView(View view) {
        if (view == null)
            return;
        this.rightContainer.addView(view);
        this.rightContainer.setVisibility(View.VISIBLE);

    }

    public void addRightView(ImageView imageView, ViewGroup.LayoutParams params) {
        if (imageView == null)
            return;
        this.rightContainer.addView(imageView, params);
        this.rightContainer.setVisibility(View.VISIBLE);

    }

    public void addLeftView(View view) {
        if (view == null)
            return;
        this.leftContainer.addView(view);
        this.leftContainer.setVisibility(View.VISIBLE);


    }


    public ViewGroup getLeftViewContainer() {

        return leftContainer;
    }

    public void removeRightView(View view) {
        rightContainer.removeView(view);
    }

    public void setSpinnerOptions(String[] strings, int selectedIndex) {
        this.spinner.setOptions(strings, selectedIndex);
    }

    public void setSpinnerSelectedListener(
            OnValueChangedListener onValueChangedListener) {
        this.spinner.setOnItemClickListener(onValueChangedListener);
    }


    public void setSpinnerDropdownListener(HeaderSpinner.DropdownGuard dropdownGuard) {
        this.spinner.setOnDropdownListener(dropdownGuard);
    }

    /**
     * Keeps the currently selected index while replacing the option list.
     */
    public void refreshSpinnerOptions(String[] options) {
        this.spinner.setOptions(options, this.spinner.getSelectedIndex());
    }

    public void setSpinnerText(String value) {
        this.spinner.setText(value);
    }

    public int getSpinnerSelectedIndex() {
        return spinner.getSelectedIndex();
    }

    public HeaderSpinner getHeaderSpinner() {
        return this.spinner;
    }

    public View getSearchLayout() {
        return this.searchContainer;
    }

    public View getTitleLayout() {
        return titleContainer;
    }

    public void collapseSpinner() {
        this.spinner.dismissPopup();
    }


    public void setLogoView(int drawableid) {
        this.logoView.setImageResource(drawableid);

    }


    public void setLogoView(Bitmap bitmap) {
        this.logoView.setImageBitmap(bitmap);

    }
    public TextView getTitileView() {

        return titleView;
    }
    public LinearLayout getRootLayout(){

        return rootHolder;
    }
}
