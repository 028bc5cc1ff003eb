/*
 * A popup bubble that shows text centred above an anchor view. updateText measures the content
 * with an unspecified spec, so its size is known before the popup is shown or moved. Because
 * showAsDropDown places content below the anchor, the y offset lifts it by the anchor's height
 * plus its own height, less the anchor's top padding. The x offset centres it: with content width
 * 120 and anchor width 40, x is -60 + 20 = -40.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvetra.honeyapp.R;

public class SlideIndicator {
    private PopupWindow popupWindow;
    private final Context context;
    private TextView textView;
    private View anchor;

    /**
     * Time of the last throttled reposition. It is only set when the text is unchanged.
     */
    private long lastUpdateTime;

    public SlideIndicator(Context ctx, View anchor) {
        context = ctx;
        createPopup();
        // createPopup does not use the anchor, so setting the anchor after it is fine.
        this.anchor = anchor;
    }

    private void createPopup() {
        View mIndicatorView = View.inflate(context, R.layout.honey_view_edit_choice_slide_indicator, null);
        textView = (TextView) mIndicatorView.findViewById(R.id.tv_text_slide_indicator);
        // The last argument creates the popup as non-focusable.
        popupWindow = new PopupWindow(mIndicatorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
    }

    public void updateText(String text) {
        textView.setText(text);
        // measure(0, 0) passes an unspecified spec, so the content takes its natural size.
        popupWindow.getContentView().measure(0, 0);
    }

    public void refresh(String text) {
        if (popupWindow != null) {
            int widht = popupWindow.getContentView().getMeasuredWidth() / 2;

            // same text: reposition at most every 100 ms
            if (textView.getText().toString().equalsIgnoreCase(text)) {
                if ((System.currentTimeMillis() - lastUpdateTime) >= 100) {
                    popupWindow.update(anchor, -widht + anchor.getMeasuredWidth() / 2, -(anchor.getMeasuredHeight() + popupWindow.getContentView().getMeasuredHeight() - anchor.getPaddingTop()));
                    lastUpdateTime = System.currentTimeMillis();
                }
            } else {
                // New text is re-measured, then repositioned at once with the new width, without
                // touching lastUpdateTime.
                updateText(text);
                widht = popupWindow.getContentView().getMeasuredWidth() / 2;
                popupWindow.update(anchor, -widht + anchor.getMeasuredWidth() / 2, -(anchor.getMeasuredHeight() + popupWindow.getContentView().getMeasuredHeight() - anchor.getPaddingTop()));
            }
        }
    }

    public void show(String text) {
        // Nothing happens while the popup is already showing, so text changes at that point go
        // through refresh.
        if (popupWindow != null && !popupWindow.isShowing()) {
            updateText(text);

            int widht = popupWindow.getContentView().getMeasuredWidth() / 2;
            popupWindow.showAsDropDown(anchor, -widht + anchor.getMeasuredWidth() / 2, -(anchor.getMeasuredHeight() + popupWindow.getContentView().getMeasuredHeight() - anchor.getPaddingTop()));
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    public boolean isShowing() {
        return (popupWindow != null && popupWindow.isShowing());
    }
}
