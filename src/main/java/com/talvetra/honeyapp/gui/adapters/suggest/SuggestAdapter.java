/*
 * Drives a grid of discover entries whose cells run animations, with starts throttled and limited
 * to fully visible cells. Each holder shares one Handler that spaces queued Animatable starts,
 * plus a PlaybackGate that reports the scroll state and whether its position is completely
 * visible. The host calls setRecyclerView before the gate can answer true or the visible-item
 * loops can run, and calls setScrollState as scrolling changes. It calls release at the end to
 * drop pending starts, stop the attached holders' animations and clear Fresco's memory caches.
 */
package com.talvetra.honeyapp.gui.adapters.suggest;

import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.HomeDiscoverIndex;
import com.talvetra.honeyapp.gui.discover2.DiscoverViewHolder;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;

public class SuggestAdapter extends BaseRecyclerAdapter<HomeDiscoverIndex.DataEntity.ListsEntity> {

    /**
     * Returned as-is by the gate's getPlayCount; only setScrollState changes it.
     */
    int scrollState;
    /**
     * Set by setRecyclerView; the pause, resume and release loops walk its currently attached
     * children.
     */
    RecyclerView recyclerView;
    /**
     * Null until setRecyclerView runs, and canPlay answers false while it is null.
     */
    GridLayoutManager layoutManager;
    OnItemClickListener listener;

    public boolean paused = false;
    // Starts queued animations no closer than 200 ms to each other; earlier ones are re-posted with a delay.
    private Handler handler = new Handler(new Handler.Callback() {
        private static final long THROTTLE_MILLIS = 200L;
        private long lastTime = 0;

        @Override
        public boolean handleMessage(Message msg) {

            // Example: if the last start was 50 ms ago, difTime is 50, so a copy is re-posted 150
            // ms later and checked again then.
            long difTime = System.currentTimeMillis() - lastTime;
            if (difTime <= THROTTLE_MILLIS) {
                // A fresh message is needed because the Looper recycles msg once this callback
                // returns.
                Message message = handler.obtainMessage(msg.what, msg.obj);
                handler.sendMessageDelayed(message, THROTTLE_MILLIS - difTime);
            } else {
                if (msg.obj != null) {
                    Animatable animatable = (Animatable) msg.obj;
                    if (!animatable.isRunning()) {
                        animatable.start();
                    }
                }
                // Updated even when obj is null, so an empty message also holds off the next start
                // for 200 ms.
                lastTime = System.currentTimeMillis();
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // here.
            return false;
        }
    });

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_suggest_item_layout, parent, false);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null) {
            // Cells are square, each side half the screen width.
            lp.width = DeviceInfoUtil.getScreenWidth() / 2;
            lp.height = lp.width;
        }
        v.setLayoutParams(lp);
        DiscoverViewHolder item = new DiscoverViewHolder(v, handler);
        item.setListener(new DiscoverViewHolder.PlaybackGate() {

            @Override
            public int getPlayCount() {
                return scrollState;
            }

            @Override
            public boolean canPlay(int position) {
                if (layoutManager == null) {
                    return false;
                }
                // Only completely visible positions count; a partly shown cell is refused.
                int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();
                if (firstPos <= lastPos) {
                    if (position >= firstPos && position <= lastPos) {
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    // When first exceeds last, the same inclusive test runs with the bounds
                    // swapped; for example, first 7 and last 5 accept positions 5 to 7.
                    if (position <= firstPos && position >= lastPos) {
                        return true;
                    } else {
                        return false;
                    }
                }

            }
        });

        return item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((DiscoverViewHolder) holder).bind(getItemAt(position), position);
        ((DiscoverViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The view must already have a GridLayoutManager; any other manager makes this cast throw
        // ClassCastException, and with none set canPlay keeps refusing.
        layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
    }

    /**
     * Reaches only holders currently attached as children; detached cells are not touched.
     */
    public void pauseVisibleItems() {
        if (recyclerView != null) {
            int count = recyclerView.getChildCount();
            RecyclerView.ViewHolder holder;
            View v;
            for (int i = 0; i < count; i++) {
                v = recyclerView.getChildAt(i);
                if (v != null) {
                    holder = recyclerView.getChildViewHolder(v);
                    if (holder != null) {
                        if (holder instanceof DiscoverViewHolder) {
                            ((DiscoverViewHolder) holder).requestPlay();
                        }
                    }
                }
            }
        }
    }

    /**
     * setRecyclerView must have run first, since recyclerView is read directly here; each attached
     * DiscoverViewHolder gets stopAnimation.
     */
    public void resumeVisibleItems() {
        int count = recyclerView.getChildCount();
        RecyclerView.ViewHolder holder;
        View v;
        for (int i = 0; i < count; i++) {
            v = recyclerView.getChildAt(i);
            if (v != null) {
                holder = recyclerView.getChildViewHolder(v);
                if (holder != null) {
                    if (holder instanceof DiscoverViewHolder) {
                        ((DiscoverViewHolder) holder).stopAnimation();
                    }
                }
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void pauseAll() {
        pauseVisibleItems();
    }

    public void release() {
        if (handler != null) {
            // A null token removes every pending message, including throttled re-posts, so no
            // start fires after release.
            handler.removeCallbacksAndMessages(null);
        }
        if (recyclerView != null) {
            resumeVisibleItems();
        }
        // Clears Fresco's process-wide memory caches, not just this grid's images.
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.clearMemoryCaches();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
