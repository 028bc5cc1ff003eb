/*
 * Shows a list of comments in a RecyclerView, one row per CommonCommentBean in the adapter's own
 * list. Callers fill that list through setComments, appendComments or insertComments. Each bind
 * fills a CommentViewHolder with avatar, name and an HTML-styled line made from the comment's
 * mention, its content and a relative time. Clicks on a row go to the current ItemClickListener
 * together with the position the row was bound at.
 */
package com.talvetra.honeyapp.gui.comment;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.CommonCommentBean;
import com.talvetra.honeyapp.foundation.util.DateFormatter;
import com.talvetra.honeyapp.gui.edit.ItemClickListener;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.MoliveImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {
    /**
     * Three %s slots, filled in order with the mentioned user's name, the comment text and the
     * time text, each inside its own font tag; an "@" always comes before the first slot.
     */
    private static String commentFormat = "<font color='#F83099' >@%s  </font><font color='#000000' >%s  </font><font color='#A5A5A5' > %s</font>";
    /**
     * Owned by the adapter. The three mutators below change only this list and send no change
     * notification, so RecyclerView sees the new data only once the caller notifies it.
     */
    private List<CommonCommentBean> comments = new ArrayList();
    /**
     * No-op default, so a row clicked before setOnItemClickListener is called does nothing.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
        }
    };

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        private View.OnClickListener clickListener;
        /**
         * One logger per holder; bind uses it for any failure while filling the row.
         */
        private TaggedLogger logger = new TaggedLogger(getClass());
        private MoliveImageView avatar;
        private EmoteTextView contentView;
        private View itemView;
        private EmoteTextView nameView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.avatar = (MoliveImageView) itemView.findViewById(R.id.item_video_comment_avatar);
            this.nameView = (EmoteTextView) itemView.findViewById(R.id.item_video_comment_name);
            this.contentView = (EmoteTextView) itemView.findViewById(R.id.item_video_comment_content);
        }

        /**
         * Any exception, including IndexOutOfBoundsException from a bad position, is logged and
         * swallowed. Views set before the failure keep their new values and the others keep what
         * the recycled row showed before.
         */
        public void bind(List<CommonCommentBean> dataList, int position) {
            try {
                CommonCommentBean comment = dataList.get(position);
                // The avatar field goes through DeviceInfoUtil.getAlbumSmallUrl to build the image
                // URI, rather than being used directly.
                this.avatar.setImageURI(Uri.parse(DeviceInfoUtil.getAlbumSmallUrl(comment.getAvatar())));
                this.nameView.setText(comment.getName());
                // Creation time is in seconds; shown relative to now
                this.contentView.setText(formatContent(comment.getAt(), comment.getContent(), DateFormatter.formatTimeSpan(DateFormatter.toDate((long) comment.getCreate_time()), DateFormatter.toDate(System.currentTimeMillis() / 1000))));
            } catch (Exception e) {
                this.logger.error("onBindException", e);
            }
        }

        /**
         * Replaces any earlier listener on this row, so rebinding a recycled holder leaves only
         * the newest one.
         */
        public void setItemClickListener(View.OnClickListener onClickListener) {
            this.clickListener = onClickListener;
            this.itemView.setOnClickListener(onClickListener);
        }

        public static CommentViewHolder create(ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // passed only so the layout params resolve.
            return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_item_video_comment, parent, false));
        }

        /**
         * A null content becomes empty text. A null user fills the name slot with "", so the line
         * still begins with a bare "@". For a null user, content "hi" and date d, the text is "@",
         * then "hi", then d, each styled by Html.fromHtml.
         */
        private CharSequence formatContent(@Nullable CommonCommentBean.AtEntity user, String content, String date) {
            if (content == null) {
                content = "";
            }
            if (user != null) {
                return Html.fromHtml(String.format(CommentAdapter.commentFormat, new Object[]{user.getName(), content, date}));
            }
            return Html.fromHtml(String.format(CommentAdapter.commentFormat, new Object[]{"", content, date}));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((CommentViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCommentViewHolder(viewGroup, i);
    }

    /**
     * Copies the elements into the adapter's list after clearing it; a null argument throws from
     * addAll once the list has already been cleared.
     */
    public void setComments(List<CommonCommentBean> videoCommentList) {
        this.comments.clear();
        this.comments.addAll(videoCommentList);
    }

    public void appendComments(List<CommonCommentBean> videoCommentList) {
        this.comments.addAll(videoCommentList);
    }

    /**
     * location must be between 0 and the current size, or ArrayList.addAll throws
     * IndexOutOfBoundsException and nothing is inserted.
     */
    public void insertComments(int location, List<CommonCommentBean> videoCommentList) {
        this.comments.addAll(location, videoCommentList);
    }

    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        return CommentViewHolder.create(parent);
    }

    /**
     * position is fixed when the row is bound, so a click reports that index; it matches the data
     * only while the row is rebound after list changes.
     */
    public void bindViewHolder(CommentViewHolder holder, final int position) {
        holder.bind(this.comments, position);
        holder.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so a listener set later also applies to rows
                // already bound.
                CommentAdapter.this.itemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the adapter's own list, so the count changes only through the three mutators.
        return this.comments.size();
    }

    /**
     * Takes effect for the next click on any row, including rows bound before this call.
     */
    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}
