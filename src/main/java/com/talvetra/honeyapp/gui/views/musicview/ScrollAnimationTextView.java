/*
 * Shows one line of text that changes by scrolling a new copy into view. It is built on a vertical
 * RecyclerView with a practically endless list, where every row shows the current text. updateText
 * stores the new text, advances a position counter and scrolls to that row, smoothly only when
 * animation is requested and some text was shown before. Rows are bound as they come into view, so
 * the row scrolling in carries the new text while the one leaving keeps the text it was bound
 * with.
 */
package com.talvetra.honeyapp.gui.views.musicview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;

public class ScrollAnimationTextView extends FrameLayout {

    private RecyclerView recyclerView;

    private String currentText;
    private String previousText;
    private boolean animate = false;
    /**
     * Index of the row meant to be on screen. It grows by one on every update and is never reset.
     */
    private int position = 0;

    public ScrollAnimationTextView(Context context) {
        super(context);
        initView();
    }

    public ScrollAnimationTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScrollAnimationTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void updateText(String content, boolean animated) {
        previousText = currentText;
        currentText = content;
        // The first update never animates because previousText is still null. For example,
        // updateText("a", true) jumps to row 1, then updateText("b", true) smooth-scrolls to row
        // 2.
        this.animate = animated && previousText != null;
        position++;

        if (animate)
            recyclerView.smoothScrollToPosition(position);
        else
            recyclerView.scrollToPosition(position);
    }

    private void initView() {
        inflate(getContext(), R.layout.scroll_animate_text_view, this);
        recyclerView = (RecyclerView) findViewById(R.id.text_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new TextAdapter());
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return true;
    }

    public class TextAdapter extends RecyclerView.Adapter {


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ItemViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            return ItemViewHolder.create(viewGroup);
        }

        /**
         * Ignores position: every row shows whatever currentText holds at bind time.
         */
        public void bindHolder(ItemViewHolder holder, int position) {
            holder.getTextView().setText(currentText);
        }

        @Override
        public int getItemCount() {
            // Integer.MAX_VALUE rows let position keep growing without reaching the end of the
            // list.
            return Integer.MAX_VALUE;
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

        TextView textView;

        public TextView getTextView() {
            return textView;
        }

        /**
         * Each row is a bare full-size TextView in the pink color at 13 dip converted to pixels,
         * so no layout is inflated.
         */
        public static ItemViewHolder create(ViewGroup parent){
            TextView textView = new TextView(parent.getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(lp);
            textView.setTextColor(parent.getContext().getResources().getColor(R.color.honey_video_share_pink));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceInfoUtil.dipToPx(13f));
            return new ItemViewHolder(textView);
        }
    }
}
