/*
 * Shows a header-bar spinner: a tap on the root layout opens a SimpleDropdownMenu anchored to this
 * view, built from the stored options and selected index. Opening and closing the menu toggles the
 * selected state. That state starts a FlingScroller run, and computeScroll turns the run into the
 * arrow's rotation between 0 and -180 degrees. Picking an item stores its index, shows its text
 * and reports the index to an OnValueChangedListener. An optional DropdownGuard can veto each
 * opening.
 */
package com.talvetra.molive.gui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.view.dialog.OnValueChangedListener;

public class HeaderSpinner extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener {
    private TextView textView = null;
    private String[] options = null;
    /**
     * Stays -1 until setOptions or setSelectedIndex assigns it, and is passed as is to each new
     * menu.
     */
    private int selectedIndex = -1;
    private View rootLayout = null;
    private RotatingImageView arrowView = null;
    private SimpleDropdownMenu popup = null;
    private FlingScroller rotationAnimator = null;
    private TaggedLogger helper = new TaggedLogger(this);
    private OnValueChangedListener itemClickListener = null;
    private DropdownGuard dropdownGuard = null;
    private View tipsView;

    public HeaderSpinner(Context context) {
        super(context);
        initViews();
    }

    public HeaderSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HeaderSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hani_common_headerbar_spinner, this, true);
        this.textView = ((TextView) findViewById(R.id.spinner_stv_text));
        this.rootLayout = findViewById(com.drarelio.location.R.id.root_layout);
        // The view registers itself as the root's click listener; this is what lets onClick open
        // the menu.
        this.rootLayout.setOnClickListener(this);
        this.arrowView = ((RotatingImageView) findViewById(R.id.spinner_iv_rotaing));
        this.tipsView = findViewById(R.id.spinner_iv_tips);
        this.rotationAnimator = new FlingScroller(getContext(), new LinearInterpolator(), true);
    }

    public TextView getTextView() {
        return this.textView;
    }

    /**
     * Replacing the root's listener removes this view's own onClick. After this call, taps no
     * longer open the dropdown.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.rootLayout.setOnClickListener(listener);
    }

    public void showTips() {
        this.tipsView.setVisibility(View.VISIBLE);
    }

    public void hideTips() {
        this.tipsView.setVisibility(GONE);
    }

    /**
     * Null or empty options make the view invisible but keep its space, the previous options and
     * the previous index. Otherwise the index is clamped into range: with three options, 5 becomes
     * 2 and -1 becomes 0. The shown text is not changed here.
     */
    public void setOptions(String[] newOptions, int newSelectedIndex) {
        if (newOptions == null || newOptions.length <= 0) {
            setVisibility(View.INVISIBLE);
        } else {
            this.options = newOptions;
            setVisibility(View.VISIBLE);
            if (newSelectedIndex >= newOptions.length) {
                newSelectedIndex = newOptions.length - 1;
            }
            if (newSelectedIndex < 0) {
                newSelectedIndex = 0;
            }
            this.selectedIndex = newSelectedIndex;
        }
    }

    /**
     * Unlike setOptions, this makes no range check. The value goes unchanged to the next menu that
     * opens.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public boolean isShown() {
        return super.isShown();
    }

    public String[] getOptions() {
        return this.options;
    }

    public void setText(CharSequence text) {
        this.textView.setText(text);
    }

    public void setText(int resId) {
        this.textView.setText(getContext().getString(resId));
    }

    public void onClick(View v) {
        if (this.options != null) {
            if (this.options.length <= 0) {
                return;
            }
            // A guard, if set, can refuse each opening. A new menu is built every time from the
            // current options and index; only an opened menu selects the spinner.
            if (this.dropdownGuard == null || this.dropdownGuard.allowDropdown()) {
                setSelected(true);
                this.popup = new SimpleDropdownMenu(getContext(), this, this.options, this.selectedIndex);
                this.popup.setMatchAnchorWidth(true);
                this.popup.setOnItemClickListener(this);
                this.popup.setOnDismissListener(this);
                this.popup.show();
            }
        }

    }

    public void setOnItemClickListener(OnValueChangedListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnDropdownListener(DropdownGuard dropdownListener) {
        this.dropdownGuard = dropdownListener;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Runs when the menu closes. It turns the arrow back and drops the menu reference, so
     * dismissPopup does nothing until the next opening.
     */
    public void onDismiss() {
        setSelected(false);
        this.popup = null;
    }

    /**
     * Any running rotation is stopped, then a 300 ms run starts from a fixed end. Selecting runs
     * from 0 to -180 and deselecting from -180 back to 0, so a toggle mid-turn makes the arrow
     * jump to that start. invalidate triggers a draw pass, which calls computeScroll.
     */
    public void setSelected(boolean selected) {
        this.rootLayout.setSelected(selected);
        if (!this.rotationAnimator.isFinished()) {
            this.rotationAnimator.abortAnimation();
        }
        if (selected) {
            this.rotationAnimator.startScroll(0, 0, -180, 0, 300);
        } else {
            this.rotationAnimator.startScroll(-180, 0, 180, 0, 300);
        }
        invalidate();
    }

    public boolean isSelected() {
        return this.rootLayout.isSelected();
    }

    public void dismissPopup() {
        if (this.popup != null) {
            this.popup.dismiss();
        }
    }

    /**
     * The index comes from a menu built from the current options. The listener receives it after
     * the text has been updated.
     */
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        this.selectedIndex = index;
        setText(this.options[index]);
        if (this.itemClickListener != null) {
            this.itemClickListener.onValueChanged(index);
        }
    }

    /**
     * On each frame, the animator's current x is copied into the arrow as its angle in degrees,
     * and another invalidate is posted until the run finishes.
     */
    public void computeScroll() {
        if (this.rotationAnimator.computeScrollOffset()) {
            this.arrowView.setDegress(this.rotationAnimator.getCurrX());
            postInvalidate();
        }
    }

    /**
     * Returning false from allowDropdown keeps the menu closed and leaves the arrow and selected
     * state unchanged.
     */
    public static abstract interface DropdownGuard {
        public abstract boolean allowDropdown();
    }
}
