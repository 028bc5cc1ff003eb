/*
 * Reports a selection at an int position within an int page index, plus a flag for whether the
 * video list fragment is selected; all three come from the constructor in that order and have
 * getters only.
 */
package com.talvetra.honeyapp.clip;

public class VideoListSelectEvent extends BaseEvent {

    private int position;
    private int pageIndex;
    private boolean videoListFragmentSelected;

    public VideoListSelectEvent(int position, int pageIndex, boolean videoListFragmentSelected) {
        this.position = position;
        this.pageIndex = pageIndex;
        this.videoListFragmentSelected = videoListFragmentSelected;
    }

    public int getPosition() {
        return position;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public boolean getVideoListFragmentSelected() {
        return videoListFragmentSelected;
    }
}
