/*
 * Holds an in-memory list behind a BaseAdapter and pairs each change to it with up to two signals:
 * an optional OnDataChangedListener that receives the list and its new size, and
 * notifyDataSetChanged, which makes attached views redraw. Most mutators send both signals. The
 * WithoutNotify, Silently and pop variants send only the listener call, while setItem,
 * insertItemAt and sort send only the view notification. View notification is gated by
 * notifyOnChange, which setNotifyOnChange can turn off, but every notifyDataSetChanged call turns
 * it back on, so turning it off lasts only until the next notification. Subclasses supply getView
 * and may use inflateView.
 */
package com.talvetra.molive.gui.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseArrayAdapter<T> extends BaseAdapter {
    public interface OnDataChangedListener {
        /**
         * Receives the adapter's live backing list, not a copy, along with its size after the
         * change.
         */
        void onDataChanged(List items, int size);
    }

    protected Context context = null;
    protected LayoutInflater layoutInflater = null;
    private OnDataChangedListener listener = null;
    protected List<T> items;

    /**
     * Set true by notifyDataChangedQuietly and back to false by notifyDataSetChanged, so after a
     * quiet refresh it reads true until the next normal one.
     */
    protected boolean suppressNotify = false;
    private boolean notifyOnChange = true;


    public View inflateView(int layoutId) {
        // With a null parent the inflater ignores the root element's layout parameters; use the
        // three-argument overload to keep them.
        return layoutInflater.inflate(layoutId, null);
    }

    public View inflateView(int resource, ViewGroup parent, boolean attachToRoot) {
        return layoutInflater.inflate(resource, parent, attachToRoot);
    }


    public BaseArrayAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<>();
    }

    public BaseArrayAdapter(Context context, List<T> items) {
        this(context);
        // Keeps the caller's list itself, so changes made through either side are seen by both;
        // the empty ArrayList made by this(context) is dropped.
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public void setOnDataChangedListener(OnDataChangedListener l){
        listener = l;
    }


    public void add(T item) {
        items.add(item);
        if (listener != null) {
            listener.onDataChanged(items, items.size());
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void setItem(int position, T bean) {
        items.remove(position);
        items.add(position, bean);
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void replaceAll(Collection<? extends T> collection) {
        // Copies first because the argument may be items itself or a view of it, and clear would
        // otherwise empty it before it is read.
        List<T> copy = new ArrayList<>(collection);
        items.clear();
        addAll(copy);
    }

    public void addWithoutNotify(T item) {
        items.add(item);
        if (listener != null) {
            listener.onDataChanged(items, items.size());
        }
    }

    public void insertWithoutNotify(int p, T object) {
        items.add(p, object);
        if (listener != null) {
            listener.onDataChanged(items, items.size());
        }
    }

    public void insertItem(int p, T object) {
        items.add(p, object);
        if (listener != null) {
            listener.onDataChanged(items, items.size());
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void addAll(Collection<? extends T> collection) {
        addAll(collection, notifyOnChange);
    }

    public void addAll(Collection<? extends T> collection, boolean notify) {
        items.addAll(collection);
        if (listener != null) {
            listener.onDataChanged(items, items.size());
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void insertAll(int p, Collection<? extends T> collection) {
        items.addAll(p, collection);
        if (listener != null) {
            listener.onDataChanged(items, items.size());
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void addItems(T... items) {
        // The parameter shadows the field, hence this.items below.
        for (T item : items) {
            this.items.add(item);
        }
        if (listener != null) {
            listener.onDataChanged(this.items, this.items.size());
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void insertItemAt(T item, int position) {
        items.add(position, item);
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public boolean removeItem(T item) {
        // Removes only the first equal element; the listener and views are told even when nothing
        // was removed and false is returned.
        boolean result = items.remove(item);
        if (listener != null) {
            listener.onDataChanged(items, items.size());
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
        return result;
    }

    public boolean removeAll(List<T> list) {
        boolean result = items.removeAll(list);
        if (listener != null) {
            listener.onDataChanged(items, items.size());
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
        return result;
    }


    public void removeAt(int position) {
        items.remove(position);
        if (listener != null) {
            listener.onDataChanged(items, items.size());
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public T popItem(int i) {
        // Only the listener hears of this; attached views keep showing the old data until
        // something calls notifyDataSetChanged.
        T item = items.remove(i);
        if (listener != null) {
            listener.onDataChanged(items, items.size());
        }
        return item;
    }

    public void removeSilently(T t) {
        items.remove(t);
        if (listener != null) {
            listener.onDataChanged(items, items.size());
        }
    }

    public void sort(Comparator<? super T> comparator) {
        Collections.sort(items, comparator);
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        clear(notifyOnChange);
    }

    public void clear(boolean notify) {
        items.clear();
        if (listener != null) {
            listener.onDataChanged(items, items.size());
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }


    // 每次通知后恢复自动通知
    @Override
    public void notifyDataSetChanged() {
        // Order matters: suppressNotify is cleared before views rebind so they see a normal
        // refresh, and notifyOnChange is restored afterwards, ending any setNotifyOnChange(false)
        // span.
        suppressNotify = false;
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    public void notifyDataChangedQuietly() {
        suppressNotify = true;
        // Calls the superclass directly, so notifyOnChange stays as it is and suppressNotify
        // remains true afterwards.
        super.notifyDataSetChanged();
    }


    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    public int getPosition(T item) {
        // Both lookups use equals and return -1 when the item is absent.
        return items.indexOf(item);
    }

    public int indexOfItem(T item) {
        return items.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed ahead of a
        // row.
        return position;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
