/*
 * This FrameLayout shows stickers in a grid. Every constructor calls initView, which inflates the
 * sticker-choose layout into this view, binds mRecyclerView through ButterKnife, and then builds a
 * GridLayoutManager and a StickerAdapter. Sticker taps go from the adapter through an inner
 * listener to whatever clickListener is set at that moment, so the listener can be set after
 * construction. The column count starts at 3 and can be changed later with setItemCount. Sticker
 * data arrives through setStickerConfig.
 */
package com.talvetra.honeyapp.gui.views.edit.sticker;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.HaniSticker;
import com.talvetra.honeyapp.api.beans.StickerItemsConfig;

public class BaseStickerChooseView extends FrameLayout {

    @Bind(R.id.sticker_recycler_view)
    RecyclerView mRecyclerView;

    StickerAdapter adapter;
    /**
     * This listener is read at tap time rather than captured, so setting it after construction
     * still takes effect. While it is null, taps are dropped.
     */
    StickerAdapter.OnStickerClickListener clickListener;
    /**
     * This is still null while the constructor runs, so setupRecyclerView loads no data there.
     * Only setStickerConfig fills it.
     */
    private StickerItemsConfig config;

    public void setStickerClickListener(StickerAdapter.OnStickerClickListener stickerClickListener) {
        this.clickListener = stickerClickListener;
    }

    public BaseStickerChooseView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BaseStickerChooseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseStickerChooseView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public BaseStickerChooseView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Field initializers run before the constructor body, so initView reads 3 here.
     * setupRecyclerView builds the layout manager with it, and setItemCount updates that manager.
     */
    private int spanCount = 3;

    /**
     * The grid already exists after construction, so this stores the count and also pushes it into
     * the current GridLayoutManager. For example, setItemCount(4) turns the default 3-column grid
     * into 4 columns.
     */
    public void setItemCount(int itemCount) {
        this.spanCount = itemCount;
        if (mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) mRecyclerView.getLayoutManager()).setSpanCount(itemCount);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The adapter is created by every constructor, so this branch runs in practice. It replaces
     * the adapter's list with the item's stickerList and redraws the grid. A null item throws on
     * the field access.
     */
    public void setStickerConfig(StickerItemsConfig item) {
        if (adapter != null) {
            config = item;
            adapter.setData(item.stickerList);
            adapter.notifyDataSetChanged();
        }

    }

    public void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the layout's root under this FrameLayout, so
        // ButterKnife.bind(this) can then find sticker_recycler_view.
        layoutInflater.inflate(R.layout.honey_view_sticker_choose, this, true);
        ButterKnife.bind(this);
        // This must come after the bind call, because setupRecyclerView uses mRecyclerView.
        setupRecyclerView();
    }

    protected void setupRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), getNumberOfSpan());

        mRecyclerView.setLayoutManager(gridLayoutManager);
        adapter = new StickerAdapter();
        mRecyclerView.setAdapter(adapter);
        if (config != null) {
            adapter.setData(config.stickerList);
        }
        // The adapter's listener forwards to this view's clickListener, which is looked up again
        // on each tap.
        adapter.setClickListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(Point point, HaniSticker model) {
                if (clickListener != null) {
                    clickListener.onStickerClick(point, model);
                }
            }
        });
    }

    /**
     * This is called from setupRecyclerView during construction, so its value sets the initial
     * column count.
     */
    public int getNumberOfSpan() {
        return this.spanCount;
    }

}
