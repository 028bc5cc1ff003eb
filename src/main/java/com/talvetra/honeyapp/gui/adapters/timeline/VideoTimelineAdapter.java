/*
 * Shows a user's videos as a flat grid built from timeline blocks, and each video is stamped with
 * that user's id, avatar and follow hint before display. setBlocks replaces the shown data and
 * addBlocks appends to it. addVideo, replaceVideo and removeVideo edit the list in place by video
 * id and redraw with notifyDataSetChanged. A tap opens HoneyListVideoPlayActivity from the current
 * activity, carrying the tapped index, the full item list and the last user passed in.
 */
package com.talvetra.honeyapp.gui.adapters.timeline;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.GenerateVideoEntity;
import com.talvetra.honeyapp.api.beans.IUserCommonBean;
import com.talvetra.honeyapp.api.beans.UserVideoTimeline;
import com.talvetra.honeyapp.gui.activities.HoneyListVideoPlayActivity;
import com.talvetra.honeyapp.gui.video.VideoViewHolder;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoTimelineAdapter extends BaseRecyclerAdapter implements VideoViewHolder.ItemClickListener {
    /**
     * Holds only the most recently created holder; each onCreateViewHolder call overwrites it.
     */
    private VideoViewHolder holder;
    /**
     * Last user given to setBlocks or addBlocks, sent along with each tap.
     */
    private IUserCommonBean user;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        holder = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_listitem_my_video_profile, parent, false));
        return holder;
    }

    /**
     * Every bound holder reports taps back to onItemClick here; items are cast to
     * GenerateVideoEntity, so the list must hold only those.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((VideoViewHolder) holder).setListener(this);
        ((VideoViewHolder) holder).bind((GenerateVideoEntity) getItemAt(position), position);
    }

    @Override
    public void onItemClick(int position) {
        //打开卡片播放视频播放页播放视频
        Intent intent = new Intent(AppManager.getInstance().getCurrentActivity(), HoneyListVideoPlayActivity.class);
        intent.putExtra("KEY_VIDEO_INDEX", position);
        // The extra needs the item list itself to be Serializable; the cast fails otherwise.
        intent.putExtra("KEY_VIDEO_LIST", (Serializable) items);
        intent.putExtra("KEY_USER", user);
        AppManager.getInstance().getCurrentActivity().startActivity(intent);
    }

    public void setBlocks(List<UserVideoTimeline.DataEntity.BlocksEntity> datas, IUserCommonBean entity) {
        this.user = entity;
        // A null list leaves the current data untouched; null blocks are skipped.
        if (datas != null) {
            List<Object> list = new ArrayList<>();
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                UserVideoTimeline.DataEntity.BlocksEntity block = datas.get(i);
                if (block != null) {
                    list.addAll(block.getVideos());
                    int count = block.getVideos().size();
                    for (int j = 0; j < count; j++) {
                        // Entity is read for every video, so it must be non-null whenever a block
                        // is present.
                        block.getVideos().get(j).setHid(entity.getIUserHid());
                        block.getVideos().get(j).setAvatar(entity.getIUserAvatar());
                        // Example: following 1 gives recommend_follow 0, and following 0 gives 1.
                        block.getVideos().get(j).setRecommend_follow(1-entity.getIUserFollowing());
                    }
                }
            }

            setData(list);
        }
    }

    public void addBlocks(List<UserVideoTimeline.DataEntity.BlocksEntity> datas, IUserCommonBean entity) {
        this.user = entity;
        // Unlike setBlocks, a null list still calls addData, with an empty list.
        List<Object> list = new ArrayList<>();
        if (datas != null) {
            for (UserVideoTimeline.DataEntity.BlocksEntity block : datas) {
                if (block == null) {
                    continue;
                }
                list.addAll(block.getVideos());
                int size = block.getVideos().size();
                for (int i = 0; i < size; i++) {
                    block.getVideos().get(i).setHid(entity.getIUserHid());
                    block.getVideos().get(i).setAvatar(entity.getIUserAvatar());
                    block.getVideos().get(i).setRecommend_follow(1-entity.getIUserFollowing());
                }
            }
        }

        addData(list);
    }

    /**
     * A video of mine that was published or changed: it replaces the item with its id, or, when
     * new, comes first in the grid.
     */
    public void addVideo(GenerateVideoEntity entity) {
        for (Object item : items) {
            // The new entity's video id must be non-null, since equals is called on it.
            if (entity.getVideoid().equals(((GenerateVideoEntity) item).getVideoid())) {
                replaceVideo(entity);
                return;
            }
        }
        items.add(0, entity);
        notifyDataSetChanged();
    }

    public void  replaceVideo(GenerateVideoEntity entity) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            // Items with an empty id are skipped; the first match is swapped at the same index, so
            // order is kept.
            if (!TextUtils.isEmpty(((GenerateVideoEntity)items.get(i)).getVideoid()) && ((GenerateVideoEntity)items.get(i)).getVideoid().equals(entity.getVideoid())) {
                items.remove(i);
                items.add(i, entity);
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void removeVideo(String videoid) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (!TextUtils.isEmpty(((GenerateVideoEntity)items.get(i)).getVideoid()) && ((GenerateVideoEntity)items.get(i)).getVideoid().equals(videoid)) {
                // Only the first match is removed; the early return also keeps the loop from
                // reading past the shrunk size.
                items.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

}
