/*
 * Shows a popup below an anchor view that lists the video export tasks held by TaskManager, one
 * row per task. Each row has a cover, status text and action buttons chosen by the task's state.
 * Two listeners connect the popup to the task layer: taskListener rebuilds the list when
 * TaskManager's task list changes, and a single ProgressListener, attached to every task in
 * refreshList, redraws rows as tasks start, progress, pause, fail or finish. Row buttons pause,
 * resume, retry, share or remove tasks and then refresh, and the popup closes itself once no task
 * is left. Construction must run setupWindow before showAt, because refreshList relies on the list
 * view, adapter and progress listener that it creates.
 */
package com.talvetra.honeyapp.gui.views.newtoolbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.export.BaseExportTask;
import com.talvetra.honeyapp.export.VideoExportTask;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.honeyapp.gui.views.dialog.VideoDialogHelper;
import com.talvetra.honeyapp.gui.views.progress.image.SquareProgressBar;
import com.talvetra.honeyapp.task.TaskManager;
import com.talvetra.honeyapp.task.TaskManagerBase;
import com.talvetra.honeyapp.task.chain.BaseLoadTask;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.talvetra.molive.gui.common.view.dialog.ListAlertDialog;
import com.talvetra.molive.gui.common.view.dialog.OnValueChangedListener;

import java.io.File;
import java.util.List;

public class HoneySendingDetailPopupWindow extends PopupWindow {
    TaggedLogger logger = new TaggedLogger("HoneySendingView");

    @Bind(R.id.list_mrl)
    MoliveRecyclerView listView;
    @Bind(R.id.flag_img)
    ImageView flagView;

    /**
     * Holds the row data; it is created in setupWindow and refilled from TaskManager by
     * refreshList.
     */
    ItemAdapter adapter;
    /**
     * Popup context stored by setupWindow; moreBtnClick uses it to build its dialog and, when it
     * is a LifeHolderOwner, to register that dialog.
     */
    Context context;
    /**
     * Row cap before the list stops growing: with five or more tasks, refreshList fixes the list
     * height to five 60dp rows, so any further rows scroll.
     */
    private static final int MAX_VISIBLE_ITEMS = 5;

    /**
     * Each constructor sets taskListener before configure, so the listener exists by the time
     * showAt registers it; the count it receives is ignored and the whole list is rebuilt.
     */
    public HoneySendingDetailPopupWindow(@NonNull Context context) {
        super(context);
        taskListener = count -> refreshList();
        configure(context, null);
    }

    public HoneySendingDetailPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        taskListener = count -> refreshList();
        configure(context, attrs);
    }

    public HoneySendingDetailPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs,
                                         @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        taskListener = count -> refreshList();
        configure(context, attrs);
    }

    public HoneySendingDetailPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs,
                                         @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        taskListener = count -> refreshList();
        configure(context, attrs);
    }

    /**
     * Inflates the window layout and makes it the content view, then runs setupWindow, which needs
     * that content view for its id lookups.
     */
    private void configure(Context context, AttributeSet attrs) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.honey_sending_window_layout, null);
        setContentView(contentView);
        ButterKnife.bind(contentView);

        setupWindow(context);
    }

    /**
     * Sets window behaviour and builds the list. The width is the screen width less 20dp; for
     * example, a 1080px screen at density 3 gives 1080 - 60 = 1020px, leaving 10dp on each side
     * once showAt centres it.
     */
    private void setupWindow(Context context) {
        this.context = context;
        setFocusable(true);
        setTouchable(true);
        setWidth(DeviceInfoUtil.getScreenWidth() - DeviceInfoUtil.dipToPx(20.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.PopupAnimation);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Lets the popup extend past the screen edges, so the position computed in showAt is not
        // pushed back onto the screen.
        setClippingEnabled(false);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Looks the views up by id while the fields are still null, so the code below works
        // whether or not binding has filled them.
        if (listView == null)
            listView = (MoliveRecyclerView) getContentView().findViewById(R.id.list_mrl);

        if (flagView == null)
            flagView = (ImageView) getContentView().findViewById(R.id.flag_img);

        // No item animator, so the frequent full refreshes from the progress listener redraw rows
        // in place.
        listView.setItemAnimator(null);
        adapter = new ItemAdapter();
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listView.setAdapter(adapter);

        // Created after the adapter because it calls notifyDataSetChanged on it; the content view
        // is what it posts those calls to.
        progressListener = new ProgressListener(getContentView(), adapter);
    }

    /**
     * Returns without showing when the popup is already visible or the anchor's activity is
     * finishing. Otherwise it registers taskListener and refreshes first, which attaches the
     * progress listener to every task.
     */
    public void showAt(View anchorView) {
        if (isShowing() || (anchorView != null
                && anchorView.getContext() != null
                && anchorView.getContext() instanceof Activity
                && ((Activity) anchorView.getContext()).isFinishing())) {
            return;
        }
        TaskManager.getInstance().addListener(taskListener);
        refreshList();
        List<VideoExportTask> current = TaskManager.getInstance().getTasks();
        // With no tasks, refreshList has already called dismiss, which removed both listeners
        // again, so the popup is not shown.
        if (current != null && current.size() == 0) {
            return;
        }
        // Centres the popup horizontally and places it 10dp below the anchor's bottom edge. With a
        // 1080px screen, a 1020px popup and density 3, an anchor whose top is at y=200 and whose
        // height is 150px gives x = (1080-1020)/2 = 30 and y = 200 + 150 + 30 = 380.
        int location[] = new int[2];
        anchorView.getLocationOnScreen(location);
        int marginTop = DeviceInfoUtil.dipToPx(10.0F);
        int locationX = (DeviceInfoUtil.getScreenWidth() - this.getWidth()) / 2;
        int locationY = location[1] + anchorView.getHeight() + marginTop;
        showAtLocation(anchorView, Gravity.NO_GRAVITY, locationX, locationY);
    }

    /**
     * Same as dismiss, so it also unregisters both listeners.
     */
    public void hide() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // Also runs when refreshList empties the list, so neither the task listener nor the
        // progress listener outlives the visible popup; showAt adds both again.
        super.dismiss();
        TaskManager.getInstance().removeListener(taskListener);
        for (VideoExportTask task : TaskManager.getInstance().getTasks())
            task.removeListener(progressListener);
    }

    /**
     * Re-reads the task list from TaskManager, attaches progressListener to each task, sizes the
     * list and rebinds every row. Nothing happens when the manager returns null.
     */
    public void refreshList() {
        List<VideoExportTask> temp = TaskManager.getInstance().getTasks();
        if (temp != null) {
            for (int i = 0, size = temp.size(); i < size; i++) {
                VideoExportTask action = temp.get(i);
                action.addListener(progressListener);
            }

            // At five or more tasks the height is fixed at 5 × 60dp, which is 900px at density 3,
            // so the list scrolls; below that, the list wraps its rows.
            if (temp.size() >= MAX_VISIBLE_ITEMS) {
                listView.getLayoutParams().height = DeviceInfoUtil.dipToPx(60.0F) * MAX_VISIBLE_ITEMS;
            } else {
                listView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            adapter.setData(temp);
            adapter.notifyDataSetChanged();
            // An empty list closes the popup, which happens after the last remaining task is
            // removed from a row.
            if (temp.size() == 0)
                dismiss();
        }
    }

    /**
     * Row adapter: each task gets an ItemViewHolder inflated from the row layout, and binding
     * passes the task at that position to the holder.
     */
    private class ItemAdapter extends BaseRecyclerAdapter<VideoExportTask> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.honey_listitem_for_video_sent, parent, false));

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ItemViewHolder) holder).bind(getItemAt(position), position);
        }
    }

    /**
     * One row of the list. bind sets the cover, the texts and which buttons show from the task's
     * state, and the click handlers act on the task stored by bind. As an inner class it reaches
     * the popup's adapter, context and refreshList.
     */
    public class ItemViewHolder extends BaseViewHolder<VideoExportTask> {
        @Bind(R.id.cover_squareBar)
        SquareProgressBar cover;
        @Bind(R.id.done_img)
        MoliveImageView done;
        @Bind(R.id.first_title)
        TextView firstTitle;
        @Bind(R.id.second_title)
        TextView secondTitle;
        @Bind(R.id.delete_btn)
        Button deleteBtn;
        @Bind(R.id.right_btn)
        Button rightBtn;
        @Bind(R.id.pauseBtn)
        Button pauseBtn;
        @Bind(R.id.more_btn)
        ImageButton moreBtn;
        /**
         * Task last bound to this row; every click handler acts on it, and it changes when the row
         * is reused for another task.
         */
        VideoExportTask task;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(VideoExportTask data, int pos) {
            int colorInt = DeviceInfoUtil.getColorRes(R.color.main_color);
            task = data;
            // The cover image is loaded when the task has a cover path, and cleared otherwise.
            if (!TextUtils.isEmpty(data.getCoverPath())) {
                Glide.with(getContentView().getContext())
                        .load(new File(data.getCoverPath()))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .dontAnimate()
                        .into(cover.getImageView());
            } else {
                Glide.clear(cover.getImageView());
                cover.getImageView().setImageDrawable(null);
            }

            // Failed: shows the retry and more buttons, hides the close, done and pause buttons,
            // and keeps the progress bar at the point of failure.
            if (data.state.get() == BaseLoadTask.TaskState.FAIL) {
                firstTitle.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_publish_failed));
                firstTitle.setTextColor(DeviceInfoUtil.getColorRes(R.color.black));
                secondTitle.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_publish_network_error));
                deleteBtn.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_publish_close));
                rightBtn.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_publish_retry));
                rightBtn.setVisibility(View.VISIBLE);
                moreBtn.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.GONE);
                cover.setColorRGB(colorInt);
                cover.setWidth(2);
                // Progress is scaled by 100 and capped at 100, so a progress of 0.42 shows as 42
                // and any value at or above 1 shows as 100.
                cover.setProgress(Math.min(data.getProgress() * 100, 100));

            } else if (data.state.get() == BaseLoadTask.TaskState.SUCCEED) {
                firstTitle.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_publish_success));
                firstTitle.setTextColor(DeviceInfoUtil.getColorRes(R.color.main_color));
                secondTitle.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_share_to_friends));
                deleteBtn.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_publish_close));
                moreBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.VISIBLE);
                done.setVisibility(View.VISIBLE);
                pauseBtn.setVisibility(View.GONE);
                rightBtn.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_send_share));
                cover.setWidth(0);
            } else if (data.state.get() == BaseLoadTask.TaskState.RUNNING) {
                firstTitle.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_publishing));
                firstTitle.setTextColor(DeviceInfoUtil.getColorRes(R.color.black));
                secondTitle.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_publishing_tip));
                pauseBtn.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_publishing_pause));
                moreBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.VISIBLE);
                cover.setColorRGB(colorInt);
                cover.setWidth(2);
                cover.setProgress(Math.min(data.getProgress() * 100, 100));
            } else if (data.state.get() == BaseLoadTask.TaskState.PAUSE) {
                firstTitle.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_publishing_pause));
                firstTitle.setTextColor(DeviceInfoUtil.getColorRes(R.color.black));
                secondTitle.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_publishing_tip));
                pauseBtn.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_publishing_continue));
                moreBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.VISIBLE);
                cover.setColorRGB(colorInt);
                cover.setWidth(2);
            } else if (data.state.get() == BaseLoadTask.TaskState.WAIT || data.state.get() == BaseLoadTask.TaskState.IDLE) {
                firstTitle.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_publishing_wait));
                firstTitle.setTextColor(DeviceInfoUtil.getColorRes(R.color.black));
                secondTitle.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_publishing_tip));
                pauseBtn.setText(DeviceInfoUtil.getStringRes(R.string.honey_video_publishing_continue));
                moreBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.VISIBLE);
                done.setVisibility(View.GONE);
            }
        }

        /**
         * Bound to the delete button, which is labelled close. It removes the task from
         * TaskManager and rebuilds the list, which closes the popup if no task remains.
         */
        @OnClick(R.id.delete_btn)
        void moreClick(View v) {
            TaskManager.getInstance().removeTask(task);
            refreshList();
        }

        /**
         * Bound to the right button: shares a finished task's output or restarts a failed one
         * through onPrepare; in any other state it only redraws. The full redraw shows the new
         * state at once.
         */
        @OnClick(R.id.right_btn)
        void rightClick(View v) {
            if (task.state.get() == BaseLoadTask.TaskState.SUCCEED) {
                // 分享
                VideoDialogHelper.showShareDialog(task.getOutputPath(), "", 0, task.getStartTime(), true, task.isPublicOpen(), true);
            } else if (task.state.get() == BaseLoadTask.TaskState.FAIL) {
                //重试
                task.onPrepare();
            }

            adapter.notifyDataSetChanged();
        }

        /**
         * Resumes a paused task through onPrepare; any other state, including waiting, calls
         * pause. The redraw then swaps the button text.
         */
        @OnClick(R.id.pauseBtn)
        void pauseClick(View v) {
            if (task.state.get() == BaseLoadTask.TaskState.PAUSE)
                task.onPrepare();
            else
                task.pause();
            adapter.notifyDataSetChanged();
        }

        /**
         * Opens a two-item menu. Item 0, labelled save or publish-and-save depending on
         * isDraftSaved, marks the draft as saved. Item 1 removes the task and refreshes the list,
         * closing the popup when no task remains.
         */
        @OnClick(R.id.more_btn)
        void moreBtnClick(View v) {
            boolean isSave = task.isDraftSaved();
            ListAlertDialog dailog = new ListAlertDialog(context,
                    new String[]{isSave ? DeviceInfoUtil.getStringRes(R.string.honey_video_save) : DeviceInfoUtil.getStringRes(R.string.honey_video_publish_and_save),
                            DeviceInfoUtil.getStringRes(R.string.honey_video_delete)});
            dailog.setCentered(true);
            dailog.setItemSelectedListener(new OnValueChangedListener() {
                @Override
                public void onValueChanged(int newValue) {
                    if (newValue == 0) {
                        task.setDraftSaved(true);
                    } else if (1 == newValue) {
                        TaskManager.getInstance().removeTask(task);
                        refreshList();
                    }
                }
            });
            // Registers the dialog with the context's life holder when the context has one; the
            // dialog is shown either way.
            if (context instanceof LifeHolderOwner) {
                ((LifeHolderOwner) context).getLifeHolder().addDialog(dailog);
            }
            dailog.show();
        }

    }

    /**
     * Shared by all tasks of the popup and ignores which task called. It redraws the whole list on
     * start, on render progress, and on pause, cancel, failure, finish, error, complete and
     * release. The prepare callback and the encode, upload and process progress callbacks do
     * nothing.
     */
    private static class ProgressListener implements BaseExportTask.TaskListener {

        ItemAdapter adapter;
        View rootView;
        long lastRefreshTime = 0;

        public ProgressListener(View rootView, ItemAdapter adapter) {
            this.adapter = adapter;
            this.rootView = rootView;
        }

        /**
         * Posts to the root view so notifyDataSetChanged runs on the UI thread whatever thread
         * delivers the callback; with no root view, nothing is posted.
         */
        private void notifyAdapter() {
            if (rootView != null) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onPrepare() {
        }

        @Override
        public void onStart() {
            notifyAdapter();
        }

        @Override
        public void onRenderProgress(float progress) {
            // Throttles render progress to at most one redraw per 400ms. Because lastRefreshTime
            // starts at 0, the first call always redraws; calls 300ms and 450ms after it then skip
            // and redraw respectively. Math.abs also lets a clock set back by more than 400ms
            // trigger a redraw.
            if (Math.abs(System.currentTimeMillis() - lastRefreshTime) > 400) {
                notifyAdapter();
                lastRefreshTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onEncodeProgress(float progress) {

        }

        @Override
        public void onUploadProgress(float progress) {
        }

        @Override
        public void onProcessProgress(float progress) {

        }

        @Override
        public void onPaused() {
            notifyAdapter();
        }

        @Override
        public void onCancelled() {
            notifyAdapter();
        }

        @Override
        public void onFailed() {
            notifyAdapter();
        }

        @Override
        public void onFinished() {
            notifyAdapter();
        }

        @Override
        public void onError(int errorCode) {
            notifyAdapter();
        }

        @Override
        public void onComplete(String jsonStr, String videoPath) {
            notifyAdapter();
        }

        @Override
        public void onRelease() {
            notifyAdapter();
        }

    }

    /**
     * One instance is created in setupWindow, added to each task by refreshList, and removed from
     * every current task by dismiss.
     */
    ProgressListener progressListener;
    // Refreshes the list whenever the task list changes.
    TaskManagerBase.ListChangedListener taskListener;

}
