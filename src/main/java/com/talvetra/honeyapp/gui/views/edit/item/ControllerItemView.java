/*
 * A full-size, single-line, white-text label inside a FrameLayout, whose background drawable is
 * swapped to show enabled or disabled and pressed or normal states. Touch interception and
 * handling are logged, then left to FrameLayout.
 */
package com.talvetra.honeyapp.gui.views.edit.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.core.glcore.util.DebugLog;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;

public class ControllerItemView extends FrameLayout {
    private TextView label;

    public ControllerItemView(Context context) {
        super(context);
        initView();
    }


    /**
     * Builds the only child: a centered label filling the frame, starting with the disabled
     * background until setEditable or showPressed changes it.
     */
    private void initView() {
        label = new TextView(getContext());
        label.setBackgroundResource(R.drawable.flexible_text_view_bg_disable);
        label.setGravity(Gravity.CENTER);
        // Horizontal padding of 9 dp on each side and no vertical padding, so long text ends in an
        // ellipsis before reaching the rounded edges.
        label.setPadding(DeviceInfoUtil.dipToPx(9.0F), 0, DeviceInfoUtil.dipToPx(9.0F), 0);
        label.setSingleLine();
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextColor(Color.WHITE);
        addView(label, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setText(String content) {
        if (label != null) {
            label.setText(content);
        }
    }

    /**
     * Each state method below replaces the whole background, so the last call among setEditable,
     * showPressed and showNormal decides what is shown.
     */
    public void setEditable(boolean editable) {
        if (editable) {
            label.setBackgroundResource(R.drawable.flexible_text_view_bg_able);
        } else {
            label.setBackgroundResource(R.drawable.flexible_text_view_bg_disable);
        }
    }

    public void showPressed() {
        label.setBackgroundResource(R.drawable.hani_bg_controller_item_press);
    }

    public void showNormal() {
        label.setBackgroundResource(R.drawable.hani_bg_controller_item_normal);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        DebugLog.d("lll", "ControllerItemView onInterceptTouchEvent");
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DebugLog.d("lll", "ControllerItemView onTouchEvent");
        return super.onTouchEvent(event);
    }
}
