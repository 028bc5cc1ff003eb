/*
 * Hosts a ChoiceView for picking, editing and deleting the clips of the draft held in
 * processedDraft, and routes its callbacks to three places. Editing state goes to the
 * EditController, seeks and source preloads go to the preview helper, and preview preparation goes
 * to the host activity. The host must be a VideoControllerActivity, because several callbacks cast
 * getActivity() to that type. setEditProvider binds the controller into choiceView, so it must be
 * called after setupViews has looked that view up.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.os.Handler;
import android.view.View;

import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.activities.VideoControllerActivity;
import com.talvetra.honeyapp.gui.views.edit.ControllerView;
import com.talvetra.honeyapp.gui.views.edit.controller.EditController;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.ChoiceView;
import com.talvetra.honeyapp.gui.views.edit.fragmentedit.view.TimeRangeView;
import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.gui.views.seek.VideoRecyclerEditSeekBar;
import com.talvetra.honeyapp.media.VideoDraft;
import com.talvetra.honeyapp.statistic.event.EventReporter;
import com.talvetra.moment.mediautils.model.EditProject;

import java.util.ArrayList;
import java.util.List;

public class HoneyChoiceFragment extends AbsVideoEditPreviewFragment {
    ChoiceView choiceView;
    EditController editProvider;
    ChoiceView.ChoiceListener choiceListener;

    @Override
    protected int getLayoutId() {
        return R.layout.honey_choice_layout;
    }

	@Override
	protected void setupViews(View contentView) {
        choiceView = (ChoiceView) findViewById(R.id.honey_choice_view);
    }

    /**
     * Stores the controller for the callbacks below and binds it, with the current draft, into the
     * choice view; calling this before setupViews leaves choiceView null.
     */
    public void setEditProvider(EditController provider){
        this.editProvider = provider;
        choiceView.bind(provider,processedDraft);
    }

    @Override
	protected void initViews() {
        choiceView.setChoiceActionListener(new ChoiceView.ChoiceActionListener() {
            @Override
            public void onModelSelected(VideoClip blockModel) {

                // Marks the controller as editing, and onModelSubmitted clears the flag;
                // onModelDeleted only changes the draft while this flag is set.
                editProvider.setEditing(true);

            }

            @Override
            public void onModelSubmitted(VideoClip blockModel) {
                editProvider.setEditing(false);
            }

            @Override
            public void onModelDeleted(VideoClip model) {
                try {
                    List<VideoClip> tempBlocks = new ArrayList<>();
                    // An index outside the list, such as -1, skips the deletion entirely, and any
                    // exception is reported instead of thrown.
                    int positon = ControllerView.indexOfBlock(model,getProcessedDraft().getBlockModels());
                    if (positon >= 0 && positon < processedDraft.getBlockModels().size()){

                        // Checks, with the clip's position passed in, whether the draft still
                        // holds this clip's video path.
                        boolean exist = getProcessedDraft().containsBlockUrl(model.getVideoPath(), positon);
                        if (editProvider.isEditing() && processedDraft != null ){

                            // the clip's source is no longer used by any other block
                            if (previewHelper != null && previewHelper.getPlayer() != null && !exist) {
                                previewHelper.getPlayer().preloadSource(model.getVideoPath());
                            }
                            // Copies every block except the one at positon into a new list and
                            // installs it with setBlockModels. With blocks [A, B, C] and positon
                            // 1, the draft becomes [A, C].
                            int length = processedDraft.getBlockModels().size() - 1;
                            for (int i = 0; i <= length; i++) {
                                if (i != positon) {
                                    tempBlocks.add(processedDraft.getBlockModels().get(i));
                                }
                            }
                            processedDraft.setBlockModels(tempBlocks);
                        }
                    }
                } catch (Exception ex) {
                    EventReporter.getInstance().reportError(ex);
                }
            }

            @Override
            public void onModelBound(VideoClip model) {
                if(previewHelper != null) {
                    ((VideoControllerActivity) getActivity()).changeEditEffectModel();
                    ((VideoControllerActivity) getActivity()).processEditPrepare(true);
                }
            }

			@Override
			public void onBlockSelected(VideoClip model, VideoRecyclerEditSeekBar.BlockView blockView) {
			}

			@Override
			public void onSegmentChanged(int ms) {
				try {
					if (previewHelper != null) {
						// Seeks within the controller's current block, treating ms as an offset in
						// milliseconds.
						previewHelper.seekToBlock((long) ms, editProvider.getCurrentBlockIndex());
					}
				} catch (Exception ex) {
					EventReporter.getInstance().reportError(ex);
				}
			}

            @Override
            public void onPreviewReady(EditProject model) {
                ((VideoControllerActivity) getActivity()).processEditPrepare(model,true);
                ((VideoControllerActivity) getActivity()).getProgressBar().show();

                // After 1800 ms, seeks the preview to offset 0 of block 0 while the progress bar
                // stays visible; the helper is checked again when the delay runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(previewHelper != null) {
                            previewHelper.seekToBlock(0L, 0);
                        }
                    }
                },1800);

            }

			@Override
			public void onEditStart() {
                ((VideoControllerActivity) getActivity()).processEditPrepare(false);
			}
		});

        choiceView.setWholeTimeListener(new TimeRangeView.WholeTimeProvider() {
            @Override
            public int getWholeTime() {
                // Adds up the cut durations of all clips, so clips of 3000 and 4500 give 7500 and
                // an empty list gives 0; 29999 is returned only when the draft or its list is
                // null.
                int duration = 0;
                if (processedDraft != null && processedDraft.getBlockModels() != null){
                    for (VideoClip blockModel : processedDraft.getBlockModels()){
                        duration += blockModel.getCutDuration();
                    }
                }else {
                    duration=29999;
                }

                return duration;
            }
        });

	}

	@Override
	protected void initDatas() {

	}

    @Override
    protected void doLoadMore() {

    }

    @Override
	public boolean onOverRideBackPressed(BaseToolbarActivity activity) {
		// Dismisses the choice view and always returns true.
		choiceView.dismiss(true);
		return true;
	}

    public void setChoiceListener(ChoiceView.ChoiceListener listener){
        choiceListener = listener;
    }

    public EditProject getPreviewClip(boolean previewEnter){
        // Builds the effect project from the choice view's current state; previewEnter is passed
        // through unchanged.
        return choiceView.createEffect(previewEnter);
    }

    public VideoDraft getProcessedDraft() {
        return processedDraft;
    }
}
