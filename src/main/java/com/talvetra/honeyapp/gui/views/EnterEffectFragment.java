/*
 * Bottom panel for picking the enter effect of one video clip from a horizontal list. initViews
 * builds the list from a string array of titles, paired position by position with
 * TRANSITION_INDEXES and TRANSITION_DRAWABLES, and wires the buttons. setEditData then supplies
 * the clip and a copy of the draft. Tapping an item writes its index into the clip and reports it
 * through EffectListener, at most once per 2300 ms. Confirm, cancel and the back key all go
 * through closePanel, which notifies the listener, hides the parent view and removes the
 * back-press override.
 */
package com.talvetra.honeyapp.gui.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvetra.framework.view.BaseHoneyActivity;
import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.EffectAdapter;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.kit.VideoDraftHelper;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.mdlog.MDLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑进入效果选择
 */

public class EnterEffectFragment extends BaseHoneyLifeHoldFragment implements BaseHoneyActivity.BackPressListener {
    /**
     * Parallel to TRANSITION_DRAWABLES: list position i gets transition index
     * TRANSITION_INDEXES[i] and drawable TRANSITION_DRAWABLES[i], so position 7 maps to index 9
     * and position 8 to index 8. Both arrays must keep the same length.
     */
    public static final int TRANSITION_INDEXES[] = {0, 1, 2, 3, 4, 5, 6, 9, 8};

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    EffectAdapter adapter;
    private TextView confirmButton;
    private TextView cancelButton;
    TextView setAllButton;

    /**
     * Copy of the draft made in setEditData; this is what onDraftChanged hands back. It is set to
     * null after a reset.
     */
    private VideoDraft draft;
    private VideoDraft originalDraft;

    VideoClip editModel;
    /**
     * Index of the currently chosen effect; it is applied to the clip on item taps and sent by the
     * set-all button.
     */
    int transitionIndex;
    EffectListener listener;
    private final int clickInterval = 2300;
    /**
     * Time of the last accepted item tap, in milliseconds; the starting 0 lets the first tap
     * through.
     */
    long lastClickTime = 0L;

    public static final int TRANSITION_DRAWABLES[] = {R.drawable.frame_enter_effect_sample_none,
            R.drawable.frame_transition_sample_motion_in,
            R.drawable.frame_transition_sample_motion_out,
            R.drawable.frame_transition_sample_push_right,
            R.drawable.frame_transition_sample_push_left,
            R.drawable.frame_transition_sample_burn,
            R.drawable.frame_transition_sample_strips_left,
            R.drawable.frame_transition_sample_strips_top,
            R.drawable.frame_transition_sample_strips_right};



    @Override
    protected int getLayoutId() {
        return R.layout.function_enter_effect_layout;
    }

    @Override
    protected void setupViews(View contentView) {
        cancelButton = (TextView) findViewById(R.id.btn_cancel_enter_effect);
        confirmButton = (TextView) findViewById(R.id.btn_confirm_enter_effect);
        recyclerView = (RecyclerView) findViewById(R.id.rv_enter_effect);
        setAllButton = (TextView) findViewById(R.id.tv_set_all_enter_effect);

    }


    @Override
    protected void initDatas() {

    }

    @Override
    protected void initViews() {
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EffectAdapter();

        recyclerView.setAdapter(adapter);
        confirmButton.setOnClickListener(view -> closePanel(true));
        cancelButton.setOnClickListener(view -> closePanel(false));

        // Expects editModel to have been set through setEditData before any tap. Returning false
        // marks the click as not taken.
        adapter.setOnItemClickListener((view, position) -> {
            // ignore clicks that follow the previous one too quickly
            if (Math.abs(System.currentTimeMillis() - lastClickTime) < 2300L) {
                return false;
            }
            transitionIndex = adapter.getItem(position).transitionIndex;
            lastClickTime = System.currentTimeMillis();
            editModel.setTransactionIndex(transitionIndex);
            if (listener != null) {
                listener.onModelChanged(editModel);
            }
            return true;
        });
        setAllButton.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                // Dims the button to 60% opacity while it has focus.
                setAllButton.setAlpha(0.6F);
            } else {
                setAllButton.setAlpha(1.0F);
            }
        });
        // Sends the current transitionIndex, whatever setEditData or the last accepted tap set.
        // The tip toast shows even when no listener is set.
        setAllButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onApplyAllTransition(transitionIndex);
            }
            MessageToaster.show(R.string.enter_effect_apply_all_tip);
        });
        // swallow clicks on the panel
        getContentView().setOnClickListener(view -> {
        });

        populateItems();
    }






    /**
     * The number of items follows the string array, not the index tables; titles past the ninth
     * keep the item's default index and drawable.
     */
    private void populateItems() {
        String titles[] = DeviceInfoUtil.getResources().getStringArray(R.array.page_enter_effect_array);
        List<EffectAdapter.EffectItem> models = new ArrayList<>();
        int i = 0;
        for (String title : titles) {
            EffectAdapter.EffectItem item = new EffectAdapter.EffectItem();
            item.type = 3;
            item.title = title;
            if (i < TRANSITION_INDEXES.length) {
                item.transitionIndex = TRANSITION_INDEXES[i];
                item.drawableRes = TRANSITION_DRAWABLES[i];
            }
            models.add(item);
            i++;
        }
        adapter.setItems(models);
    }



    @Override
    protected void doLoadMore() {

    }


    /**
     * Must be called after initViews, because applyTransitionIndex uses the adapter. Only the
     * copy is handed back through onDraftChanged. The listener may receive onModelChanged twice
     * here if the clip's index is above 0.
     */
    public void setEditData(VideoClip editModel, VideoDraft videoDraft) {
        setModel(editModel);
        // The panel works on a copy and leaves the caller's draft as passed.
        draft = VideoDraftHelper.copy(videoDraft);
        originalDraft = videoDraft;
        if (listener != null) {
            listener.onModelChanged(editModel);
        }
    }


    private void setModel(VideoClip model) {
        editModel = model;
        applyTransitionIndex(model);
    }

    /**
     * Selects the clip's stored index in the adapter. The listener is only notified here for
     * values above 0, not for an index of 0.
     */
    private void applyTransitionIndex(VideoClip model) {
        if (model != null) {
            transitionIndex = model.getTransactionIndex();
            adapter.setSelectedIndex(transitionIndex);
            MDLog.i("effect_dev","mTranstionIndex === " + transitionIndex);
            if (listener != null && (transitionIndex > 0)) {
                listener.onModelChanged(model);
            }
        }
    }


    public void setEditModel(EffectListener effectListener) {
        listener = effectListener;
    }

    /**
     * Confirm passes true; cancel and back pass false. With true the listener hears onEffectReset
     * and the copied draft is dropped; with false it receives the copy. In both cases the panel's
     * parent view is hidden and this fragment stops receiving back presses. With no listener, only
     * the hiding and unregistering happen.
     */
    private void closePanel(boolean shouldReset) {
        View p = (View) getView().getParent();
        if (listener != null) {
            if (shouldReset) {
                listener.onEffectReset();
                draft = null;

            } else {
                listener.onDraftChanged(draft);
            }
        }
        p.setVisibility(View.GONE);
        ((BaseToolbarActivity) getActivity()).removeOverRideBackPressed(this);

    }

    @Override
    public boolean onOverRideBackPressed(BaseToolbarActivity activity) {
        // Back behaves like cancel, and true is returned after the panel has closed.
        boolean shouldReset = false;
        closePanel(shouldReset);
        return true;
    }

    /**
     * Receives every outcome of the panel: effect changes, apply-to-all, and the close result.
     */
    public interface EffectListener {
        public void onEffectReset();

        public void onApplyAllTransition(int transactionIndex);

        public void onModelChanged(VideoClip editModel);

        public void onDraftChanged(VideoDraft draft);
    }


}
