/*
 * Hosts the video editor's special-effect bar, which has a frame panel and a motion panel switched
 * by tabs. When the bar opens, showPushBar selects the stored tab, and the tab listener shows the
 * frame panel bound to processedDraft. A pick in the frame panel goes to applyEffect, which resets
 * the draft, applies one filter or beat type, and rebuilds the preview timeline. Confirm, cancel
 * and back all close the bar through hidePushBar, and only cancel and back rebind both panels to
 * videoDraft.
 */
package com.talvetra.honeyapp.gui.views;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.talvetra.framework.view.BaseHoneyActivity;
import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.fragments.AbsVideoEditPreviewFragment;
import com.talvetra.honeyapp.gui.views.edit.effect.FrameEffectFrag;
import com.talvetra.honeyapp.gui.views.edit.effect.MotionEffectFrag;
import com.talvetra.moment.mediautils.model.EditProject;

public class SpecialEffectFragment extends AbsVideoEditPreviewFragment implements BaseHoneyActivity.BackPressListener {

    private TextView cancelButton;
    private TextView confirmButton;

    private TabLayout tabLayout;
    private FrameEffectFrag frameEffectFrag;
    private MotionEffectFrag motionEffectFrag;

    /**
     * Tab positions follow this array's order, so position 0 is the frame tab and position 1 is
     * the motion tab.
     */
    private final String[] effectTitles = new String[]{DeviceInfoUtil.getStringRes(R.string.honey_effect_frame), DeviceInfoUtil.getStringRes(R.string.honey_effect_motion)};

    private final int FRAME_TAB_INDEX = 0;
    private final int MOTION_TAB_INDEX = 1;

    public static final boolean SHOW_TABS = true;
    /**
     * This is the tab that showPushBar selects each time the bar opens, and nothing in this class
     * reassigns it.
     */
    private int selectedTabIndex = FRAME_TAB_INDEX;

    @Override
    protected int getLayoutId() {
        return R.layout.function_special_effect_layout;
    }

    @Override
    protected void setupViews(View contentView) {

        cancelButton = (TextView) findViewById(R.id.btn_cancel_special_effect);
        confirmButton = (TextView) findViewById(R.id.btn_confirm_special_effect);

        tabLayout = (TabLayout) findViewById(R.id.tab_special_effect);
        frameEffectFrag = (FrameEffectFrag) findViewById(R.id.frame_effect_layout);
        motionEffectFrag = (MotionEffectFrag) findViewById(R.id.motion_effect_layout);

        // Clearing the tabs first means a second setupViews call does not add a second set of
        // tabs.
        tabLayout.removeAllTabs();

        int size = effectTitles.length;
        for (int i = 0; i < size; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(effectTitles[i]);
            tabLayout.addTab(tab);
        }
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void initViews() {
        // Confirm passes true and cancel passes false, and hidePushBar uses that flag to decide
        // whether to put the panels back to videoDraft.
        confirmButton.setOnClickListener(v -> hidePushBar(true));
        cancelButton.setOnClickListener(v -> hidePushBar(false));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showEffectPanel(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // TabLayout reports a tap on the tab that is already selected as a reselect rather
                // than a select, so this handler also shows the panel and rebinds it to the
                // current draft.
                showEffectPanel(tab.getPosition());
            }
        });

        // The frame panel passes its effect type to applyEffect, and the position argument is not
        // used.
        frameEffectFrag.setOnSelectedListener((position, effect) -> applyEffect(effect));
        motionEffectFrag.setOnSelectedListener((position, effect) -> {
        });

    }

    @Override
    protected void doLoadMore() {

    }


    // Only the frame effect panel is shown, whichever tab is picked.
    private void showEffectPanel(int pos) {
        frameEffectFrag.setVisibility(View.VISIBLE);
        // Binding to processedDraft lets the panel show the edits made so far rather than the
        // original draft.
        frameEffectFrag.setBlockModel(processedDraft);
        motionEffectFrag.setVisibility(View.GONE);
    }

    @Override
    public void showPushBar(Object arg, boolean needClose, int types) {
        super.showPushBar(arg, needClose, types);
        // If the stored tab is already selected, this fires onTabReselected instead of
        // onTabSelected, and both handlers show the panel.
        tabLayout.getTabAt(selectedTabIndex).select();
    }

    @Override
    public void hidePushBar(boolean selected) {
        super.hidePushBar(selected);
        // Only a cancel puts both panels back to the unedited draft; a confirm keeps them as picked.
        if (!selected) {
            frameEffectFrag.setBlockModel(videoDraft);
            motionEffectFrag.setBlockModel(videoDraft);
        }
    }

    @Override
    public boolean onOverRideBackPressed(BaseToolbarActivity baseActivity) {
        // A back press goes through the same path as cancel, so the panels are put back to
        // videoDraft.
        hidePushBar(false);
        return true;
    }

    // Effects 1 and 2 pick a named filter, 3 to 9 map onto effect types.
    final void applyEffect(int type) {
        // Because of this reset, types 1 and 2 add only an effect filter and leave the beat type at
        // -1.
        onMessagesLoaded();
        // For example, type 3 first clears the filters and sets the beat type to -1, and then sets
        // the beat type to 4, so the draft ends with beat type 4 and no effect filters.
        switch (type) {
            case 1:
                processedDraft.addEffectFilter("Desert");
                break;
            case 2:
                processedDraft.addEffectFilter("OldFilm");
                break;
            case 3:
                processedDraft.setBeatType(4);
                break;
            case 4:
                processedDraft.setBeatType(0);
                break;
            case 5:
                processedDraft.setBeatType(6);
                break;
            case 6:
                processedDraft.setBeatType(8);
                break;
            case 7:
                processedDraft.setBeatType(7);
                break;
            case 8:
                processedDraft.setBeatType(3);
                break;
            case 9:
                processedDraft.setBeatType(2);
                break;
            default:
                break;
        }

        // The preview only changes once the rebuilt timeline is handed to previewHelper, so both
        // steps must run after the draft is changed.
        EditProject editProject = processedDraft.buildTimeline(getActivity(), true, true);
        previewHelper.buildModelFilters(editProject, true);

    }

    /**
     * Runs at the start of every applyEffect call, so each pick replaces the earlier one instead
     * of stacking on it. A type outside 1 to 9 leaves the draft with beat type -1 and its
     * effects cleared.
     */
    private void onMessagesLoaded() {
        processedDraft.setBeatType(-1);
        processedDraft.clearEffectFilters();
    }

}
