/*
 * Abstract adapter base for paged views: subclasses give the page count and say whether a view
 * belongs to an item object. For instantiateItem and destroyItem, a subclass overrides either the
 * ViewGroup or the deprecated View version; the ViewGroup versions delegate to the View ones,
 * which throw UnsupportedOperationException if not overridden. notifyDataSetChanged first tells
 * one package-set view observer, then every registered observer.
 */
package com.talvetra.honeyapp.gui.views;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewPagerAdapter {
    /**
     * Sentinel returns from getItemPosition; both are negative, so neither can be mistaken for a
     * page index.
     */
    public static final int POSITION_NONE = -2;

    public static final int POSITION_UNCHANGED = -1;

    private final DataSetObservable dataSetObservable = new DataSetObservable();

    private DataSetObserver viewObserver;

    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Deprecated
    public void startUpdate(View container) {
    }

    /**
     * Each ViewGroup overload casts the container and calls the deprecated View overload, so
     * overriding either one works.
     */
    public void startUpdate(ViewGroup container) {
        startUpdate((View) container);
    }

    @Deprecated
    public Object instantiateItem(View container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }

    @Deprecated
    public void destroyItem(View container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, object);
    }

    @Deprecated
    public void setPrimaryItem(View container, int position, Object object) {
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItem((View) container, position, object);
    }

    @Deprecated
    public void finishUpdate(View container) {
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdate((View) container);
    }

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public float getPageWidth(int position) {
        return 1.0F;
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * By default every item reports that its position is unchanged.
     */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    /**
     * The single view observer is read and told under the adapter's lock; the registered observers
     * are notified afterwards, outside that lock.
     */
    public void notifyDataSetChanged() {
        synchronized (this) {
            if (this.viewObserver != null) {
                this.viewObserver.onChanged();
            }
        }
        this.dataSetObservable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        this.dataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.dataSetObservable.unregisterObserver(observer);
    }

    /**
     * Holds at most one observer, which is separate from the registered set; a new call replaces
     * it, and null clears it.
     */
    void setViewObserver(DataSetObserver observer) {
        synchronized (this) {
            this.viewObserver = observer;
        }
    }
}
