/*
 * Shows one user in a follow or fans list: the avatar, the name, and the intro when it is
 * non-empty. Tapping the row navigates to a profile route built from the bound user's id and name
 * plus the isFans flag given at construction. The click listener is installed once and reads
 * `item` only at click time, so it always follows the most recently bound entity.
 */
package com.talvetra.honeyapp.gui.follow;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.UserRelationRelation;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.MoliveImageView;

public class FollowViewHolder extends BaseViewHolder<UserRelationRelation.DataEntity.ListsEntity> {
    MoliveImageView avatarImage;
    EmoteTextView nameText;
    EmoteTextView introText;

    UserRelationRelation.DataEntity.ListsEntity item;

    boolean isFans;
    public FollowViewHolder(View itemView,boolean isFans) {
        super(itemView);
        this.isFans = isFans;
        avatarImage = (MoliveImageView) itemView.findViewById(R.id.follow_avatar_img);
        nameText = (EmoteTextView) itemView.findViewById(R.id.follow_nick_tv);
        introText = (EmoteTextView) itemView.findViewById(R.id.follow_intro_tv);
        setupClickListener();
    }

    public void setupClickListener(){
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `item` is set only in bind, so a click before the first bind would dereference
                // null.
                UrlRouter.navigate(UrlRouter.otherProfileFansUrl(item.getHid(),item.getName(),isFans));
            }
        });
    }

    @Override
    public void bind(UserRelationRelation.DataEntity.ListsEntity entity, int position) {
        item = entity;
        avatarImage.setImageURI(Uri.parse(DeviceInfoUtil.getAlbumSmallUrl(entity.getAvatar())));
        nameText.setText(entity.getName());
        // A null or empty intro hides the view with GONE so the row collapses. Visibility is set
        // in both branches because a recycled holder may still carry the previous user's state.
        if(!TextUtils.isEmpty(entity.getIntro())){
            introText.setVisibility(View.VISIBLE);
            introText.setText(entity.getIntro());
        } else{
            introText.setVisibility(View.GONE);
        }
    }
}
