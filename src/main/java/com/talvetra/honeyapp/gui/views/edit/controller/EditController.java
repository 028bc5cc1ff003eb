/*
 * Declares what an editing screen's controller exposes: indexed and bulk access to its list of
 * clips, a current clip and its index, three total timeline durations, a shared clip style plan,
 * and editing and ready flags.
 */
package com.talvetra.honeyapp.gui.views.edit.controller;

import com.talvetra.honeyapp.gui.views.edit.model.VideoClip;
import com.talvetra.honeyapp.gui.views.seek.VideoRecyclerEditSeekBar;

import java.util.List;

public interface EditController {
    VideoClip getBlockModel(int index);

    List<VideoClip> getBlockModels();

    void setBlockModels(List<VideoClip> modelList);

    VideoClip getCurrentModel();

    void setCurrentModel(VideoClip model);

    long getWholeRealDuration();//获取时间轴上片段真正的总时长

    long getWholeDuration();//获取时间轴上片段总时长

    /**
     * Total of the clips' trimmed durations, a separate figure from the whole and real durations
     * declared above.
     */
    long getWholeCutDuration();

    VideoRecyclerEditSeekBar.ClipStylePlanInfo getClipStylePlanInfo();

    void setClipStylePlanInfo(VideoRecyclerEditSeekBar.ClipStylePlanInfo controllerData);

    void setEditing(boolean isEditing);

    int getCurrentBlockIndex();

    boolean isEditing();

    boolean isReady();
}
