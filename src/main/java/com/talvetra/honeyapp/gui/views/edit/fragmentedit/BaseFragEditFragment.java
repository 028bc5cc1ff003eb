/*
 * Base fragment for edit lists: it uses a fixed layout that holds one RecyclerView and, in
 * setupViews, asks the subclass for that list's layout manager and adapter. Subclasses deliver
 * items through setData. initDatas and doLoadMore are empty here.
 */
package com.talvetra.honeyapp.gui.views.edit.fragmentedit;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;

import java.util.List;

public abstract class BaseFragEditFragment<T> extends BaseHoneyLifeHoldFragment {
    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.honey_fragment_time;
    }

    @Override
    protected void setupViews(View contentView) {
        // createLayoutManager and createAdapter are called once per setupViews. The adapter is not
        // kept in this class, so a subclass that wants to fill it from setData must hold its own
        // reference.
        recyclerView = (RecyclerView) contentView.findViewById(R.id.time_edit_recyclerview);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(createAdapter());
    }

    /**
     * 子类提供列表的布局管理器
     */
    protected abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * 子类提供列表的适配器
     */
    protected abstract BaseRecyclerAdapter<T> createAdapter();

    /**
     * Subclasses receive the list items here. The base class does nothing with them.
     */
    protected abstract void setData(List<T> data);

    @Override
    protected void initDatas() {

    }

    @Override
    protected void doLoadMore() {

    }
}
