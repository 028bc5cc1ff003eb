/*
 * Binds one effect clip style to a list row. It loads the style's preview into the cover, sets the
 * title and subtitle, and marks the row selected when its position equals a selection index held
 * in a static field shared by every instance. Tapping an unselected row may be refused: a
 * black-and-white style cannot be picked when speed change is not allowed, and a short toast says
 * so. Otherwise, if a listener is set, the tap records the position and notifies the listener.
 * Only the static index changes on a tap, so the highlight moves only when the adapter rebinds the
 * rows.
 */
package com.talvetra.honeyapp.gui.music;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.EffectClipStyle;
import com.talvetra.honeyapp.foundation.util.effect.ClipStyleManager;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;

public class EffectClipViewHolder extends BaseViewHolder<EffectClipStyle.DataEntity.ListEntity> {

    FrameLayout itemLayout;
    ImageView coverView;
    TextView nameView;
    TextView introView;
    TextView timeView;
    EffectSelectListener listener;

    /**
     * When false, the black-and-white style cannot be picked, and tapping it only shows a toast.
     */
    private boolean canChangeSpeed;

    /**
     * Shared by all holders of this class, and -1 means nothing is selected. Because it is static,
     * it outlives any one adapter until code resets it.
     */
    public static int selectedPosition = -1;

    public EffectClipViewHolder(View itemView, boolean canCChangeSpeed) {
        super(itemView);
        this.canChangeSpeed = canCChangeSpeed;
        itemLayout = (FrameLayout) itemView.findViewById(R.id.item_layout);
        coverView = (ImageView) itemView.findViewById(R.id.item_cover);
        nameView = (TextView) itemView.findViewById(R.id.item_name);
        introView = (TextView) itemView.findViewById(R.id.item_intro);
        timeView = (TextView) itemView.findViewById(R.id.item_time);
    }

    @Override
    public void bind(final EffectClipStyle.DataEntity.ListEntity entity, final int position) {
        ClipStyleManager.getInstance().loadPreviews(entity.getId(),String.valueOf(entity.getVersion()),coverView);
        nameView.setText(entity.getTitle());
        introView.setText(entity.getSubtitle());
        if(position==selectedPosition){
            itemLayout.setSelected(true);
        }else{
            itemLayout.setSelected(false);
        }
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Tapping the row that is already selected does nothing.
               if(selectedPosition!=position){
                   if(entity!=null&&entity.getType().equals(ClipStyleManager.blackAndWhiteStyle)){
                       if(!canChangeSpeed){
                           MessageToaster.showShortText("视频时间太短，暂不支持黑白电影剪辑");
                           return;
                       }
                   }
                   // With no listener set, the tap neither records nor reports a selection.
                   if (listener != null) {
                       selectedPosition = position;
                       listener.onSelected(position);
                   }
               }
            }
        });
    }

    /**
     * Splits milliseconds into whole seconds and the first decimal digit, truncating the rest. For
     * example, 2350 gives "2.3秒" and 5000 gives "5秒", because the decimal is dropped when it is 0.
     */
    private String formatDuration(long duration){
        String time =  duration/1000+"";
        String time1 = duration%1000/100+"";
        if(time1.equals("0")){
            return time+"秒";
        }else{
            return time+"."+time1+"秒";
        }
    }

    public void setListener(EffectSelectListener listener) {
        this.listener = listener;
    }

    public interface EffectSelectListener {
        void onSelected(int position);
    }
}
