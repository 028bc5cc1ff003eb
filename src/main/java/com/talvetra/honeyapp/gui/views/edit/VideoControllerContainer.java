/*
 * A RelativeLayout that lets the user drag one chosen item along a track of ControllerItemView
 * children, snapping it against its neighbours, and drag a separate duration handle that resizes
 * that item. Every touch goes through a DragHelper whose ControllerDragCallback decides what may
 * be captured and clamps positions. While the drag runs, the callback moves the handle, the
 * indicator and the time label with it, and on release it writes the final position into layout
 * params. The views, the controller list, the width and the total time come from setters and
 * should be set before any drag. A DragListener hears the start, the movement, the release and the
 * end.
 */
package com.talvetra.honeyapp.gui.views.edit;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.gui.views.edit.item.ControllerItemView;
import com.talvetra.mdlog.MDLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoControllerContainer extends RelativeLayout
{
    TaggedLogger debugLogger = new TaggedLogger(this);

    private View indicatorView;
    private View durationView;
    private View dragView;
    private TextView timeIndicator;
    private LinearLayout timeIndicatorLayout;
    /**
     * Reordered in place, because every search below sorts this same list by left edge before
     * using indices.
     */
    private ArrayList<ControllerItemView> controllers;
    private DragHelper dragHelper;

    private DragListener dragListener;

    private final int TYPE_ITEM = 0;
    private final int TYPE_DURATION = 1;
    private final int TYPE_NONE = 2;
    /**
     * Chosen in tryCaptureView and kept for the rest of that drag; TYPE_NONE means the touched
     * child is not captured.
     */
    private int dragType = TYPE_NONE;

    /**
     * Upper bound for the handle while it is dragged left. It is copied from containerWidth when
     * setDragView runs, so it stays 0 unless setMaxWidth came first.
     */
    private int dragMinLeft = 0;
    private int containerWidth = 0;
    /**
     * The handle clamp divides containerWidth * 1000 by this value, so a zero value throws
     * ArithmeticException when the handle is dragged.
     */
    private int totalTime = 0;

    /**
     * Returned by findSnapLeft when no free spot is found. Because it is negative, clampDragLeft
     * then drops it and keeps the item's current left.
     */
    int fallbackLeft = -10000;

    public VideoControllerContainer(Context context) {
        super(context);
        initDragHelper();
    }

    public VideoControllerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public VideoControllerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDragHelper();
    }

    private void initDragHelper()
    {
        dragHelper = DragHelper.create(this,1.0f,new ControllerDragCallback());
    }

    public VideoControllerContainer getVideoControllerContainer()
    {
        return this;
    }

    /**
     * Also copies containerWidth into dragMinLeft and moves the duration handle to the new view's
     * right edge. That move does nothing unless setDurationView has already been called.
     */
    public void setDragView(View dragView) {
        this.dragView = dragView;
        this.dragMinLeft = this.containerWidth;
        this.alignDurationTo(this.dragView);
    }

    public void setControllers(ArrayList<ControllerItemView> controllers) {
        this.controllers = controllers;
    }

    public void setMaxWidth(int maxWidth) {
        this.containerWidth = maxWidth;
    }

    public void setTotalTime(int timeTotal){
        this.totalTime = timeTotal;
    }

    public void setIndicatorView(View indicatorView)
    {
        this.indicatorView = indicatorView;
    }

    public void setDurationView(View durationView){
        this.durationView = durationView;
    }

    public void setTimeIndicator(TextView timeIndicator){
        this.timeIndicator = timeIndicator;
    }

    public void setTimeIndicatorLayout(LinearLayout timeIndicatorLayout){
        this.timeIndicatorLayout = timeIndicatorLayout;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Whether this container takes over the gesture is left entirely to the drag helper.
        return this.dragHelper.shouldInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MDLog.i("subtitlesTag","event === "+event.getAction());
        this.dragHelper.processTouchEvent(event);
        // The event is consumed only while the drag helper is not idle.
        return this.dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE;
    }

    public void setOnDragChildItemListener(DragListener listener)
    {
        this.dragListener = listener;
    }

    /**
     * Because the list is sorted first, the result is the child's rank by left edge. The child is
     * matched by reference, and -1 means it is not in the list.
     */
    private int indexOfItem(ArrayList<ControllerItemView> controllers ,View child) {
        ArrayList<ControllerItemView> list = this.sortByLeft(controllers);
        int count = list.size();
        for(int i=0;i< count;i++)
        {
            if(child == list.get(i))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the left edge of the item whose span, edges included, contains the position, or
     * containerWidth when no item does or the list is empty. Example: with items at 0..100 and
     * 200..300, position 250 gives 200 and position 150 gives containerWidth.
     */
    private int findLeftAt(ArrayList<ControllerItemView> controllers ,int left) {
        if(controllers == null || controllers.size() == 0)
        {
            return this.containerWidth;
        }

        ArrayList<ControllerItemView> list = this.sortByLeft(controllers);
        ControllerItemView item = this.binarySearchItem(list,0,list.size() - 1,left);

        if(item == null)
        {
            return this.containerWidth;
        }
        else
        {
            return item.getLeft();
        }
    }


    /**
     * Sorts the caller's list in place by left edge and returns that same object, so any index
     * taken afterwards refers to the sorted order.
     */
    private ArrayList<ControllerItemView> sortByLeft(ArrayList<ControllerItemView> controllers) {

        Collections.sort(controllers,new Comparator(){

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByLeft((ControllerItemView) lhs, (ControllerItemView) rhs);
            }

            public int compareByLeft(ControllerItemView lhs, ControllerItemView rhs)
            {
                return lhs.getLeft() < rhs.getLeft() ? -1 : 1;
            }
        });

        return controllers;
    }

    /**
     * Recursive binary search over a list sorted by left edge, looking for an item whose span
     * [left, left + width] contains findValue. It returns null once the range is empty.
     */
    private ControllerItemView binarySearchItem(ArrayList<ControllerItemView> list,int start,int end,long findValue)
    {
        if(list == null || list.size() == 0)
        {
            return null;
        }
        if(start <= end)
        {
            int middle = (start + end) / 2;
            ControllerItemView m = list.get(middle);
            long left = m.getLeft();
            long right = m.getLeft() + m.getWidth();

            if(findValue >= left && findValue <= right)
            {
                return list.get(middle);
            }
            else if(findValue < left)
            {
                return binarySearchItem(list,start,middle - 1,findValue);
            }
            else
            {
                return binarySearchItem(list,middle + 1,end,findValue);
            }
        }
        return null;
    }

    /**
     * Clamps a proposed left for the item at sorted index dragIndex. The value is first kept
     * within [0, containerWidth - item width]; an edge that overlaps another item is then snapped
     * to a free spot, and if the result falls off the track the item's current left is kept.
     * Example: with a width of 1000 and an item 100 wide, a proposed 950 becomes 900.
     */
    private int clampDragLeft(ArrayList<ControllerItemView> allItems,int dragIndex,int left,int dx)
    {
        if(allItems == null || allItems.size() == 0)
        {
            return left;
        }
        ArrayList<ControllerItemView> list = this.sortByLeft(allItems);
        ControllerItemView __item =  list.get(dragIndex);
        int __left = __item.getLeft();
        int __right = __item.getWidth();

        if(left < 0)
        {
            left = 0;
        }
        if(left + __right > this.containerWidth)
        {
            left =  containerWidth - __right;
        }

        // A fractional index is whole when the edge lies strictly inside another item and ends in
        // .5 when it lies in a gap, so floor equal to ceil marks an edge that overlaps a
        // neighbour.
        float fLeftIndex = this.findFractionalIndex(list, dragIndex, left);
        int iTempLeftIndex = (int)Math.floor(fLeftIndex);
        int iLeftIndex = (int)Math.ceil(fLeftIndex);
        float fRightIndex = this.findFractionalIndex(list, dragIndex, left + __item.getWidth());
        int iTempRightIndex = (int)Math.floor(fRightIndex);
        int iRightIndex = (int)Math.ceil(fRightIndex);

        // The item cannot pass over a neighbour. Dragging left searches rightward for a spot after
        // an item, and dragging right (or dx of 0) searches leftward for a spot before one; when
        // both edges overlap, the second search wins. Example: A at 0..100, B at 200..300 and the
        // dragged item 100 wide; a leftward proposal of 250 lies inside B, so the search from B
        // finds 300..400 free and returns 300.
        if(dx < 0) {
            if(iLeftIndex == iTempLeftIndex)
            {
                left = this.findSnapLeft(list,dragIndex,iTempLeftIndex,__item.getWidth(),false);
            }
            if(iTempRightIndex == iRightIndex){
                left = this.findSnapLeft(list,dragIndex,iTempRightIndex,__item.getWidth(),false);
            }
        }
        else
        {
            if(iTempRightIndex == iRightIndex) {
                left = this.findSnapLeft(list, dragIndex, iTempRightIndex, __item.getWidth(), true);
            }
            if(iTempLeftIndex == iLeftIndex)
            {
                left = this.findSnapLeft(list,dragIndex,iTempLeftIndex,__item.getWidth(),true);
            }
        }
        // Also catches fallbackLeft from a failed snap, since it is negative.
        if(left < 0 || left + __right > this.containerWidth)
        {
            left = __left;
        }
        return left;
    }

    /**
     * Starting from findIndex, walks the sorted list for a place where an item of the given width,
     * at sorted position pos, fits without overlap. With findLeft false it walks right and tries
     * the spot that begins at each item's right edge, checking the far edge against items from
     * findIndex onward. With findLeft true it walks left and tries the spot that ends at each
     * item's left edge, checking the near edge against items before findIndex. A spot is taken
     * when that edge's fractional index ends in .5.
     */
    private int findSnapLeft(ArrayList<ControllerItemView> allItems,int pos,int findIndex,int width,boolean findLeft)
    {
        if(allItems == null || allItems.size() == 0)
        {
            return fallbackLeft;
        }
        int left = fallbackLeft;
        if(!findLeft)
        {
            int count = allItems.size();
            for(int i=findIndex;i< count;i++)
            {
                ControllerItemView item = allItems.get(i);
                int newLeft = item.getRight() + width;
                float fLeftIndex = this.findFractionalIndexInRange(allItems,findIndex,allItems.size(),pos,newLeft);
                int iTempLeftIndex = (int)Math.ceil(fLeftIndex);
                int iLeftIndex = (int)Math.floor(fLeftIndex);
                if(iTempLeftIndex != iLeftIndex)
                {
                    left = item.getRight();
                    break;
                }
            }
        }
        else
        {
            for(int i=findIndex;i>=0;i--)
            {
                ControllerItemView item = allItems.get(i);
                int newLeft = item.getLeft() - width;
                float fLeftIndex = this.findFractionalIndexInRange(allItems,0,findIndex,pos,newLeft);
                int iTempLeftIndex = (int)Math.ceil(fLeftIndex);
                int iLeftIndex = (int)Math.floor(fLeftIndex);
                if(iTempLeftIndex != iLeftIndex)
                {
                    //found
                    left = newLeft;
                    break;
                }
            }
        }
        return left;
    }

    private float findFractionalIndex(ArrayList<ControllerItemView> controllers,int pos,int left)
    {
        return findFractionalIndexInRange(controllers,0,controllers.size(),pos,left);
    }

    /**
     * Scans [findStart, findEnd) in list order, skipping pos, and stops at the first item whose
     * right edge is past left. It returns i if left lies strictly inside that item, or i - 0.5 if
     * the item starts after left. An item starting exactly at left is passed over. An empty list
     * gives -1.
     */
    private float findFractionalIndexInRange(ArrayList<ControllerItemView> controllers,int findStart,int findEnd,int pos,int left)
    {
        if(controllers == null || controllers.size() == 0)
        {
            return -1;
        }
        // Based on the whole list size even when findEnd is smaller, so a scan with no hit always
        // returns size - 0.5.
        int fallBackIndex = controllers.size() - 1;
        for(int i=findStart;i<findEnd;i++)
        {
            if(i == pos)
            {
                continue;
            }
            ControllerItemView item = controllers.get(i);

            if(item.getRight() > left)
            {
                if(item.getLeft() < left)
                {
                    return i;
                }
                else if(item.getLeft() > left)
                {
                    return i - 0.5f;
                }
            }
        }
        return fallBackIndex + 0.5f;
    }

    /**
     * Keeps the state of one drag: where the view started at capture, the left accumulated from
     * dx, and the dragged item's sorted index.
     */
    private class ControllerDragCallback extends DragHelper.DragCallback {
        private int startLeft, startTop;
        private int currentLeft,currentTop;
        private int dragIndex = -1;
        private boolean indicatorVisible = true;

        public ControllerDragCallback()
        {
            super();
        }

        /**
         * updateDragType runs first and fixes dragType for this drag. Only durationView and
         * dragView are captured, and in both cases dragView must be found in controllers.
         * onDragStart is sent before that lookup, so it also fires when capture is then refused.
         */
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            this.updateDragType(child);
            if(dragType != TYPE_NONE)
            {
                this.indicatorVisible = true;
                this.startLeft = child.getLeft();
                this.startTop = child.getTop();
                this.currentLeft = this.startLeft;
                this.currentTop = this.startTop;
                if(dragListener != null)
                {
                    dragListener.onDragStart(getVideoControllerContainer());
                }
                if(dragType == TYPE_ITEM)
                {
                    dragIndex = indexOfItem(controllers,child);
                    return dragIndex != -1;
                }
                if(dragType == TYPE_DURATION)
                {
                    dragIndex = indexOfItem(controllers,dragView);
                    return dragIndex != -1;
                }
                return true;
            }
            return false;
        }

        /**
         * For the item, the position is currentLeft plus the summed dx rather than the proposed
         * left. Neighbour snapping through clampDragLeft applies only while the child's height is
         * at least the absolute value of currentTop, which is set only at capture; otherwise the
         * raw sum is returned.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if(dragType == TYPE_ITEM)
            {
                currentLeft += dx;
                if(child.getHeight() >= Math.abs(currentTop))
                {
                    debugLogger.log((Object)("dev: dragleft = " + currentLeft));
                    //在条目高度范围内，按其他条目吸附
                    dragIndex = indexOfItem(controllers, child);
                    currentLeft = clampDragLeft(controllers, dragIndex, currentLeft, dx);
                    return currentLeft;
                }
                else
                {
                    //超出高度范围，不做吸附
                    return currentLeft;
                }
            }
            else if(dragType == TYPE_DURATION)
            {
                int minLeft = 0;
                if(dragView != null)
                {
                    // Keeps the handle at least containerWidth * 1000 / totalTime pixels right of
                    // dragView's left edge, the track width of 1000 units of totalTime. Example:
                    // width 1000 and totalTime 10000 give 100 pixels.
                    minLeft = dragView.getLeft() + ((containerWidth * 1000) / totalTime);
                }
                int maxLeft;
                // Dragging left, the bound is dragMinLeft. Dragging right, it is the left edge of
                // the item under the proposed position, or containerWidth if none, so the handle
                // stops at the next item. When minLeft exceeds maxLeft, minLeft wins.
                if(dx <= 0)
                {
                    maxLeft = dragMinLeft;
                }
                else
                {
                    maxLeft = findLeftAt(controllers,left);
                }
                return Math.max(Math.min(maxLeft,left),minLeft);
            }
            else
            {
                return left;
            }
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return top - dy;
        }

        /**
         * For the item, the handle follows by translation only, keeping its margin until release,
         * and the indicator tracks the item. For the handle, its new left is written into its left
         * margin, and dragView is resized so its right edge meets the handle.
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            //拖动的是条目
            if(dragType == TYPE_ITEM)
            {
                durationView.setTranslationX(left - startLeft);
                if(indicatorVisible)
                {
                   alignIndicatorTo(changedView);
                }
                else
                {
                    hideIndicator();
                }
                if(dragListener != null)
                {
                    dragListener.onItemMoving(getVideoControllerContainer());
                }
            }
            else if(dragType == TYPE_DURATION)
            {
                //移动duration
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)changedView.getLayoutParams();
                layoutParams.leftMargin = left;
                changedView.setLayoutParams(layoutParams);
                resizeDragView(layoutParams.leftMargin);
                if(dragListener != null)
                {
                    dragListener.onDurationMoving(getVideoControllerContainer());
                }
            }
        }

        @Override
        public void onViewDragStateChanged(int activeState) {
            super.onViewDragStateChanged(activeState);
        }

        /**
         * If an item is released at a different top and a listener is set, the handle is hidden
         * and onDragItemReleased is sent. Otherwise currentLeft becomes the item's left margin,
         * the handle realigns to its new right edge, and moveState says whether the margin
         * changed. onDragEnd always follows, with moveState true in every other case.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            boolean moveState = true;
            if(dragType == TYPE_ITEM )
            {
                hideIndicator();

                if(releasedChild.getTop() != startTop && dragListener != null)
                {
                    hideDuration();
                    dragListener.onDragItemReleased(getVideoControllerContainer(),releasedChild);
                }
                else
                {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)releasedChild.getLayoutParams();
                    moveState = layoutParams.leftMargin != currentLeft;
                    setChildLeftMargin(releasedChild,currentLeft,currentTop);
                    alignDurationTo(releasedChild);
                }
            }
            else if(dragType == TYPE_DURATION)
            {
                hideTimeIndicatorLayout();
            }

            if(dragListener != null)
            {
                dragListener.onDragEnd(getVideoControllerContainer(),moveState);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            super.getViewHorizontalDragRange(child);
            return getMeasuredWidth() - child.getMeasuredWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            super.getViewVerticalDragRange(child);
            return getMeasuredHeight() - child.getMeasuredHeight();
        }

        /**
         * Children are compared by reference against the two configured views; any other child
         * gets TYPE_NONE.
         */
        private void updateDragType(View child) {
            if(child == durationView)
            {
                dragType = TYPE_DURATION;
            }
            else if(child == dragView)
            {
                dragType = TYPE_ITEM;
            }
            else
            {
                dragType = TYPE_NONE;
            }
            MDLog.i("subtitlesTag","dragType  ==== "+dragType);
        }

    }
    /**
     * The indicator's left margin is set to the child's x on screen, not its x within this
     * container.
     */
    private void alignIndicatorTo(View changedView)
    {
        if(changedView == null)
        {
            hideIndicator();
            return;
        }
        if(indicatorView != null && changedView != null)
        {
            showIndicator();
            int[] location = new int[2];
            changedView.getLocationOnScreen(location);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)indicatorView.getLayoutParams();
            layoutParams.leftMargin = location[0];
            indicatorView.setLayoutParams(layoutParams);
        }
    }

    private void showIndicator()
    {
        if(indicatorView != null && !indicatorView.isShown())
        {
            indicatorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the indicator to a left margin of 100000 instead of changing its visibility;
     * alignIndicatorTo brings it back by setting a new margin.
     */
    private void hideIndicator()
    {
        if(indicatorView != null && indicatorView.getLeft() != 100000)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)indicatorView.getLayoutParams();
            layoutParams.leftMargin = 100000;
            indicatorView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Places the handle at the child's right edge from its layout params (margin plus width),
     * clears any drag translation and pins it to the bottom. Example: margin 200 and width 150
     * give 350.
     */
    private void alignDurationTo(View changedView)
    {
        if(changedView == null)
        {
            hideDuration();
            return;
        }
        if(durationView != null && changedView != null)
        {
            showDuration();
            durationView.setTranslationX(0);
            durationView.setTranslationY(0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)durationView.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)changedView.getLayoutParams();
            layoutParams.leftMargin = layoutParams1.leftMargin + layoutParams1.width;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            durationView.setLayoutParams(layoutParams);
        }
    }

    /**
     * isShown also checks ancestors, so this may set VISIBLE and bring the handle to the front
     * even when the handle itself is already visible.
     */
    public void showDuration()
    {
        if(durationView != null && !durationView.isShown())
        {
            durationView.setVisibility(View.VISIBLE);
            durationView.bringToFront();

        }
    }

    public void hideDuration()
    {
        if(durationView != null && durationView.isShown())
        {
            durationView.setVisibility(View.GONE);
        }
    }

    private void showTimeIndicatorLayout()
    {
        if(timeIndicatorLayout != null && !timeIndicatorLayout.isShown())
        {
            timeIndicatorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the label's space in layout, unlike the GONE used for the handle.
     */
    private void hideTimeIndicatorLayout()
    {
        if(timeIndicatorLayout != null && timeIndicatorLayout.isShown())
        {
            timeIndicatorLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void setChildLeftMargin(View child ,int left,int top)
    {
        if(child != null)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)child.getLayoutParams();
            layoutParams.leftMargin = left;
            child.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sets dragView's width to the distance from its left margin to expectLeft, then updates the
     * label. The label shows width * totalTime / containerWidth / 1000, rounded to one decimal and
     * followed by a double quote. Example: width 150, totalTime 10000 and containerWidth 1000 give
     * round(15) / 10, shown as 1.5".
     */
    private void resizeDragView(int expectLeft)
    {
        if(dragView != null)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)dragView.getLayoutParams();
            layoutParams.width = Math.abs(expectLeft - layoutParams.leftMargin);
            dragView.setLayoutParams(layoutParams);

            //update time
            if(timeIndicator != null && timeIndicatorLayout != null) {
                showTimeIndicatorLayout();
                String str = Math.round(layoutParams.width * totalTime / (containerWidth * 100f)) / 10f + "\"";
                timeIndicator.setText(str);

                RelativeLayout.LayoutParams indicatorLayoutParams = (RelativeLayout.LayoutParams) timeIndicatorLayout.getLayoutParams();

                // Places the label 15 dp left of dragView's right edge and 10 dp from the top.
                indicatorLayoutParams.leftMargin = layoutParams.width + layoutParams.leftMargin - DeviceInfoUtil.dipToPx(15f);
                indicatorLayoutParams.topMargin = DeviceInfoUtil.dipToPx(10f);
                timeIndicatorLayout.setLayoutParams(indicatorLayoutParams);
            }
        }
    }


    /**
     * Per drag: onDragStart at capture, then onItemMoving or onDurationMoving on each position
     * change. At release, onDragItemReleased comes for an item whose top changed, and onDragEnd
     * comes last.
     */
    public  interface DragListener
    {
        public void onDragStart(VideoControllerContainer container);
        public void onDragItemReleased(VideoControllerContainer container, View releasedChild);
        public void onDragEnd(VideoControllerContainer container, boolean moveState);
        public void onItemMoving(VideoControllerContainer container);
        public void onDurationMoving(VideoControllerContainer container);
    }
}
