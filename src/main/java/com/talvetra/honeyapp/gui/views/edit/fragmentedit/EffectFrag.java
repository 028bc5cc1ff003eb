/*
 * Horizontal list of effects read from a string array, used to set the effect index of a
 * BlockModel. Construction inflates the layout, then wires the RecyclerView, the click handler and
 * the items, in that order. setBlockModel marks the model's current effect as selected. A tap
 * writes the tapped position back into that model and passes the model to the listener.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.edit.model.BlockModel;

import java.util.ArrayList;
import java.util.List;

public class EffectFrag extends FrameLayout {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EffectAdapter adapter;
    private BlockModel blockModel;
    private SelectListener listener;

    public EffectFrag(@NonNull Context context) {
        super(context);
        initView();

    }

    public EffectFrag(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public EffectFrag(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    public EffectFrag(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();

    }

    /**
     * Inflation comes first because initRecycler looks up the RecyclerView in the inflated layout,
     * and the adapter must exist before the click handler and items are given to it.
     */
    private void initView() {
        AppContext.getLayoutInflater().inflate(R.layout.honey_fragment_effect, this, true);
        initRecycler();
        bindItemClick();
        loadItems();
    }

    private void initRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.effect_recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EffectAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void bindItemClick() {
        adapter.setOnItemClickListener(new ViewIndexListener() {
            @Override
            public boolean onItemClick(View v, int position) {
                // The list position itself is the stored effect, so the string array's order
                // defines the effect values; setBlockModel must have run before the first tap.
                blockModel.setEffect(position);
                if (listener != null) {
                    listener.onSelected(blockModel);
                }
                // Every tap is accepted here; there is no time throttle.
                return true;
            }
        });
    }

    private void loadItems() {
        String[] arrStrs = AppContext.getResources().getStringArray(R.array.page_effect_array);
        List<EffectAdapter.EffectItem> items = new ArrayList<>();
        for (String str : arrStrs) {
            EffectAdapter.EffectItem item = new EffectAdapter.EffectItem();
            // Type 2 here; the enter-effect list fills the same adapter with type 3.
            item.type = 2;
            item.title = str;
            items.add(item);
        }
        adapter.setItems(items);
    }


    public void setBlockModel(BlockModel model) {
        blockModel = model;
        applyModel(model);
    }

    /**
     * The stored effect is used directly as the adapter's selected index, the reverse of what the
     * click handler writes.
     */
    private void applyModel(BlockModel model) {
        adapter.setSelectedIndex(model.getEffect());

    }

    public void setOnSelectedListener(SelectListener listener) {
        this.listener = listener;
    }
}
