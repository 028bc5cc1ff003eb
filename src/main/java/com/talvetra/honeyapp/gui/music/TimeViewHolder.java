/*
 * Shows one duration option, given in milliseconds, as seconds with one decimal place. The row
 * whose position equals a static index shared by all holders is drawn with the focus background
 * and white text. Tapping another row asks the listener's canSelect, and the index is stored only
 * when it returns true. The highlight itself changes only when the adapter rebinds the rows.
 */
package com.talvetra.honeyapp.gui.music;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;

public class TimeViewHolder extends BaseViewHolder<Long> {

    FrameLayout itemLayout;
    TextView timeText;
    TimeSelectListener listener;

    /**
     * Shared by every holder of this class, and -1 means no duration is selected.
     */
    public static int selectedPosition = -1;

    public TimeViewHolder(View itemView) {
        super(itemView);
        itemLayout = (FrameLayout) itemView.findViewById(R.id.item_time_layout);
        timeText = (TextView) itemView.findViewById(R.id.item_time_tv);
    }

    @Override
    public void bind(Long entity, final int position) {
        String timeStr = formatTime(entity.longValue());
        timeText.setText(timeStr);
        if (position == selectedPosition) {
            itemLayout.setBackgroundResource(R.drawable.honey_btn_radius38_stroke1_focus_bg);
            // Colours are read from the resources of the activity that AppManager reports as
            // current.
            timeText.setTextColor(AppManager.getInstance().getCurrentActivity().getResources().getColor(R.color.white));
        } else {
            itemLayout.setBackgroundResource(R.drawable.honey_btn_radius38_stroke1_nofocus_bg);
            timeText.setTextColor(AppManager.getInstance().getCurrentActivity().getResources().getColor(R.color.hani_c01with30alpha));
        }
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position != selectedPosition) {
                    if (listener != null) {
                        // The listener can refuse a position. The stored selection then stays
                        // unchanged, and without a listener no tap changes it.
                        if (listener.canSelect(position)) {
                            selectedPosition = position;
                        }
                    }
                }
            }
        });

    }

    /**
     * Whole seconds plus the first decimal digit, truncated, followed by the seconds suffix
     * string. For example, 1500 gives "1.5" and 1999 gives "1.9", while 3000 gives "3" with no
     * decimal part.
     */
    private String formatTime(long time) {
        String timeStr = time / 1000 + "";
        String decimalStr = time % 1000 / 100 + "";
        String format = "";
        if (decimalStr.equals("0")) {
            format = timeStr + DeviceInfoUtil.getStringRes(R.string.honey_time_second_other);
        } else {
            format = timeStr + "." + decimalStr + DeviceInfoUtil.getStringRes(R.string.honey_time_second_other);
        }
        return format;
    }

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    public interface TimeSelectListener {
        boolean canSelect(int position);
    }
}
