/*
 * Shows the current user's own videos, loading each page with GetMyVideosRequest at the base
 * class's pageOffset and pageSize. A VideoIdEvent subscriber is registered in setupViews and
 * unregistered in onDestroy. When an event names a video in the list, that item is removed from
 * both videoList and the adapter, pagedHelper is reset, and a neighbouring page is selected 500 ms
 * later through handler.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.text.TextUtils;
import android.view.View;

import com.talvetra.honeyapp.api.GetMyVideosRequest;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.data.NotifyEventSubscriber;
import com.talvetra.honeyapp.clip.VideoIdEvent;

/**
 * 我的主页
 *
 */
public class TimeLineMyVideoFragment extends AbsTimeLineUserVideoFragment {

    private NotifyEventSubscriber videoRemovedSubscriber2 = new NotifyEventSubscriber() {

        @Override
        public void onEventMainThread(final VideoIdEvent param) {
            String removedVieoId = param.getVideoId();
            if (!TextUtils.isEmpty(removedVieoId)) {
                int size = videoList.size();
                for (int i = 0; i < size; i++) {
                    if (!TextUtils.isEmpty(videoList.get(i).getVideoid())) {
                        // IDs are compared ignoring case, and the loop breaks after the first
                        // match, so only one entry is removed per event.
                        if (removedVieoId.equalsIgnoreCase(videoList.get(i).getVideoid())) {

                            final int removeItemIndex = i;

                            videoList.remove(removeItemIndex);
                            // videoList and the adapter's items are removed at the same index, so
                            // the two lists must stay aligned.
                            adapter.getItems().remove(removeItemIndex);
                            adapter.notifyItemRemoved(removeItemIndex);
                            pagedHelper.reset();

                            // Focuses the item before the removed one, or 0: removing index 3
                            // focuses 2, while removing index 0 or 1 focuses 0.
                            final int focusIndex = (removeItemIndex - 1 > 0) ? (removeItemIndex - 1) : 0;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onPageSelected(focusIndex);
                                }
                            }, 500);
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void setupViews(View contentView) {
        super.setupViews(contentView);
        videoRemovedSubscriber2.register();
    }

    @Override
    protected <T extends ApiBean> ApiRequest<T> createRequest(Class<T> claz) {
        return new GetMyVideosRequest(pageOffset, pageSize).holdBy(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoRemovedSubscriber2.unregister();
    }

}
