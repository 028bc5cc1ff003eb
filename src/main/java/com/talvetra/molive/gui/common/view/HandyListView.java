/*
 * Extends ListView to track scrolling and fling velocity, refresh the adapter once scrolling
 * stops, and manage loading, empty and bottom-padding views around the adapter. Its own scroll
 * listener occupies the framework slot and forwards events to a listener the caller stores with
 * setOnScrollListener. setAdapter ties everything together: it hides the loading view, passes a
 * pending empty view to ListView, re-registers a data observer that toggles the empty header, and
 * adds a blank padding footer. Item clicks and long clicks are shifted by the header count and
 * swallowed when intercepted or out of range. setEmptyView and setListPaddingBottom only take
 * effect through a later setAdapter call.
 */
package com.talvetra.molive.gui.common.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarelio.location.R;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.molive.gui.common.view.mulimagepicker.MultiChoiceSelector;

/**
 * 扩展原生的ListView组件，提供onSizeChanged事件的处理，
 * 并提供一个空的View用于提示没有数据的情况处理
 */

public class HandyListView extends ListView {

    /**
     * Sentinel for setListPaddingBottom that means "read the padding from a dimension resource"
     * instead of using the number as pixels.
     */
    public static final int BOTTOM_PADDING_AUTO = -3;
    private View emptyHeaderView = null;
    private View emptyView = null;
    private View loadingView = null;

    private OnSizeChangedListener sizeChangedListener = null;
    private int fadingEdgeColor = Color.WHITE;
    /**
     * Visibility that setLoadingListView gives this list while the loading view shows; setAdapter
     * always sets the list back to VISIBLE.
     */
    private int hiddenVisibility = View.GONE;
    private boolean scrolling = false;

    /**
     * When true, each return to the idle scroll state calls notifyDataSetChanged on a BaseAdapter.
     */
    private boolean scrollEndReflush = true;

    private TaggedLogger logger = new TaggedLogger("HandyListView");
    private InputMethodManager inputMethodManager;
    private ListAdapter adapter = null;
    private OnScrollListener scrollListener = null;
    private AdapterView.OnItemLongClickListener itemLongClickListener = null;
    private MultiChoiceSelector multipleSelector = null;
    private GestureDetector gestureDetector = null;
    /**
     * Vertical velocity of the latest fling as reported by the gesture detector, reset to 0 when
     * scrolling becomes idle; compared against fastVelocity.
     */
    private float scrollVelocity = 0;
    private int fastVelocity = 0;

    private int listPaddingBottom = 0;
    private View paddingView = null;
    private Drawable paddingBackground = null;
    private boolean registerDataChangeReceiver = true;
    /**
     * Adapter that currently holds dataSetObserver, kept so the next setAdapter can unregister
     * from it before observing another.
     */
    private ListAdapter observedAdapter = null;
    private DataSetObserver dataSetObserver = null;
    private boolean interceptItemClick = false;
    private OnInterceptTouchListener interceptTouchListener = null;

    public HandyListView(Context context) {
        super(context);
        initScrollListener();
    }

    public HandyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public HandyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    @Override
    protected void layoutChildren() {
        // An IllegalStateException thrown during layout is printed and swallowed, so that layout
        // pass is skipped instead of crashing.
        try {
            super.layoutChildren();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void setScorllEndReflush(boolean enabled) {
        scrollEndReflush = enabled;
    }

    public boolean isScrollEndReflush() {
        return scrollEndReflush;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the gesture detector first so onFling can record velocity, even if
        // the list then fails to handle it.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideSoftInput();
        }

        // If the framework throws IllegalStateException, the event is reported as unhandled.
        try {
            return super.onTouchEvent(event);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void hideSoftInput() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) DeviceInfoUtil.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Hides the keyboard only while the input method reports itself active, using this list's
        // window token.
        boolean isOpen = inputMethodManager.isActive();
        if (isOpen) {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }


    public void setListPaddingBottom(int listPaddingBottom) {
        if (listPaddingBottom == BOTTOM_PADDING_AUTO) {
            // Resolves the dimension to pixels and truncates it to an int.
            this.listPaddingBottom = (int) getContext().getResources().getDimension(R.dimen.bottomtabbar);
        } else {
            this.listPaddingBottom = listPaddingBottom;
        }
    }

    public void setListPaddingBackground(Drawable paddingBackground) {
        this.paddingBackground = paddingBackground;
        // With no padding view yet, the drawable is only stored and is applied later when
        // addPaddingView creates the view.
        if (paddingView != null && paddingBackground != null) {
            paddingView.setBackgroundDrawable(paddingBackground);
        }
    }

    @Override
    public int getListPaddingBottom() {
        return listPaddingBottom;
    }

    protected boolean canAddPaddingView() {
        return true;
    }

    public void setMultipleSelector(MultiChoiceSelector selector) {
        // Once an adapter is set, it must implement SelectorAdapter before a selector can be
        // attached; without an adapter the check is skipped.
        if (selector != null && adapter != null && !(adapter instanceof MultiChoiceSelector.SelectorAdapter))
            throw new RuntimeException(new IllegalStateException("Adater mast be extends of MultipleSelectionAdapter."));

        // A new selector destroys the old one and is enabled and bound to the adapter; passing the
        // same selector again only reassigns the field.
        if (multipleSelector != selector) {
            if (multipleSelector != null) {
                multipleSelector.destroy();
            }
            if (selector != null) {
                selector.enable();
                selector.setAdapter((MultiChoiceSelector.SelectorAdapter) adapter);
            }
        }

        this.multipleSelector = selector;
    }

    public MultiChoiceSelector getMultipleSelector() {
        return multipleSelector;
    }

    public boolean isMultipleSelecting() {
        return multipleSelector != null && multipleSelector.isSelecting();
    }

    /**
     * With the default threshold of 0 any scroll counts as fast; with a threshold of 1000, a fling
     * of -1200 while scrolling gives true.
     */
    public boolean isFastScrolling() {
        return scrolling && Math.abs(scrollVelocity) >= fastVelocity;
    }

    public void setFastVelocity(int fastVelocity) {
        this.fastVelocity = fastVelocity;
    }

    public int getFastVelocity() {
        return fastVelocity;
    }


    public float getScrollVelocity() {
        return scrollVelocity;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }


    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Keeps the caller's listener instead of installing it, because the internal listener from
        // initScrollListener holds the framework slot and forwards to this one.
        this.scrollListener = l;
    }

    @Override
    public void addFooterView(View v) {
        super.addFooterView(v);
    }

    /**
     * 初始化手势检测与滚动处理过程，记录滚动状态并在滚动结束时通知Adapter刷新
     */
    private void initScrollListener() {

        gestureDetector = new GestureDetector(getContext(), new FlingGestureListener());

        super.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }

                // Flags scrolling for touch and fling and clears both the flag and the velocity at
                // idle, so isFastScrolling is false whenever the list is at rest.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        scrolling = false;
                        scrollVelocity = 0;

                        //通知Adapter数据改变
                        if (isScrollEndReflush() && adapter != null
                                && adapter instanceof BaseAdapter) {
                            ((BaseAdapter) adapter).notifyDataSetChanged();
                        }
                        boolean s = isOpaque();
                        logger.log("!!!!!------!!!!!~~~~~~~~~~~~~~~" + s);

                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        scrolling = true;

                        break;

                    case SCROLL_STATE_FLING:
                        scrolling = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * 滚动到顶部
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void scrollToTop() {
        // With no adapter or no rows there is nothing to scroll to.
        if (getAdapter() == null || getAdapter().getCount() < 1) {
            return;
        }

        // Jumping to row 5 first caps the animation at five rows; for example, from first visible
        // row 40 it jumps to 5 and animates to 0.
        if (getFirstVisiblePosition() > 5) {
            setSelection(5);
        }

        if (DeviceInfoUtil.isIcsOrLater()) {
            smoothScrollToPositionFromTop(0, 0);
        } else {
            smoothScrollToPosition(0);
        }
    }

    /**
     * 滚动到底部
     */
    @SuppressLint("NewApi")
    public void scrollToBottom() {
        // Runs 200 ms later, so positions and counts are read at that time and not when the method
        // is called.
        postDelayed(new Runnable() {
            public void run() {

                ListAdapter adapter = HandyListView.this.adapter;
                if (adapter != null && getLastVisiblePosition() > 0) {

                    // When more than five rows lie beyond the last visible one, the scroll is
                    // limited to 100 ms; for example, count 30 with last visible 10 gives 10 < 25.
                    // getCount includes headers and footers, so the target is the very last row,
                    // including any padding footer.
                    if (DeviceInfoUtil.isIcsOrLater()
                            && getLastVisiblePosition() < (adapter.getCount() - 5)) {
                        smoothScrollToPositionFromTop(getCount() - 1, 0, 100);

                    } else if (getLastVisiblePosition() < adapter.getCount()) {
                        smoothScrollToPosition(getCount() - 1);
                    }
                }
            }
        }, 200);
    }

    /**
     * 设置Listview隐藏时的显示状态
     * <p/>
     * @param hiddenValue View.GONE 或 View.INVISIBLE
     */
    public void setListViewHiddenValue(int hiddenValue) {
        hiddenVisibility = hiddenValue;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        // The selector needs a SelectorAdapter, so a plain adapter fails this cast while a
        // selector is attached.
        if (multipleSelector != null) {
            multipleSelector.setAdapter((MultiChoiceSelector.SelectorAdapter) adapter);
        }

        scrolling = false;
        this.setVisibility(View.VISIBLE);
        // An empty view stored by setEmptyView reaches ListView only here; clearing the field
        // makes getEmptyView fall back to the one ListView holds.
        if (emptyView != null) {
            super.setEmptyView(emptyView);
        }
        emptyView = null;

        super.setAdapter(adapter);

        // Unregisters from the previous adapter so it no longer toggles this list's empty header.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
            observedAdapter = null;
        }

        if (adapter != null && registerDataChangeReceiver) {
            dataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Reads the adapter field when the change happens, which is assigned below,
                    // after registration.
                    onEmptyStateChanged(HandyListView.this.adapter.isEmpty());
                }
            };
            adapter.registerDataSetObserver(dataSetObserver);
            observedAdapter = adapter;
        }

        this.adapter = adapter;

        // Runs on every setAdapter call while padding is positive; addPaddingView then removes and
        // re-adds the existing footer so it stays the last footer.
        if (listPaddingBottom > 0 && canAddPaddingView()) {
            logger.log("addPaddingBottomView~~~~~~~~~~~~~~~~~~~~~~~~~~");
            addPaddingView();
        }

    }

    public void setRegisterDataChangeReceiver(boolean submit) {
        registerDataChangeReceiver = submit;
    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    public void addPaddingView() {
        if (paddingView == null) {
            // Inflated once and reused; its height is fixed at the padding value of the first
            // call, so later padding changes do not resize it.
            paddingView = inflate(getContext(), com.talvetra.honeyapp.R.layout.hani_listitem_blank, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listPaddingBottom);
            paddingView.setLayoutParams(params);
            addFooterView(paddingView);
            if (paddingBackground != null) {
                paddingView.setBackgroundDrawable(paddingBackground);
            }
        } else {
            removeFooterView(paddingView);
            addFooterView(paddingView);
        }
    }

    /**
     * 分发事件调用
     *
     * @param empty 是否为空
     */
    protected void onEmptyStateChanged(boolean empty) {
        if (emptyHeaderView != null) {
            // Shows the header only when the adapter is empty and the subclass hook allows it;
            // every other case hides it.
            if (empty && canShowEmptyHeader()) {
                emptyHeaderView.setVisibility(View.VISIBLE);
            } else {
                emptyHeaderView.setVisibility(View.GONE);
            }

        }
    }

    protected boolean canShowEmptyHeader() {
        return true;
    }

    @Override
    public View getEmptyView() {
        return emptyView != null ? emptyView : super.getEmptyView();
    }

    @Override
    public void setEmptyView(View emptyView) {
        // Kept hidden and held locally until the next setAdapter passes it to ListView.
        this.emptyView = emptyView;
        if (this.emptyView != null) {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    public void setEmptyHeaderView(View emptyView) {
        emptyHeaderView = emptyView;
        if (emptyHeaderView != null) {


            emptyHeaderView.setVisibility(View.GONE);
            // The header is wrapped in a full-width, centred LinearLayout that copies the view's
            // background; each call adds another header row.
            LinearLayout layout = new LinearLayout(getContext());
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setGravity(Gravity.CENTER);
            layout.addView(emptyHeaderView);
            layout.setBackgroundDrawable(emptyView.getBackground());
            addHeaderView(layout);
        }
    }


    public void setEmptyViewVisible(boolean visible) {
        if (emptyHeaderView != null) {
            emptyHeaderView.setVisibility(visible ? VISIBLE : GONE);

        }
    }

    public void setLoadingListView(View view) {
        this.loadingView = view;

        if (loadingView != null) {
            // Hides the list with the configured visibility while the loading view shows;
            // setAdapter reverses both.
            setVisibility(hiddenVisibility);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }

    public ListAdapter getBaseAdapter() {
        ListAdapter adapter = super.getAdapter();

        // ListView wraps the adapter in a HeaderViewListAdapter when headers or footers exist, so
        // this returns the adapter the caller supplied.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }

        return adapter;
    }

    public void setFadingEdgeColor(int fadingEdgeColor) {
        this.fadingEdgeColor = fadingEdgeColor;
    }


    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
        // The stored listener is wrapped so it only receives header-adjusted positions inside the
        // adapter's range.
        super.setOnItemLongClickListener(new WrappedItemLongClickListener(itemLongClickListener));
    }

    public OnItemLongClickListener getOnItemLongClickListenerInWrapper() {
        return itemLongClickListener;
    }

    public void setInterceptItemClick(boolean value) {
        interceptItemClick = value;
    }

    public boolean isInterceptItemClick() {
        return interceptItemClick;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean index;
        // Shifts the position by the header count; with 2 headers, a tap on list row 3 passes
        // position 1 to super. Clicks that are intercepted, made with no adapter, or on header or
        // footer rows, including the padding footer, are reported as handled without calling any
        // listener.
        int offset = getHeaderViewsCount();
        position = position - offset;
        if (interceptItemClick || adapter == null || position < 0 || position >= adapter.getCount()) {
            if (adapter != null) {
                logger.log("performItemClick position=" + position + ",count=" + adapter.getCount());
            } else {
                logger.log("performItemClick position=" + position);
            }
            index = true;
        } else {
            index = super.performItemClick(view, position, id);
        }
        return index;
    }

    @Override
    public int getSolidColor() {
        // -1 selects the framework's default solid colour for fading edges; any other value, white
        // by default, is used directly.
        return (fadingEdgeColor == -1) ? super.getSolidColor() : fadingEdgeColor;
    }

    public final class WrappedItemLongClickListener implements AdapterView.OnItemLongClickListener {

        private OnItemLongClickListener wrappedListener = null;

        public WrappedItemLongClickListener(OnItemLongClickListener listener) {
            wrappedListener = listener;
        }

        public OnItemLongClickListener getWrappedListener() {
            return wrappedListener;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // With no wrapped listener the long click is reported as unhandled; otherwise the same
            // interception and range rules as performItemClick apply, and the id is passed
            // unchanged.
            boolean index = true;
            if (wrappedListener != null) {
                int offset = getHeaderViewsCount();
                position = position - offset;
                if (interceptItemClick || adapter == null || position < 0 || position >= adapter.getCount()) {
                    index = true;
                } else {
                    index = wrappedListener.onItemLongClick(parent, view, position, id);
                }
            } else {
                index = false;
            }
            return index;
        }
    }

    public interface OnInterceptTouchListener {
        boolean intercept(MotionEvent event);
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
        interceptTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An installed listener fully replaces the default intercept decision.
        if (interceptTouchListener != null) {
            return interceptTouchListener.intercept(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only vertical velocity is kept; the return value is ignored because onTouchEvent
            // does not use the detector's result.
            scrollVelocity = velocityY;
            return false;
        }
    }

    public interface OnSizeChangedListener {
        public void onSizeChanged(HandyListView listview, int w, int h, int oldw, int oldh);
    }
}
