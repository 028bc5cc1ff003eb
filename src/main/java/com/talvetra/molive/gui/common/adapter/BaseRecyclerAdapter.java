/*
 * Keeps a list of items for a RecyclerView adapter and refreshes every bound view with
 * notifyDataSetChanged after each change made through it, never with finer-grained notifications;
 * subclasses create and bind the view holders.
 */
package com.talvetra.molive.gui.common.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    protected List<T> items;


    public BaseRecyclerAdapter() {
        items = new ArrayList<>();
    }

    public BaseRecyclerAdapter(List<T> datas) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // The caller's list is kept by reference, so changes made through the adapter also change
        // it.
        items = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public void sort(Comparator<? super T> comparator) {
        Collections.sort(items, comparator);
        notifyDataSetChanged();
    }

    public void setData(List<T> datas) {
        if (datas != null) {
            // Passing the adapter's own list only refreshes; clearing it first would empty the
            // data about to be added.
            if (datas == items) {
                notifyDataSetChanged();
            } else {
                items.clear();
                addData(datas);
            }
        }
    }

    public T getItemAt(int position) {
        // Negative positions and positions at or past the size give null.
        return items == null || position < 0 || position >= items.size() ? null : items.get(position);
    }

    public void clearData() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void addData(List<T> datas) {
        if (datas != null) {
            items.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void prependData(List<T> datas){
        if (datas != null) {
            // Inserting at index 0 keeps the new items in their given order, ahead of the old
            // ones.
            items.addAll(0,datas);
            notifyDataSetChanged();
        }
    }


    /**
     * Returns the same live list as getItems.
     */
    public List<T> getDataList() {
        return items;
    }


}
