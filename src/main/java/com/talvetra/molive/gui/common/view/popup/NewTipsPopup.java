/*
 * Tooltip bubble placed above an anchor view, with a downward arrow, and dismissed automatically
 * by a handler message after a delay. Each show rebuilds the content, measures it, centres it over
 * the anchor and clamps it inside the screen margins. It then shifts the arrow back by the clamp
 * amount so the arrow still points at the anchor's centre. Tapping the bubble dismisses it.
 */
package com.talvetra.molive.gui.common.view.popup;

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

public class NewTipsPopup extends FloatLayer {

    /**
     * Passing this duration schedules no automatic dismiss.
     */
    public static final int INDEFINITE       = -1;
    /**
     * Ten seconds, in milliseconds as sendEmptyMessageDelayed expects.
     */
    public static final int DEFAULT_DURATION = 10 * 1000;

    private static final int MSG_DISMISS   = 0;
    public static final  int SCREEN_MARGIN = DeviceInfoUtil.dipToPx(8.0F);


    public NewTipsPopup(Context context) {
        super(context);

        // The container field was built with getContext(), which already works because the
        // superclass constructor stored the context before these field initializers ran.
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        setContentView(container);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(0);
        setTouchMode(NewTipsPopup.TYPE_TOUCHABLE);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(View anchor, String tips) {
        show(anchor, tips, DEFAULT_DURATION);
    }

    public void show(View anchor, String tips, int showDutation) {
        // Removes any earlier timer, so a repeated show restarts the countdown.
        handler.removeMessages(MSG_DISMISS);
        if (INDEFINITE != showDutation) {
            handler.sendEmptyMessageDelayed(MSG_DISMISS, showDutation);
        }
        int anchorWidth = anchor.getWidth(), anchorHeight = anchor.getHeight();
        container.removeAllViews();

        textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.hani_view_new_tips, null);
        textView.setText(tips);
        ImageView imageTr = new ImageView(getContext());
        imageTr.setImageResource(R.drawable.hani_live_tips_tr_down);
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
        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        // Centres the bubble over the anchor; an anchor at x 100 with width 40 and a bubble 200
        // wide gives -100 + 20 + 100 = 20.
        int xOff = -menuWidth / 2 + anchorWidth / 2 + location[0];
        // Puts the bubble's bottom edge at the anchor's top.
        int yOff = -menuHeight + location[1];

        //屏幕宽度
        int screenWidth = DeviceInfoUtil.getScreenWidth();
        int menuRight = xOff + menuWidth;
        int menuLeft = xOff;
        int rawXOff = xOff;
        int rawYOff = yOff;
        if (menuRight > screenWidth - SCREEN_MARGIN)//超过右边界
        {
            // Right overflow example: with screen 1080, margin 24 and right edge 1100, the bubble
            // shifts left by 1100 - 1056 = 44.
            rawXOff = xOff - (menuRight - (screenWidth - SCREEN_MARGIN));
        } else if (menuLeft < SCREEN_MARGIN)//超过左边界
        {
            rawXOff = xOff + (SCREEN_MARGIN - menuLeft);
        }
        // The arrow moves opposite to the clamp; in the example above it moves 44 px right and so
        // stays over the anchor's centre.
        imageTr.setTranslationX(xOff - rawXOff);
        showAtLocation(anchor, Gravity.NO_GRAVITY, rawXOff, rawYOff);
        // A popup already showing is not shown again (canShow); this moves it to the new place.
        update(rawXOff, rawYOff, -1, -1);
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

    /**
     * Valid only after a show, which creates textView; each later show replaces it.
     */
    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
