/*
 * Container that lets the user drag either the drag view (a controller item) or the duration
 * handle, through a DragHelper driven by the inner ContainerDragCallback. Touches reach the helper
 * through onInterceptTouchEvent and onTouchEvent, and tryCaptureView picks the mode from the view
 * that was touched. In controller mode the item slides horizontally, snapping to gaps between the
 * other controllers, and pulling it vertically past its own height detaches it so that release
 * reports onItemDropped. In duration mode the handle is clamped between the drag view's left and
 * maxLeft, and the drag view is resized to reach it. The indicator and duration views follow the
 * drag view.
 */
package com.talvetra.honeyapp.gui.views.seek;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.gui.views.edit.DragHelper;
import com.talvetra.honeyapp.gui.views.edit.item.ControllerItemView;

import java.util.ArrayList;

/**
 * Container for controllers
 */

public class VideoControllerContainer extends RelativeLayout {
    TaggedLogger logger = new TaggedLogger(this);
    private View durationView;
    private View indicatorView;

    /**
     * The controller that can be dragged and that the indicator and duration views follow. It also
     * sets the lower bound for the duration handle.
     */
    private View dragView;
    private ArrayList<ControllerItemView> controllers;

    private DragHelper dragHelper;

    private DragChildItemListener listener;

    public VideoControllerContainer(Context context) {
        super(context);
        initDragHelper();
    }

    private void initDragHelper() {
        dragHelper = DragHelper.create(this, 1.0f, new ContainerDragCallback());
    }

    public VideoControllerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public VideoControllerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    /**
     * Mode of the current gesture, chosen by tryCaptureView: controller drag, duration-handle
     * drag, or no drag.
     */
    final private int modeControllers = 0;
    final private int modeDuration = 1;
    final private int modeIdle = 2;
    private int dragMode = modeIdle;

    public VideoControllerContainer getVideoControllerContainer() {
        return this;
    }

    public void setDragView(View view) {
        dragView = view;
        // Upper bound for the duration handle's left: the right edge of the drag view's parent,
        // which must be a ViewGroup. It is 0 when there is no drag view.
        maxLeft = dragView != null ? ((ViewGroup)dragView.getParent()).getRight() : 0;
        layoutIndicator(dragView);
        layoutDuration(dragView);
    }

    public void setControllers(ArrayList<ControllerItemView> controllerItems) {
        controllers = controllerItems;
    }

    public void setIndicatorView(View view) {
        indicatorView = view;
    }

    public void setDurationView(View view) {
        durationView = view;
    }

    private void layoutIndicator(View itemView) {
        if (itemView == null) {
            hideIndicator();
        } else  if (indicatorView != null && itemView != null) {
            showIndicator();
            int[] loc = new int[2];
            // The item's screen x becomes the indicator's left margin in this container.
            itemView.getLocationOnScreen(loc);
            RelativeLayout.LayoutParams params  = (LayoutParams) indicatorView.getLayoutParams();
            params.leftMargin = loc[0];
            indicatorView.setLayoutParams(params);
        }
    }

    private void showIndicator() {
        if (indicatorView != null && !indicatorView.isShown()) {
            indicatorView.setVisibility(VISIBLE);
        }
    }

    // moves the indicator far out of the visible area
    private void hideIndicator() {
        // getLeft is compared with the sentinel so that an already-hidden indicator is not laid
        // out again.
        if (indicatorView != null && indicatorView.getLeft() != 100000) {
            RelativeLayout.LayoutParams params  = (LayoutParams) indicatorView.getLayoutParams();
            params.leftMargin = 100000;
            indicatorView.setLayoutParams(params);
        }
    }

    private void layoutDuration(View itemView) {
        if (itemView == null) {
            hideDuration();
        } else if (durationView != null && itemView != null) {
            showDuration();
            // Clears the translation applied during a controller drag before anchoring the
            // duration view at the item's right edge.
            durationView.setTranslationX(0);
            durationView.setTranslationY(0);
            RelativeLayout.LayoutParams params  = (LayoutParams) durationView.getLayoutParams();
            params.leftMargin = itemView.getRight();
            durationView.setLayoutParams(params);
        }
    }

    private void showDuration() {
        if (durationView != null && !durationView.isShown()) {
            durationView.setVisibility(VISIBLE);
        }
    }

    private void hideDuration() {
        if (durationView != null && durationView.isShown()) {
            durationView.setVisibility(GONE);
        }
    }

    /**
     * Commits a drag result as a left margin so the position survives the next layout pass.
     */
    private void setChildLeft(View child, int left, int top) {
        if (child != null) {
            RelativeLayout.LayoutParams params  = (LayoutParams) child.getLayoutParams();
            params.leftMargin = left;
            child.setLayoutParams(params);
        }
    }

    private int maxLeft = 0;
    private void updateDragWidth(int rightSide) {
        if (dragView != null) {
            LayoutParams layoutParams = (LayoutParams) dragView.getLayoutParams();
            // For example, a left margin of 120 and a handle at 400 give a width of 280; abs keeps
            // the width non-negative.
            int width = Math.abs(rightSide - layoutParams.leftMargin); // leftMargin has updated
            layoutParams.width = width;
            dragView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Per-gesture state: the captured view's start position, the accumulated drag position, the
     * dragged controller's index, and whether the item is still on its row (snapBack).
     */
    private class ContainerDragCallback extends DragHelper.DragCallback {

        private int startLeft;
        private int dragIndex = -1;
        private int startTop;
        private int dragLeft;
        private int dragTop;
        private boolean snapBack = true;

        private void updateDragMode(View capturedView) {
            if (capturedView == durationView) {
                dragMode = modeDuration;
            } else if (capturedView == dragView){
                dragMode = modeControllers;
            } else {
                dragMode = modeIdle;
            }
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            boolean captureable = false;
            updateDragMode(child);

            if (dragMode != modeIdle) {
                snapBack = true;
                startLeft = child.getLeft();
                startTop = child.getTop();

                dragLeft = startLeft;
                dragTop = startTop;

                // onDragStart fires for any touch on the duration view or drag view, before
                // capture is decided, so it can fire even when capture is then refused.
                if (listener != null) {
                    listener.onDragStart(getVideoControllerContainer());
                }

                if (dragMode == modeControllers) {
                    // The drag view is captured only if it is one of the controllers; controllers
                    // must be set first.
                    dragIndex = indexOfItem(controllers, child);
                    captureable = dragIndex != -1;
                } else if (dragMode == modeDuration) {
                    captureable = true;
                }

                return captureable;
            }
            return captureable;
        }
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return getPositionHorizontal(child, left, dx);
        }

        private int getPositionHorizontal(View child, int left, int dx) {
            if (dragMode == modeControllers) {
                dragLeft += dx;
                // Once the item has been pulled off its row, it follows the finger freely, with no
                // snapping.
                if (child.getHeight() < Math.abs(dragTop)) {
                    return dragLeft;
                }
                logger.info((Object) ("dbg: dragleft = " + dragLeft));
                // Snapping can replace the value, and the snapped value becomes the base for the
                // next dx.
                dragLeft = computeSnapLeft(controllers, dragIndex, dragLeft, dx);
                return dragLeft;
            } else if (dragMode == modeDuration) {
                // For example, with the drag view's left at 50 and maxLeft at 900, a proposed 20
                // becomes 50 and a proposed 950 becomes 900.
                int minLeft = dragView != null ? dragView.getLeft() : 0;
                int maxRight = maxLeft;
                return Math.max(Math.min(maxRight, left), minLeft);
            } else {
                return left;
            }
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return getPositionVertical(child, top, dy);
        }

        private int getPositionVertical(View child, int top, int dy) {
            if (dragMode == modeControllers) {
                dragTop += dy;
                // dragTop starts at the view's own top. When that top is 0 and the height is 60, a
                // drag of 61px in total detaches the item; until then it is held at startTop.
                if (child.getHeight() < Math.abs(dragTop)) {
                    snapBack = false;
                    return dragTop;
                }
                snapBack = true;
                return startTop;
            } else if (dragMode == modeDuration) {
                // top already includes dy, so subtracting it keeps the handle on its row.
                return top - dy;
            } else {
                return top;
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            if (dragMode == modeControllers) {
                // durationView must be set before a controller drag; it is not null-checked here.
                // It moves by translation, which layoutDuration later resets.
                durationView.setTranslationX(left - startLeft);
                durationView.setTranslationY(top);

                if (snapBack) {
                    layoutIndicator(changedView);
                } else {
                    hideIndicator();
                }
                if (listener != null) {
                    listener.onListMoved(getVideoControllerContainer());
                }
            } else if (dragMode == modeDuration) {
                // Commits the handle's left as a margin, then stretches the drag view up to it.
                LayoutParams params = (LayoutParams) changedView.getLayoutParams();
                params.leftMargin = left;
                changedView.setLayoutParams(params);
                updateDragWidth(params.leftMargin);
                if (listener != null) {
                    listener.onDurationMoved(getVideoControllerContainer());
                }
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            if (dragMode == modeControllers) {
                // A controller whose top changed was pulled off its row, and the listener decides
                // what happens to it. Without a listener, or when the top is unchanged, the
                // snapped left is committed and the duration view is re-anchored.
                if (releasedChild.getTop() != startTop && listener != null) {
                    hideDuration();
                    listener.onItemDropped(getVideoControllerContainer(), releasedChild);
                } else {
                    setChildLeft(releasedChild, dragLeft, dragTop);
                    layoutDuration(releasedChild);
                }
            }
            // Sent on every release, in either mode.
            if (listener != null) {
                listener.onDragEnd(getVideoControllerContainer());
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            super.getViewHorizontalDragRange(child);
            // Non-zero ranges let the helper treat the child as draggable on that axis; each range
            // is the free space the child leaves.
            return getMeasuredWidth() - child.getMeasuredWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            super.getViewVerticalDragRange(child);
            return getMeasuredHeight() - child.getMeasuredHeight();
        }
    }

    /**
     * Returned by findGapPosition when no gap is found.
     */
    int invalidIndex = -10000;
    /**
     * Clamps the proposed left into the parent's width, then locates both edges of the item among
     * the other controllers. An edge that lands inside a controller is moved to a gap found by
     * findGapPosition.
     */
    private int computeSnapLeft(ArrayList<ControllerItemView> items, int index, int left, int dx) {
        if (items == null || items.size() == 0) return left;
        ControllerItemView dragItem = items.get(index);
        final int dragLeft = dragItem.getLeft();
        final int dragRight = dragItem.getRight();
        int dragWidth = dragItem.getWidth();

        if (left < 0) left = 0;

        ViewGroup parent = (ViewGroup) dragItem.getParent();
        final int maxRight =parent.getWidth();
        if (left + dragWidth > maxRight) {
            // if drag over right bound
            left = maxRight - dragWidth;
        }

        // A whole number means the edge lies inside controller i, and i - 0.5 means it lies in the
        // gap before i. For example, with A at [0,100], C at [200,300] and a dragged item 50 wide
        // at left 180, the left edge gives 1.5 and the right edge (230) gives 2.
        float floatLeftIndex = findIndexAt(items, index, left);
        int floorLeftIndex = (int) Math.floor(floatLeftIndex);
        int ceilLeftIndex = (int)Math.ceil(floatLeftIndex);

        float floatRigthIndex = findIndexAt(items, index, left + dragItem.getWidth());
        int floorRightIndex = (int) Math.floor(floatRigthIndex);
        int ceilRightIndex = (int)Math.ceil(floatRigthIndex);


        // Both checks can run, and the second one wins: the right edge when moving left, the left
        // edge when moving right. In the example above, moving right, only the right edge is
        // covered, and findGapPosition returns 150, flush with C's left.
        if (dx < 0) { // to left
            if (floorLeftIndex == ceilLeftIndex) { //  find a gap
                left = findGapPosition(items, index, floorLeftIndex, dragItem.getWidth(), false);

            } if (floorRightIndex == ceilRightIndex) { // find a gap
                left = findGapPosition(items, index, floorRightIndex, dragItem.getWidth(), false);
            }
        } else { // to right
            if (floorRightIndex == ceilRightIndex) { // find a gap
                left = findGapPosition(items, index, floorRightIndex, dragItem.getWidth(), true);
            }if (floorLeftIndex == ceilLeftIndex) { //  find a gap
                left = findGapPosition(items, index, floorLeftIndex, dragItem.getWidth(), true);

            }
        }
        return left;
    }

    /**
     * Moving left (findForLeft false), it walks right from the covered controller and returns the
     * right edge of the first one for which that edge plus the item width does not land inside a
     * controller. Moving right, it walks left and returns covered.left - width for the first
     * controller whose left side leaves room for the item.
     */
    private int findGapPosition(ArrayList<ControllerItemView> items, int index, int coveredIndex, int width, boolean findForLeft) {
        if (items == null || items.size() == 0) return invalidIndex;
        int gapPosition = invalidIndex;
        if (!findForLeft) {
            for (int i = coveredIndex; i < items.size(); i++) {
                ControllerItemView covered = items.get(i);
                int pos = covered.getRight() + width;
                float insertIndex = findIndexInRange(items, coveredIndex, items.size(), index, pos);
                if (Math.ceil(insertIndex) != Math.floor(insertIndex)) {
                    gapPosition = covered.getRight();
                    break;
                }
            }
        } else {
            for (int i = coveredIndex; i >= 0; i--) {
                ControllerItemView covered = items.get(i);
                int pos = covered.getLeft() - width;
                float insertIndex = findIndexInRange(items, 0, coveredIndex, index, pos);
                if (Math.ceil(insertIndex) != Math.floor(insertIndex)) {
                    gapPosition = pos;
                    break;
                }
            }
        }
        return gapPosition;
    }

    /**
     * Searches the whole list while skipping the dragged item.
     */
    private float findIndexAt(ArrayList<ControllerItemView> items, int index, int left) {
        return findIndexInRange(items, 0, items.size(), index, left);
    }

    /**
     * Walks the range in list order, skipping the dragged index, and treats the list as ordered
     * left to right. It returns i when x is strictly inside controller i, or i - 0.5 at the first
     * controller lying wholly right of x. An x exactly on a controller's left edge matches
     * neither, and the scan moves on.
     */
    private float findIndexInRange(ArrayList<ControllerItemView> items, int start, int end, int index, int left) {
        float result = -1;
        if (items == null || items.size() == 0) return result;
        for (int i = start; i < end; i++) {
            if (i == index) continue;
            ControllerItemView item = items.get(i);
            if (item.getRight() > left) {
                if (item.getLeft() < left) {
                    return i;
                } else if (item.getLeft() > left) {
                    return i - 0.5f;
                }
            }
        }

        // no covering controller found: position after the last controller
        return items.size() - 1 + 0.5f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Lets the helper take the gesture away from the children once it detects a drag.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returns true only while the helper is not idle, so the container does not consume a
        // touch that starts no drag.
        return dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE;
    }

    public void setOnDragChildItemListener(DragChildItemListener listener) {
        this.listener = listener;
    }

    public interface DragChildItemListener {
        void onDragStart(VideoControllerContainer container);

        void onItemDropped(VideoControllerContainer container, View droppedItem);

        void onListMoved(VideoControllerContainer container);

        void onDurationMoved(VideoControllerContainer container);

        void onDragEnd(VideoControllerContainer container);
    }

    /**
     * Matches by identity; -1 means the view is not a controller. items must not be null.
     */
    private int indexOfItem(ArrayList<ControllerItemView> items, View itemView) {
        for (int i = 0; i < items.size(); i++) {
            if (itemView == items.get(i)) return i;
        }
        return -1;
    }
}
