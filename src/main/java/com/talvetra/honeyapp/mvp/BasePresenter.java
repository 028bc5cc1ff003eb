package com.talvetra.honeyapp.mvp;

/**
 * Holds the view of a presenter between attachView and detachView.
 */
public abstract class BasePresenter<V> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    /**
     * @param retain true keeps the presenter's data for a later attach; the view is dropped either way
     */
    public void detachView(boolean retain) {
        this.view = null;
    }

    public V getView() {
        return view;
    }
}
