/*
 * Fragment for a clip edit panel that shows cancel, confirm and delete controls. initViews finds
 * the three controls and bindListeners wires them. Confirm and cancel both go through
 * exitEditMode, which removes this fragment from the host activity's back-press overrides. A back
 * press through onOverRideBackPressed takes the same path as cancel. bindModel and
 * setFragmentEditor store the edit model and the block-selection editor.
 */
package com.talvetra.honeyapp.gui.views;

import android.view.View;
import android.widget.TextView;

import com.talvetra.framework.view.BaseHoneyActivity;
import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.views.edit.provider.BlockProvider;
import com.talvetra.honeyapp.gui.views.edit.model.EditModel;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.BlockSelectedListener;
import com.talvetra.honeyapp.media.VideoDraft;

public class ClipEditFragment extends BaseHoneyLifeHoldFragment implements BaseHoneyActivity.OnOverRideBackPressedListener
{
    private TextView cancelButton;
    private TextView confirmButton;
    private View deleteButton;
    private EditModel editModel;
    private BlockSelectedListener fragmentEditor;

    @Override
    protected int getLayoutId()
    {
        return R.layout.function_clip_edit_layout;
    }

    @Override
    protected void initViews(View contentView)
    {
        // The layout must hold these ids as TextViews, or the casts fail when the views are set
        // up.
        cancelButton = (TextView) findView(R.id.btn_cancel_enter_effect);
        confirmButton = (TextView) findView(R.id.btn_confirm_enter_effect);
        deleteButton = findView(R.id.delete_clip_edit);
    }

    @Override
    protected void onViewReady()
    {

    }

    @Override
    protected void bindListeners()
    {
        // Confirm passes true and cancel passes false as the save flag.
        confirmButton.setOnClickListener(v -> exitEditMode(true));
        cancelButton.setOnClickListener(v -> exitEditMode(false));
        deleteButton.setOnClickListener(v -> onDeleteClick());
    }

    final void onDeleteClick()
    {}

    @Override
    protected void onDataLoaded()
    {

    }

    public void setClipEditListener(ClipEditListener l)
    {
    }

    public interface ClipEditListener
    {
        void onClipEdit();
    }

    public void bindModel(EditModel editModel)
    {
        this.editModel = editModel;
        applyModel(editModel);
    }

    private void applyModel(EditModel editModel)
    {
    }

    public void setFragmentEditor(BlockSelectedListener fragmentEditor)
    {
        this.fragmentEditor = fragmentEditor;
    }

    public void bindProvider(BlockProvider blockProvider, VideoDraft videoDraft)
    {

    }

    /**
     * The host activity must be a BaseToolbarActivity, and the fragment's view must exist, because
     * both are dereferenced here.
     */
    private void exitEditMode(boolean save)
    {
        View parent = (View) getView().getParent();
        ((BaseToolbarActivity) getActivity()).removeOverRideBackPressed(this);
    }

    @Override
    public boolean onOverRideBackPressed(BaseToolbarActivity activity)
    {
        // A back press is handled like cancel, and returning true reports it as handled.
        exitEditMode(false);
        return true;
    }
}
