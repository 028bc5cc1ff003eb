/*
 * Lays out items in pages of rows by columns, placed side by side horizontally, with each page one
 * content width wide. onLayoutChildren measures every item once and stores its rectangle in page
 * coordinates in itemRects. It then lays out only the items whose rectangles cross the visible
 * window. scrollHorizontallyBy clamps the scroll to the range 0 to maxScrollX, updates the shared
 * scrollX and repeats that visible pass. Page-boundary questions are answered from position
 * arithmetic alone.
 */
package com.talvetra.honeyapp.gui.views.recycerpager;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager implements PageBoundaryChecker {

    //测量子View时已占用的宽度
    int widthUsed;

    //测量子View时已占用的高度
    int heightUsed;

    int scrollMax = 0;

    //最大滑动距离
    int maxScrollX = 0;

    int pageScrollX = 0;

    //总的滚动距离
    int scrollX = 0;

    //存放所有item的位置信息
    private SparseArray<Rect> itemRects = new SparseArray<>();

    //每页的行数
    int rows = 0;

    //每页的列数
    int columns = 0;

    //总页数
    int pageCount = 0;

    //单个item宽度
    int itemWidth = 0;

    //单个item高度
    int itemHeight = 0;

    //每页的item数
    int itemsPerPage = 0;

    /**
     * rows and columns must both be positive, because onLayoutChildren divides by rows, columns
     * and itemsPerPage.
     */
    public HorizontalPageLayoutManager(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        itemsPerPage = rows * columns;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return null;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    /**
     * Returns the distance actually used. For example, with scrollX 1000, maxScrollX 1080 and dx
     * 200, realDx is 80 and scrollX ends at 1080.
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // 移除并回收全部的View
        detachAndScrapAttachedViews(recycler);

        int realDx = dx;
        if (scrollX + dx > maxScrollX) {
            realDx = maxScrollX - scrollX;
        } else if ((scrollX + dx) < 0) {
            realDx = 0 - scrollX;
        }

        scrollX += realDx;

        offsetChildrenHorizontal(-realDx);

        //回收越界子View, 添加可视项
        recycleAndLayoutVisibleItems(recycler, state);
        return realDx;
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        // Returns before the page math runs. With 0 items, pageCount would be 0 and maxScrollX
        // would be negative.
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }

        // The pre-layout pass is skipped, so no item rectangles are computed for it.
        if (state.isPreLayout()) {
            return;
        }

        // Integer division drops the leftover pixels. For example, 1080 / 4 gives 270.
        itemWidth = getContentWidth() / columns;
        itemHeight = getContentHeight() / rows;

        widthUsed = itemWidth * (columns - 1);
        heightUsed = itemHeight * (rows - 1);

        // Rounds up to whole pages. For example, 10 items at 2 by 4 gives 10 / 8 = 1, plus 1 for
        // the remainder, which makes 2 pages.
        int pageCountTmp = getItemCount() / itemsPerPage;
        pageCount = pageCountTmp + (getItemCount() % itemsPerPage == 0 ? 0 : 1);

        // Scroll offset of the last page. For example, 2 pages at content width 1080 give 1080.
        maxScrollX = (pageCount - 1) * getContentWidth();
        // Keeps the offset valid when the item count shrinks.
        if (scrollX > maxScrollX) {
            scrollX = maxScrollX;
        }

        detachAndScrapAttachedViews(recycler);

        int itemCount = getItemCount();
        for (int i = 0; i < pageCount; i++) {
            for (int j = 0; j < rows; j++) {
                for (int k = 0; k < columns; k++) {
                    // Walks the pages, then the rows, then the columns. For example, at 2 by 4,
                    // page 1, row 0, column 2 gives 8 + 0 + 2 = 10.
                    int position = i * itemsPerPage + j * columns + k;

                    // 已到最后一个item，结束本页后停止遍历
                    if (position == itemCount) {
                        // Setting j and i past their bounds and then breaking ends all three loops
                        // after this page's views are recycled.
                        j = rows;
                        i = pageCount;
                        break;
                    }

                    // Each item is bound, added and measured here only to learn its size and store
                    // its rectangle.
                    View view = recycler.getViewForPosition(position);

                    //将新的view添加到RecyclerView中
                    addView(view);
                    measureChildWithMargins(view, widthUsed, heightUsed);

                    int width = getDecoratedMeasuredWidth(view);
                    int height = getDecoratedMeasuredHeight(view);

                    //保存item对应的矩形位置
                    Rect rect = itemRects.get(position);
                    if (rect == null) {
                        rect = new Rect();
                    }

                    // Page offset plus column offset. For example, page 1, column 2 at 1080 and
                    // 270 gives 1080 + 540 = 1620. The stored width is the measured one, not
                    // itemWidth.
                    int left = i * getContentWidth() + k * itemWidth;
                    int top = j * itemHeight;

                    rect.set(left, top, left + width, top + height);

                    itemRects.put(position, rect);

                }
            }
            // Returns every view added while measuring this page, so the visible pass starts from
            // the recycler.
            removeAndRecycleAllViews(recycler);
        }

        recycleAndLayoutVisibleItems(recycler, state);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Resets the scroll so a reattached list starts at the first page. itemRects is kept until
        // the next layout.
        scrollX = 0;
        pageScrollX = 0;
    }

    /**
     * 回收越界子View, 添加可视项
     */
    private void recycleAndLayoutVisibleItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }

        //可视区域，用于与实际View的Rect做比较，两个Rect相交才显示
        Rect visibleRect = new Rect(getPaddingLeft() + scrollX,
                getPaddingTop(),
                getWidth() - getPaddingLeft() - getPaddingRight() + scrollX,
                getHeight() - getPaddingTop() - getPaddingBottom());

        Rect childRect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            childRect.left = getDecoratedLeft(child);
            childRect.top = getDecoratedTop(child);
            childRect.right = getDecoratedRight(child);
            childRect.bottom = getDecoratedBottom(child);
            if (!Rect.intersects(visibleRect, childRect)) {
                removeAndRecycleView(child, recycler);
            }
        }

        //布局有交集的View
        for (int i = 0; i < getItemCount(); i++) {
            if (Rect.intersects(visibleRect, itemRects.get(i))) {
                View scrap = recycler.getViewForPosition(i);
                addView(scrap);
                measureChildWithMargins(scrap, widthUsed, heightUsed);

                Rect rect = itemRects.get(i);
                layoutDecorated(scrap, rect.left - scrollX, rect.top, rect.right - scrollX, rect.bottom);
            }
        }
    }

    @Override
    public boolean isLastRowInPage(int position) {
        if (position < 0 || position >= getItemCount()) {
            return false;
        }
        // Gives a 1-based index within the page. For example, at 2 by 4, position 13 gives 6,
        // which is above 4, so the result is true. Position 10 gives 3, so the result is false.
        int itemPosInPage = position % itemsPerPage + 1;
        return (itemPosInPage > (rows - 1) * columns) && (itemPosInPage <= itemsPerPage);
    }

    @Override
    public boolean isLastColumnInRow(int position) {
        if (position < 0 || position >= getItemCount()) {
            return false;
        }
        // With 4 columns, positions 3, 7 and 11 return true.
        return (position + 1) % columns == 0;
    }

    @Override
    public boolean isLastItemInPage(int position) {
        // With 8 items per page, positions 7 and 15 return true. The last item of a partly filled
        // page returns false.
        return (position + 1) % itemsPerPage == 0;
    }
}
