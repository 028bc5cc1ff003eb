package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;

import java.util.List;

/**
 * The row of effects in the editor's effect panels (clip effects, entry effects and transitions,
 * frame and motion effects): one tile a effect, with its sample picture and title; a tap goes to the
 * click listener with the tile's position, and the selected tile is marked.
 */
public class EffectAdapter extends BaseRecyclerAdapter<EffectAdapter.EffectItem> {

    /** One tile. type tells the panels apart; the panel fills in the value that it reads back. */
    public static class EffectItem {
        public int type;
        public String title;
        public boolean music;
        public int effectValue;
        public int effectId;
        public int transitionIndex;
        public int drawableRes;
    }

    static class EffectHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        EffectHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.effect_item_image);
            title = (TextView) itemView.findViewById(R.id.effect_item_title);
        }
    }

    private ViewIndexListener listener;
    private int selectedIndex = -1;

    public void setItems(List<EffectItem> newItems) {
        setData(newItems);
    }

    public EffectItem getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(ViewIndexListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_item_effect, parent, false);
        return new EffectHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final EffectHolder holder = (EffectHolder) viewHolder;
        EffectItem item = items.get(position);
        holder.title.setText(item.title);
        if (item.drawableRes != 0) {
            holder.image.setImageResource(item.drawableRes);
        } else {
            holder.image.setImageDrawable(null);
        }
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                // A tap that the panel accepts becomes the selection; a rejected one leaves it.
                if (index >= 0 && listener != null && listener.onItemClick(v, index)) {
                    setSelectedIndex(index);
                }
            }
        });
    }
}
