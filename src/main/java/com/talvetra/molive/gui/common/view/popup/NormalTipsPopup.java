/*
 * Tooltip bubble shown above or below an anchor, with an arrow toward it, a looping bob animation
 * and an automatic dismiss driven by the handler. showAbove places the bubble in window
 * coordinates, clamps it to the screen margins and moves the arrow back so it keeps pointing at
 * the anchor. showBelow drops the bubble from the anchor, centred horizontally. Both animators
 * drive the container's translationY, so each show cancels any running one before starting its
 * own, and dismiss cancels both. Tapping the bubble cancels the pending timer and dismisses it.
 */
package com.talvetra.molive.gui.common.view.popup;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;

public class NormalTipsPopup extends FloatLayer {

    public static final int INDEFINITE       = -1;
    /**
     * Eight seconds, in milliseconds.
     */
    public static final int DEFAULT_DURATION = 8000;

    private static final int MSG_DISMISS   = 0;
    public static final  int SCREEN_MARGIN = DeviceInfoUtil.dipToPx(8.0F);


    public NormalTipsPopup(Context context) {
        super(context);

        // The container field initializer already called getContext, which the superclass
        // constructor had set.
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        setContentView(container);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(0);
        setTouchMode(NormalTipsPopup.TYPE_TOUCHABLE);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the pending timer so no delayed dismiss message stays queued after the
                // tap.
                handler.removeMessages(MSG_DISMISS);
                dismiss();
            }
        });
    }

    public void showAbove(View anchor, String tips) {
        showAbove(anchor, tips, DEFAULT_DURATION);
    }

    public void showAbove(View anchor, String tips, int showDutation) {
        // Restarts the countdown on each call; INDEFINITE leaves no timer at all.
        handler.removeMessages(MSG_DISMISS);
        if (INDEFINITE != showDutation) {
            handler.sendEmptyMessageDelayed(MSG_DISMISS, showDutation);
        }
        int anchorWidth = anchor.getWidth(), anchorHeight = anchor.getHeight();
        container.removeAllViews();

        textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.hani_view_normal_tips, null);
        textView.setText(tips);
        ImageView imageTr = new ImageView(getContext());
        imageTr.setImageResource(R.drawable.hani_tips_tr_down);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative top margin pulls the arrow up one pixel into the bubble's lower edge.
        lp.setMargins(0, -1, 0, 0);
        imageTr.setLayoutParams(lp);
        container.addView(textView);
        container.addView(imageTr);
        container.setPadding(0, DeviceInfoUtil.dipToPx(10.0F), 0, 0);
        // Measures on every call so the stored size matches the current content.
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int menuWidth = container.getMeasuredWidth();
        int menuHeight = container.getMeasuredHeight();

        // Cancels the running animators before replacing the upward one, so no old one keeps
        // driving translationY.
        if(topAnimator != null && topAnimator.isRunning()){
            topAnimator.cancel();
        }
        if (bottomAnimator != null && bottomAnimator.isRunning()) {
            bottomAnimator.cancel();
        }
        // Moves the bubble from 0 to -6 dp, away from the anchor, and back again, 400 ms each way,
        // until it is cancelled.
        topAnimator = ValueAnimator.ofFloat(0, -DeviceInfoUtil.dipToPx(6.0F));
        topAnimator.setRepeatMode(ValueAnimator.REVERSE);
        topAnimator.setRepeatCount(ValueAnimator.INFINITE);
        topAnimator.setDuration(400);
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                container.setTranslationY(value);
            }
        });
        topAnimator.start();

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Centres the bubble over the anchor; an anchor at x 300 with width 60 and a bubble 240
        // wide gives -120 + 30 + 300 = 210.
        int xOff = -menuWidth / 2 + anchorWidth / 2 + location[0];
        // Puts the bubble's bottom edge at the anchor's top, before any translation from the
        // animation.
        int yOff = -menuHeight + location[1] ;

        //屏幕宽度
        int screenWidth = DeviceInfoUtil.getScreenWidth();
        int menuRight = xOff + menuWidth;
        int menuLeft = xOff;
        int rawXOff = xOff;
        int rawYOff = yOff;
        if (menuRight > screenWidth - SCREEN_MARGIN)//超过右边界
        {
            // Shifts the bubble left by exactly its overflow past the right margin.
            rawXOff = xOff - (menuRight - (screenWidth - SCREEN_MARGIN));
        } else if (menuLeft < SCREEN_MARGIN)//超过左边界
        {
            // Left overflow example: with xOff -50 and margin 24, rawXOff = -50 + (24 + 50) = 24.
            rawXOff = xOff + (SCREEN_MARGIN - menuLeft);
        }
        // Shifts the arrow back by the clamp amount; in the left example that is -50 - 24 = -74,
        // moving the arrow 74 px left and back under the anchor's centre.
        imageTr.setTranslationX(xOff - rawXOff);
        showAtLocation(anchor, Gravity.NO_GRAVITY, rawXOff, rawYOff);
    }

    public void showBelow(View anchor, String tips) {
        showBelow(anchor, tips, DEFAULT_DURATION);
    }

    public void showBelow(View anchor, String tips, int showDutation) {
        handler.removeMessages(MSG_DISMISS);
        if (INDEFINITE != showDutation) {
            handler.sendEmptyMessageDelayed(MSG_DISMISS, showDutation);
        }
        container.removeAllViews();

        textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.hani_view_normal_tips, null);
        textView.setText(tips);
        ImageView imageTr = new ImageView(getContext());
        imageTr.setImageResource(R.drawable.hani_tips_tr_up);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative bottom margin pulls the arrow down one pixel into the bubble's top edge.
        lp.setMargins(0, 0, 0, -1);
        imageTr.setLayoutParams(lp);
        container.addView(imageTr);
        container.addView(textView);
        container.setPadding(0, DeviceInfoUtil.dipToPx(3.0F), 0, DeviceInfoUtil.dipToPx(10.0F));
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int menuWidth = container.getMeasuredWidth();
        int anchorWidth = anchor.getMeasuredWidth();

        // The offsets are relative to the anchor's bottom-left corner, as showAsDropDown uses
        // them. An anchor 60 wide and a bubble 240 wide give (60 - 240) / 2 = -90, which centres
        // the bubble, and yOff leaves a 3 px gap.
        int xOff = (anchorWidth - menuWidth) / 2;
        int yOff = 3;

        if (bottomAnimator != null && bottomAnimator.isRunning()) {
            bottomAnimator.cancel();
            bottomAnimator = null;
        }
        if (topAnimator != null && topAnimator.isRunning()) {
            topAnimator.cancel();
        }
        // Moves the bubble from 0 to +6 dp, downward and away from the anchor, and back again, 400
        // ms each way.
        bottomAnimator = ValueAnimator.ofFloat(0, DeviceInfoUtil.dipToPx(6.0F));
        bottomAnimator.setRepeatMode(ValueAnimator.REVERSE);
        bottomAnimator.setRepeatCount(ValueAnimator.INFINITE);
        bottomAnimator.setDuration(400);
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                container.setTranslationY(value);
            }
        });
        bottomAnimator.start();

        showAsDropDown(anchor, xOff, yOff);
    }

    /**
     * The no-argument Handler uses the looper of the thread that builds the popup.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_DISMISS) {
                dismiss();
            }
        }
    };

    LinearLayout container = new LinearLayout(getContext());
    TextView     textView;

    @Override
    public void dismiss() {
        super.dismiss();
        // The animators are stopped after the window has closed; the next show starts a new one
        // from 0.
        if(topAnimator != null && topAnimator.isRunning()){
            topAnimator.cancel();
        }
        if (bottomAnimator != null && bottomAnimator.isRunning()) {
            bottomAnimator.cancel();
        }
    }
    /**
     * Both fields are null until their first show; any previous animator is cancelled before a new
     * one is assigned.
     */
    ValueAnimator    topAnimator;
    ValueAnimator    bottomAnimator;
}
