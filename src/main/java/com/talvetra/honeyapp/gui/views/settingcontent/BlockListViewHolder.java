/*
 * Shows one blocked user's avatar and name in a list row and lets that user be unblocked from the
 * row. The constructor looks up the row's views once and keeps the delete listener. Each bind
 * refreshes the views, closes a row left open by an earlier bind, and wires the delete text to
 * send an unblock request. The holder calls the listener with the entry only when that request
 * succeeds, and leaves removing the row to the listener's owner.
 */
package com.talvetra.honeyapp.gui.views.settingcontent;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.UnblockUserRequest;
import com.talvetra.honeyapp.api.beans.UserRelationBlocks;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.MoliveImageView;

public class BlockListViewHolder extends BaseViewHolder<UserRelationBlocks.DataEntity.ListsEntity> {

    MoliveImageView avatarImage;
    EmoteTextView nickText;
    TextView deleteText;
    FrameLayout contentLayout;
    BlockItemDeleteListener deleteListener;
    BlockListItemView blockItemView;
    String blockHid;

    public BlockListViewHolder(View itemView, BlockItemDeleteListener cb) {
        super(itemView);

        avatarImage = (MoliveImageView) itemView.findViewById(R.id.item_header_img);
        nickText = (EmoteTextView) itemView.findViewById(R.id.item_nick_tv);
        deleteText = (TextView) itemView.findViewById(R.id.item_delete_txt);
        contentLayout = (FrameLayout) itemView.findViewById(R.id.content_layout);
        // The width is set once, when the holder is created, and not again on each bind.
        contentLayout.getLayoutParams().width = DeviceInfoUtil.getScreenWidth();
        deleteListener = cb;
        // The row's root view must itself be a BlockListItemView; any other root fails this cast
        // when the holder is built.
        blockItemView = (BlockListItemView) itemView;

    }

    @Override
    public void bind(final UserRelationBlocks.DataEntity.ListsEntity entity, final int position) {
        avatarImage.setImageURI(Uri.parse(DeviceInfoUtil.getAlbumSmallUrl(entity.getAvatar())));
        nickText.setText(entity.getName());
        blockHid = entity.getHid();

        // A reused holder may still be open from the row it showed before, so it is closed before
        // the new user is shown.
        if (blockItemView.isOpened()) {
            blockItemView.close();
        }

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the content only closes an open row; on a closed row it does nothing.
                if (blockItemView.isOpened()) {
                    blockItemView.close();
                }
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // blockHid is read when the tap happens, so it is the hid from this holder's most
                // recent bind. entity is the user captured at that same bind.
                new UnblockUserRequest(blockHid).holdBy(null).post(new ApiCallback() {
                    @Override
                    public void onSuccess(ApiBean bean) {
                        super.onSuccess(bean);
                        // With no listener, the user is still unblocked on the server but the row
                        // stays in the list.
                        if (deleteListener != null) {
                            deleteListener.onItemDelete(entity);
                        }
                    }

                    @Override
                    public void onError(int ec, String em) {

                    }
                });
            }
        });
    }

    /**
     * Called only after a successful unblock, with the unblocked user's entry, so the row is found
     * by its entry rather than by a position that earlier removals may have moved.
     */
    public interface BlockItemDeleteListener {
        void onItemDelete(UserRelationBlocks.DataEntity.ListsEntity entity);
    }
}
