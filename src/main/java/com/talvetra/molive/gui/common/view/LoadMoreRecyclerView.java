/*
 * Extends MoliveRecyclerView with a footer loading button that asks a listener for more data when
 * scrolling stops at the end of the list. Each constructor runs init, which adds the hidden
 * footer, attaches one shared process listener to it and installs a scroll listener. When
 * scrolling goes idle with the last position visible and position 0 not fully visible, the footer
 * is shown, given back its saved height and started. The button's callbacks then call
 * OnLoadListener.onLoad and, once loading finishes, shrink the footer to one pixel.
 * loadMoreEnabled gates both the trigger and the callback.
 */
package com.talvetra.molive.gui.common.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.honeyview.HoneyLoadingButton;

public class LoadMoreRecyclerView extends MoliveRecyclerView {
    private static final String TAG = "LoadMoreRecyclerView";
    /**
     * While null, onLoad is never called, although the footer still shows and starts on scroll.
     */
    protected OnLoadListener loadingListener;
    protected HoneyLoadingButton loadingButton;
    protected boolean loadMoreEnabled = true;

    /**
     * Footer height saved when a load finishes. 0 means nothing has been saved yet, so the first
     * reveal leaves the height alone. A saved LayoutParams constant such as WRAP_CONTENT is
     * negative, so it still counts as saved and is restored.
     */
    private int loadingButtonHeight = 0;
    /**
     * Kept so setLoadingButton can attach the same callbacks to a new button. Its methods read the
     * loadingButton field when they run, so they always act on the current button.
     */
    private HoneyLoadingButton.OnProcessListener processListener;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        init();
    }

    public LoadMoreRecyclerView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreRecyclerView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        loadingButton = new HoneyLoadingButton(getContext());
        processListener = new HoneyLoadingButton.OnProcessListener() {
            @Override
            public void onLoadMore() {
                Log.e(TAG, "LOADING BUTTON onProcess");
                // Both conditions are checked at callback time, so turning load-more off before
                // the button calls back stops the request.
                if (loadingListener != null && loadMoreEnabled) {
                    loadingListener.onLoad();
                }
            }

            @Override
            public void onLoadFinished() {
                // Remember the real height and collapse the button until the next load
                ViewGroup.LayoutParams lLayoutParams = loadingButton.getLayoutParams();
                loadingButtonHeight = lLayoutParams.height;
                lLayoutParams.height = 1;
                loadingButton.setLayoutParams(lLayoutParams);
            }
        };
        loadingButton.setOnProcessListener(processListener);
        // The footer is added here (setLoadingButton swaps it) and starts hidden; only the
        // idle-scroll check below makes it visible again.
        addFooterView(loadingButton);
        loadingButton.setVisibility(GONE);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the settle to idle is checked, not every scroll frame, so one fling
                // produces at most one trigger.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && loadMoreEnabled) {
                    if (getLayoutManager() instanceof MoliveRecyclerView.MoliveGridLayoutManager) {
                        MoliveRecyclerView.MoliveGridLayoutManager layoutManager = (MoliveRecyclerView.MoliveGridLayoutManager) getLayoutManager();
                        // The last position counts headers and footers too: with 20 items, 1
                        // header and the loading footer it is 20 + 1 + 1 - 1 = 21, so the test
                        // passes only when the footer row itself is on screen. The second test
                        // skips the case where position 0 is fully visible, such as a list short
                        // enough to fit on one screen.
                        if (layoutManager.findLastVisibleItemPosition() == getAdapter().getItemCount() + getHeaderViews().size() + getFooterViews().size() - 1 &&
                                layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                            loadingButton.setVisibility(VISIBLE);
                            // The height goes back only if a finished load saved one;
                            // notifyFooterChanged follows the height change.
                            if (loadingButtonHeight != 0) {
                                ViewGroup.LayoutParams layoutParams = loadingButton.getLayoutParams();
                                layoutParams.height = loadingButtonHeight;
                                loadingButton.setLayoutParams(layoutParams);
                                notifyFooterChanged();
                            }
                            loadingButton.startLoading();
                        }
                    }
                    // Same trigger for layouts driven by a LinearLayoutManager.
                    if (getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                        if (layoutManager.findLastVisibleItemPosition() == getAdapter().getItemCount() + getHeaderViews().size() + getFooterViews().size() - 1 &&
                                layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                            loadingButton.setVisibility(VISIBLE);
                            if (loadingButtonHeight != 0) {
                                ViewGroup.LayoutParams layoutParams = loadingButton.getLayoutParams();
                                layoutParams.height = loadingButtonHeight;
                                loadingButton.setLayoutParams(layoutParams);
                                notifyFooterChanged();
                            }
                            loadingButton.startLoading();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    public void setOnLoadingListener(OnLoadListener onLoadingListener) {
        this.loadingListener = onLoadingListener;
    }



    public HoneyLoadingButton getLoadingButton() {
        return loadingButton;
    }

    /**
     * The new button takes the old one's place as footer, with its visibility and load listener.
     */
    public void setLoadingButton(HoneyLoadingButton loadingButton) {
        removeFooterView(this.loadingButton);
        // The visibility is read from the old button before the field is reassigned below, so the
        // new footer starts shown or hidden exactly like the one it replaces.
        loadingButton.setVisibility(this.loadingButton.getVisibility());
        loadingButton.setOnProcessListener(processListener);
        this.loadingButton = loadingButton;
        addFooterView(loadingButton);
    }

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * Disabling hides the footer at once. Enabling does not show it; the next qualifying idle
     * scroll does.
     */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        if (!loadMoreEnabled) {
            loadingButton.setVisibility(GONE);
        }
    }

}
