/*
 * This RecyclerView adapter works over HaniSticker items. It inflates one cell layout per item,
 * makes each cell a square one third of the screen width, and loads the item's cover image with
 * Glide. A tap on a cell reports the tapped sticker, along with a fixed point derived from the
 * screen width, to the listener set through setClickListener. Items are read with getItemAt from
 * the base adapter.
 */
package com.talvetra.honeyapp.gui.views.edit.sticker;

import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.HaniSticker;
import com.talvetra.molive.gui.common.StatClickListener;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;

import java.util.HashMap;

/**
 * 贴图列表的Adapter
 */
public class StickerAdapter extends BaseRecyclerAdapter<HaniSticker> {
    /**
     * This is read when a cell is tapped. While it is null, taps do nothing.
     */
    protected OnStickerClickListener clickListener;

    public void setClickListener(OnStickerClickListener onStickerClick) {
        this.clickListener = onStickerClick;
    }

    public StickerAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.honey_item_sticker_mask, parent, false);
        return new StickerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((StickerViewHolder) holder).bind(getItemAt(position));
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            // Width and height both equal the screen width divided by 3, whatever span count the
            // grid uses. For example, a width of 1080 px gives 360 by 360 cells.
            itemView.setLayoutParams(new GridLayoutManager.LayoutParams((int) ((float) DeviceInfoUtil.getScreenWidth() / 3), (int) ((float) DeviceInfoUtil.getScreenWidth() / 3)));
            itemView.setOnClickListener(new StatClickListener("") {
                @Override
                public void onStatClick(View v, HashMap<String, String> HashMap) {
                    if (clickListener != null) {
                        // getLayoutPosition returns -1 while the holder has no laid-out position,
                        // and the check below ignores taps in that state.
                        int pos = getLayoutPosition();
                        if (pos >= 0) {
                            int w = DeviceInfoUtil.getScreenWidth() - 100;
                            // The point is the centre of a square 100 px narrower than the screen.
                            // With a width of 1080, w is 980 and the point is (490, 490). The
                            // value does not depend on which cell was tapped.
                            clickListener.onStickerClick(new Point(w / 2, w / 2), getItemAt(pos));
                        }
                    }
                }
            });
        }

        public void bind(HaniSticker maskModel) {
            // Recycled holders issue a new Glide request into the same ImageView for the newly
            // bound sticker.
            Glide.with(itemView.getContext()).load(maskModel.cover).into(imageView);
        }
    }

    public interface OnStickerClickListener {
        void onStickerClick(Point point, HaniSticker model);
    }

}
