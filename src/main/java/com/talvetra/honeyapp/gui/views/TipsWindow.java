/*
 * A floating tip bubble placed above an anchor view. setTips sets its text, an align method picks
 * the arrow background, showAtView places it, and dismissDelayed schedules its closing through a
 * Handler message. The chosen background is kept in arrowBackground so that showAtView can shift
 * the x position to match the arrow.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.view.popup.FloatLayer;

public class TipsWindow extends FloatLayer {
    TextView contentView;
    private int arrowBackground = R.drawable.honey_bg_tips_center;
    private String tips = "";
    /**
     * Message 0 is the only dismiss message; showAtView and dismissDelayed remove any pending one
     * first.
     */
    private Handler dismissHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            try {
                TipsWindow.this.dismiss();
            } catch (Exception e) {
            }
            return false;
        }
    });


    public TipsWindow(Context ctx) {
        super(ctx);
        setTouchMode(TYPE_NOT_FOCUSABLE);
        View contentViewOld = LayoutInflater.from(ctx).inflate(R.layout.honey_view_tips, null);
        setContentView(contentViewOld);
        contentView = (TextView) contentViewOld.findViewById(R.id.content);
    }

    public TipsWindow setTips(String tips) {
        this.tips = tips;
        contentView.setText(tips);
        return this;
    }

    public String getTips() {
        return this.tips;
    }

    public void alignLeft() {
        this.arrowBackground = R.drawable.honey_bg_tips_left;
        this.contentView.setBackgroundResource(R.drawable.honey_bg_tips_left);
    }

    public void alignRight() {
        this.arrowBackground = R.drawable.honey_bg_tips_right;
        this.contentView.setBackgroundResource(R.drawable.honey_bg_tips_right);
    }

    public void alignCenter() {
        this.arrowBackground = R.drawable.honey_bg_tips_center;
        this.contentView.setBackgroundResource(R.drawable.honey_bg_tips_center);
    }

    public TipsWindow dismissDelayed(long delay) {
        // Each call replaces the earlier delay: dismissDelayed(3000) followed by
        // dismissDelayed(1000) closes the bubble after 1000 ms.
        this.dismissHandler.removeMessages(0);
        this.dismissHandler.sendEmptyMessageDelayed(0, delay);
        return this;
    }

    public TipsWindow showAtView(View view) {
        // Showing cancels a pending dismiss, so call dismissDelayed after this to close it again.
        this.dismissHandler.removeMessages(0);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The bubble's top sits 42 dp above the anchor's top edge.
        int yPos = location[1] - DeviceInfoUtil.dipToPx(42.0f);

        int xPos;
        // A left arrow moves x 12 dp left of the anchor's centre and a right arrow 12 dp right;
        // with the anchor at 100, width 80 and density 2, left gives 100 + 40 - 24 = 116 and
        // centre gives 140.
        switch (this.arrowBackground) {
            case R.drawable.honey_bg_tips_left:
                xPos = location[0] + (view.getWidth() / 2) - DeviceInfoUtil.dipToPx(12.0f);
                break;
            case R.drawable.honey_bg_tips_right:
                xPos = (location[0] + (view.getWidth() / 2)) + DeviceInfoUtil.dipToPx(12.0f);
                break;
            default:
                xPos = (location[0] + (view.getWidth() / 2));
        }
        super.showAtLocation(view, 0, xPos, yPos);
        return this;
    }
}
