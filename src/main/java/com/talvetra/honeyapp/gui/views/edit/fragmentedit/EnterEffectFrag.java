/*
 * Horizontal list of enter effects that sets the enter-effect id of a BlockModel. It uses the same
 * layout and adapter as the effect list, but each item carries an effectId taken from itemValues
 * by position. Taps closer together than 2.3 s are ignored. setBlockModel highlights the model's
 * current enter effect, and an accepted tap writes the tapped item's id to the model and hands the
 * model to the listener.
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

public class EnterEffectFrag extends FrameLayout {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EffectAdapter adapter;
    private BlockModel blockModel;
    private SelectListener listener;

    /**
     * Minimum gap between accepted taps, in milliseconds.
     */
    private final int clickIntervalMs = 2300;
    /**
     * Zero lets the first tap through, since any current clock time is far past 2300 ms.
     */
    private long lastClickTime = 0L;

    /**
     * Maps list position to effectId; with these values the id equals the position for the first
     * ten items.
     */
    int[] itemValues = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    public EnterEffectFrag(@NonNull Context context) {
        super(context);
        initView();

    }

    public EnterEffectFrag(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public EnterEffectFrag(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    public EnterEffectFrag(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();

    }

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
                // A rejected tap returns false and leaves lastClickTime unchanged, so the window
                // counts from the last accepted tap; e.g. taps at 0, 1000 and 2400 ms accept only
                // the first and third.
                if (Math.abs(System.currentTimeMillis() - lastClickTime) < clickIntervalMs) {
                    return false;
                }
                lastClickTime = System.currentTimeMillis();
                // Stores the item's effectId rather than its position; setBlockModel must have run
                // before the first tap.
                blockModel.setEnterEffect(adapter.getItem(position).effectId);
                if (listener != null) {
                    listener.onSelected(blockModel);
                }
                return true;
            }
        });
    }

    private void loadItems() {
        String[] arrStrs = AppContext.getResources().getStringArray(R.array.page_enter_effect_array);
        List<EffectAdapter.EffectItem> items = new ArrayList<>();
        int i = 0;
        for (String str : arrStrs) {
            EffectAdapter.EffectItem item = new EffectAdapter.EffectItem();
            item.type = 3;
            item.title = str;
            // Strings beyond the tenth get no value here and keep the EffectItem's initial
            // effectId.
            if (i < itemValues.length) {
                item.effectId = itemValues[i];
            }
            items.add(item);
            i++;
        }
        adapter.setItems(items);
    }


    public void setBlockModel(BlockModel model) {
        blockModel = model;
        applyModel(model);
    }

    private void applyModel(BlockModel model) {
        if (model != null) {
            // The stored id is used as the selected index, which matches the row because
            // itemValues[i] is i.
            adapter.setSelectedIndex(model.getEnterEffect());

        }

    }

    public void setOnSelectedListener(SelectListener listener) {
        this.listener = listener;
    }
}
