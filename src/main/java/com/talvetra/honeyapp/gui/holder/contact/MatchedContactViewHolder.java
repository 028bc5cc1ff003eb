/*
 * Renders a contact who matched an app user: avatar, contact name, account name and a pair of
 * follow buttons of which bind shows exactly one. The followed button sends an unfollow request
 * and the unfollowed button sends a follow request. Each captures the user id at click time and
 * swaps the buttons on success only if the holder still shows that id. Tapping the avatar or the
 * text area opens that user's profile, and onFollowChanged resyncs the buttons from an outside
 * follow event.
 */
package com.talvetra.honeyapp.gui.holder.contact;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.ContactsDealRelation;
import com.talvetra.honeyapp.api.beans.UserRelationFollow;
import com.talvetra.honeyapp.api.beans.UserRelationUnFollow;
import com.talvetra.honeyapp.api.FollowUserRequest;
import com.talvetra.honeyapp.api.UnfollowUserRequest;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.clip.FollowEvent;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.MoliveImageView;

public class MatchedContactViewHolder extends BaseViewHolder<ContactItem> {


    /**
     * Item from the last bind; every click handler reads it when the click happens, not when the
     * listener was set.
     */
    ContactsDealRelation.DataEntity.MatchedEntity matchedContact;
    FrameLayout contentLayout;
    MoliveImageView avatarView;
    EmoteTextView nameView;
    EmoteTextView introduceView;
    /**
     * Visible while the shown user is followed; tapping it sends an unfollow request.
     */
    ImageButton followedButton;
    /**
     * Visible while the shown user is not followed; tapping it sends a follow request.
     */
    ImageButton unfollowedButton;

    LifeHolderOwner lifecycle;

    public MatchedContactViewHolder(View itemView, LifeHolderOwner lifecycle) {
        super(itemView);

        this.lifecycle = lifecycle;

        avatarView = (MoliveImageView) itemView.findViewById(R.id.avatar_img);
        contentLayout = (FrameLayout) itemView.findViewById(R.id.tv_layout);
        nameView = (EmoteTextView) itemView.findViewById(R.id.name_tv);
        introduceView = (EmoteTextView) itemView.findViewById(R.id.introduce_tv);
        followedButton = (ImageButton) itemView.findViewById(R.id.followed_btn);
        unfollowedButton = (ImageButton) itemView.findViewById(R.id.unfollowed_btn);

        followedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id is captured now so the response can be checked against whatever contact
                // the holder shows when it returns.
                final String id = matchedContact.getHid();

                new UnfollowUserRequest(id)
                        .holdBy(MatchedContactViewHolder.this.lifecycle)
                        .post(new ApiCallback<UserRelationUnFollow>() {

                            @Override
                            public void onSuccess(UserRelationUnFollow bean) {
                                super.onSuccess(bean);
                                // Only update if the holder still shows the same user.
                                if (id.equalsIgnoreCase(matchedContact.getHid())) {
                                    followedButton.setVisibility(View.GONE);
                                    unfollowedButton.setVisibility(View.VISIBLE);
                                }
                            }

                            // Errors leave both buttons as they were.
                            @Override
                            public void onError(int ec, String em) {

                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });


            }
        });


        unfollowedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Captured for the same reason as in the unfollow handler; the request itself
                // reads the same hid at this instant.
                final String id = matchedContact.getHid();

                new FollowUserRequest(matchedContact.getHid())
                        .holdBy(MatchedContactViewHolder.this.lifecycle)
                        .post(new ApiCallback<UserRelationFollow>() {

                            @Override
                            public void onSuccess(UserRelationFollow bean) {
                                super.onSuccess(bean);
                                // The mirror of the unfollow case: on a match the followed button
                                // becomes visible.
                                if (id.equalsIgnoreCase(matchedContact.getHid())) {
                                    unfollowedButton.setVisibility(View.GONE);
                                    followedButton.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onError(int ec, String em) {

                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });

            }
        });

        // The avatar and the text area open the same profile URL, built from the contact's hid and
        // account name.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.navigate(UrlRouter.otherProfileUrl(matchedContact.getHid(),
                        matchedContact.getName()));
            }
        });

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.navigate(UrlRouter.otherProfileUrl(matchedContact.getHid(),
                        matchedContact.getName()));
            }
        });

    }

    /**
     * Updates the buttons from an outside follow event, but only when its user id is non-empty and
     * exactly equals the shown contact's hid; events for other users are dropped.
     */
    public void onFollowChanged(FollowEvent param) {

        if (TextUtils.isEmpty(param.getUserId()) || !param.getUserId().equals(matchedContact.getHid())) {
            return;
        }

        // A true getFollowed shows the followed button, the same mapping bind uses for
        // isIs_following.
        if (param.getFollowed()) {
            followedButton.setVisibility(View.VISIBLE);
            unfollowedButton.setVisibility(View.GONE);

        } else {
            followedButton.setVisibility(View.GONE);
            unfollowedButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bind(ContactItem item, int pos) {

        // The cast requires that this holder is only given MatchedEntity items.
        matchedContact = (ContactsDealRelation.DataEntity.MatchedEntity) item;

        // The avatar loads from the small album URL derived from getAvatar.
        avatarView.setImageURI(Uri.parse(DeviceInfoUtil.getAlbumSmallUrl(matchedContact.getAvatar())));
        // The contact's address-book name goes in the main line and the account name in the
        // introduce line.
        nameView.setText(matchedContact.getContactName());
        introduceView.setText(matchedContact.getName());

        // Exactly one button is left visible, chosen by the item's following flag.
        if (matchedContact.isIs_following()) {
            followedButton.setVisibility(View.VISIBLE);
            unfollowedButton.setVisibility(View.GONE);
        } else {
            followedButton.setVisibility(View.GONE);
            unfollowedButton.setVisibility(View.VISIBLE);
        }
    }

}
