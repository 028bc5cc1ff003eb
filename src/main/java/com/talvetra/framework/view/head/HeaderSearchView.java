/*
 * Turns a search icon into a header search field that widens and fades in, and shrinks it back to
 * the icon. Clicking the icon calls expand and clicking the cancel view calls collapse. Each
 * refuses to run while the other's AnimatorSet is still running or when state already matches.
 * Otherwise it flips state at once and starts an animation that writes widths straight into this
 * view's own layout params. Text edits drive the clear button's visibility and are passed to the
 * OnSearchListener, which is also told when expand or collapse starts.
 */
package com.talvetra.framework.view.head;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvetra.framework.DeviceUtils;
import com.talvetra.framework.R;

public class HeaderSearchView extends LinearLayout {

    private static final int STATE_COLLAPSED = 0;
    private static final int STATE_EXPANDED = 1;
    /**
     * Milliseconds for expand; collapse runs for half of this, 150 ms.
     */
    private static final int ANIMATION_DURATION = 300;

    RelativeLayout searchLayout;
    ImageView searchIcon;
    EditText searchInput;
    View cancelView;
    ImageButton clearButton;

    /**
     * May be null; every place that calls it checks for null first.
     */
    OnSearchListener listener;

    /**
     * Kept as fields so expand and collapse can check whether the opposite animation is still
     * running; each call replaces the previous set.
     */
    AnimatorSet expandAnimator;
    AnimatorSet collapseAnimator;

    /**
     * Set before the animation starts, so isExpanded reports the target state while the animation
     * is still running.
     */
    int state = STATE_COLLAPSED;

    /**
     * The caller's hint, kept because collapse blanks the input's hint while animating and
     * restores this value when it ends.
     */
    private String hint;

    public HeaderSearchView(Context context) {
        this(context, null);
    }

    public HeaderSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.hani_view_common_header_search, this);

        searchLayout = findViewById(R.id.et_search_layout);
        searchIcon = findViewById(R.id.iv_search);
        searchInput = findViewById(R.id.et_search);
        cancelView = findViewById(R.id.tv_cancel);
        clearButton = findViewById(R.id.et_search_clear);

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires afterTextChanged below, which passes the empty text
                // on to the listener.
                searchInput.setText("");
                clearButton.setVisibility(GONE);
            }
        });

        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expand();
            }
        });

        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button as soon as text appears and hides it when the text
                // becomes empty; the isShown checks skip calls that would change nothing.
                if(s != null) {
                    if(s.length() > 0 && !clearButton.isShown()) clearButton.setVisibility(VISIBLE);
                }
                if(s == null || (s.length() == 0 && clearButton.isShown())) clearButton.setVisibility(GONE);
                // Fired for every edit, including the clears done by the clear button and by
                // collapse, so the listener then receives an empty string.
                if (listener != null)
                    listener.onSearchTextChanged(s.toString());
            }
        });

        // Starts in the collapsed layout so the views agree with the initial state; only the
        // search icon stays visible.
        searchLayout.setVisibility(GONE);
        cancelView.setVisibility(GONE);
    }

    public void expand() {

        // Ignoring the call during a running collapse stops two sets from writing the width at the
        // same time.
        if (collapseAnimator != null && collapseAnimator.isRunning()) return;
        if (state == STATE_EXPANDED) return;

        searchIcon.setVisibility(GONE);
        cancelView.setVisibility(VISIBLE);

        state = STATE_EXPANDED;

        // On a 1080 px screen where dipToPx(40) and dipToPx(8) return 120 and 24, the width rises
        // from 960 to 1056 px.
        ValueAnimator widthAnimator = ValueAnimator.ofInt(
                DeviceUtils.getScreenWidth() - DeviceUtils.dipToPx(40.0F),
                DeviceUtils.getScreenWidth() - DeviceUtils.dipToPx(8.0F));

        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Needs the view to already have layout params, so this works only once the view
                // has been added to a parent.
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.width = (Integer) animation.getAnimatedValue();
                setLayoutParams(lp);
            }
        });

        widthAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The field is shown when the width animation starts, not before, so it appears
                // while it grows.
                searchLayout.setVisibility(VISIBLE);
                searchInput.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The keyboard comes up only after the width has settled.
                DeviceUtils.showKeyboard(getContext(), searchInput);
            }
        });

        // Fades the whole view from transparent to opaque alongside the width change; collapse
        // never lowers this alpha, so it stays at 1.
        ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0, 1);

        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setAlpha(alpha);
            }
        });

        expandAnimator = new AnimatorSet();
        expandAnimator.playTogether(widthAnimator, fadeInAnimator);
        expandAnimator.setDuration(ANIMATION_DURATION);
        expandAnimator.setInterpolator(new DecelerateInterpolator());
        expandAnimator.start();

        // Called right after start, not when the animation ends.
        if (listener != null) listener.onExpand();
    }

    public void collapse() {

        // Mirrors the guard in expand.
        if (expandAnimator != null && expandAnimator.isRunning()) return;
        if (state == STATE_COLLAPSED) return;

        state = STATE_COLLAPSED;

        // The view must be hosted in an Activity, because the context is cast to one here.
        DeviceUtils.hideKeyboard(getContext(), (Activity)getContext());

        ValueAnimator iconFadeAnimator = ValueAnimator.ofFloat(1, 0);

        iconFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                cancelView.setAlpha(alpha);
                // Cross-fades the two views: as the cancel view goes from 1 to 0, the search icon
                // goes from 0 to 1 and ends fully opaque for the collapsed state.
                searchIcon.setAlpha(1f - alpha);
            }
        });

        // Shrinks from the expanded width to a fixed icon-sized width; if dipToPx(8) and
        // dipToPx(48) return 24 and 144 on a 1080 px screen, it runs from 1056 to 144 px.
        ValueAnimator widthAnimator = ValueAnimator.ofInt(
                DeviceUtils.getScreenWidth() - DeviceUtils.dipToPx(8.0F),
                DeviceUtils.dipToPx(48.0F));

        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.width = (Integer) animation.getAnimatedValue();
                setLayoutParams(lp);
            }
        });

        ValueAnimator searchFadeAnimator = ValueAnimator.ofFloat(1, 0);
        searchFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float factor = (float) animator.getAnimatedValue();
                searchLayout.setAlpha(factor);
            }
        });

        collapseAnimator = new AnimatorSet();
        collapseAnimator.setDuration(ANIMATION_DURATION / 2);
        collapseAnimator.setInterpolator(new LinearInterpolator());
        collapseAnimator.playTogether(iconFadeAnimator, widthAnimator, searchFadeAnimator);
        collapseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Text and hint are blanked at the start so nothing shows through while the field
                // fades; clearing the text also reaches the listener through the watcher.
                searchInput.setText("");
                searchInput.setHint("");
                clearButton.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                searchInput.setText("");
                // Restores the stored hint and resets both alphas to 1 after hiding the views, so
                // the next expand shows them fully opaque.
                searchInput.setHint(hint);
                searchInput.setVisibility(GONE);
                searchLayout.setVisibility(GONE);
                searchLayout.setAlpha(1.0f);
                cancelView.setVisibility(GONE);
                cancelView.setAlpha(1.0f);
                searchIcon.setVisibility(VISIBLE);
            }
        });

        collapseAnimator.start();

        if (listener != null) listener.onCollapse();
    }

    public boolean isExpanded() {
        return state == STATE_EXPANDED;
    }

    /**
     * Stored as well as applied, so collapse can put it back after blanking the hint.
     */
    public void setHint(String hint) {
        this.hint = hint;
        searchInput.setHint(hint);
    }

    public void setListener(OnSearchListener listener) {
        this.listener = listener;
    }

    public interface OnSearchListener {
        public void onExpand();
        public void onCollapse();
        public void onSearchTextChanged(String text);
    }
}
