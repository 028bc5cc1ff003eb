/*
 * Shows a full-screen sheet of a video's comments, where the user can read, page through, reply
 * to, post and delete comments. The caller sets the video with setVideo, which resets paging and
 * fetches the first page, and then calls showIn. onCreateView builds the views, and initViews
 * hands the video's stored list to the adapter. The list lives on the shared video entity, and
 * CommentCountListener tells the owner to raise or lower that entity's count after a post or
 * delete. The sheet switches between a one-line preview and the edit box, and a global layout
 * listener detects when the keyboard closes and switches back to the preview.
 */
package com.talvetra.honeyapp.gui.views.videolistviewnew;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.talvetra.framework.permission.HoneyPermissionActivity;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.DeleteCommentRequest;
import com.talvetra.honeyapp.api.GetCommentsRequest;
import com.talvetra.honeyapp.api.SendCommentRequest;
import com.talvetra.honeyapp.api.beans.CommentsFetch;
import com.talvetra.honeyapp.api.beans.CommonCommentBean;
import com.talvetra.honeyapp.api.beans.GenerateVideoEntity;
import com.talvetra.honeyapp.api.beans.VideoCommentDelBean;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.ShowingEvent;
import com.talvetra.honeyapp.foundation.util.DateFormatter;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.honeyapp.gui.views.comment.CommentTagHandler;
import com.talvetra.honeyapp.gui.views.swipe.HoneySwipeLoadMoreLayout;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;
import com.talvetra.molive.gui.common.adapter.SimpleTextWatcher;
import com.talvetra.molive.gui.common.view.EmoteEditeText;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.KeyBoardFrameLayout;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class CommentDialogFragment extends DialogFragment {
    protected Context context;
    protected View rootView;
    protected FrameLayout commentLayout;
    protected MoliveRecyclerView suggestedCommentList;
    protected FrameLayout commentEditLayout;
    protected EmoteEditeText commentEdit;
    protected EmoteTextView commentTextView;
    protected Button sendButton;
    protected CommentAdapter commentAdapter;

    /**
     * Set by setVideo before the sheet shows. Most methods do nothing while it is null, and its
     * comment list is what gets passed to the adapter.
     */
    GenerateVideoEntity video;

    /**
     * Paging cursor sent along with lastCid on each GetCommentsRequest. Both are reset to 0 and
     * null before a first-page fetch.
     */
    protected int offset;
    protected int pageSize = 10;

    protected String lastCid;

    protected HoneySwipeLoadMoreLayout loadMoreLayout;

    /**
     * True when the last page reported remaining comments. finishLoadMore reads it to decide
     * whether load-more stays enabled.
     */
    protected boolean hasMore = false;
    /**
     * Set by showIn and cleared in onDestroy. The post callbacks check it, so results that arrive
     * after close do not replace the list or show errors.
     */
    protected boolean isShowing = false;

    /**
     * The comment the user tapped to reply to. sendComment sends its hid as the reply id and then
     * clears it.
     */
    protected CommonCommentBean replyTarget;

    /**
     * The last editor text, kept by the text watcher and written back into the edit box by
     * showPreview. postComment empties it.
     */
    String draftText;

    protected KeyBoardFrameLayout keyboardContainer;

    public ShowHideListener getShowHideCallback() {
        return showHideListener;
    }

    public void setShowHideListener(ShowHideListener showHideCb) {
        showHideListener = showHideCb;
    }

    ShowHideListener showHideListener;

    /**
     * Set when a comment is sent, so the sheet stays open while the video's count may still be
     * zero. showPreview and the outside-tap handler clear it.
     */
    protected boolean hasPendingComment = false;

    @Override
    public void onCreate(@Nullable Bundle inState) {
        super.onCreate(inState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.HoneyFullDialogTransparentStyle);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The title feature must be requested before the dialog's content is set, so this runs
        // first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        // Inflated without a parent. The window is sized to MATCH_PARENT below, so the root fills
        // the screen.
        rootView = inflater.inflate(R.layout.honey_view_comment_window, null);
        context = rootView.getContext();

        Window window = getDialog().getWindow();
        window.getAttributes().windowAnimations = R.style.HoneyDialogNoAnimation;
        // ADJUST_RESIZE shrinks the window when the keyboard opens. This moves the root's visible
        // bottom edge, which layoutListener tracks.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setDimAmount(0); // do not dim.

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        initViews();
        bindListeners();
        return rootView;
    }

    /**
     * Called after a successful post or delete. The owner updates the shared video's count, which
     * deleteComment and showPreview read back.
     */
    CommentCountListener commentCountListener;

    private void initViews() {
        rootView.setFocusable(true);
        commentLayout = (FrameLayout) rootView.findViewById(R.id.comment_layout);
        loadMoreLayout = (HoneySwipeLoadMoreLayout) rootView.findViewById(R.id.load_more);
        // Pulling up at the end of the list fetches the next page after lastCid and appends it.
        loadMoreLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {

            @Override
            public void onLoadmore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                fetchComments(true);
            }
        });
        suggestedCommentList = (MoliveRecyclerView) rootView.findViewById(R.id.suggested_comment_ryv);
        commentEditLayout = (FrameLayout) rootView.findViewById(R.id.comment_edit_layout);
        keyboardContainer = (KeyBoardFrameLayout) rootView.findViewById(R.id.container);

        commentEdit = (EmoteEditeText) rootView.findViewById(R.id.comment_edit_ev);
        commentTextView = (EmoteTextView) rootView.findViewById(R.id.comment_edit_tv);
        sendButton = (Button) rootView.findViewById(R.id.comment_send_btn);

        commentAdapter = new CommentAdapter();
        // A grid with one column, so the rows stack as a plain list.
        suggestedCommentList.setLayoutManager(new MoliveRecyclerView.MoliveGridLayoutManager(context, 1));
        suggestedCommentList.setAdapter(commentAdapter);

        // Starts in preview mode: the list is visible only if the video has comments, the edit box
        // is hidden behind the preview line, and send is disabled.
        expand();

        // With no comments there is nothing to read, so the editor opens with the keyboard and the
        // list hides. Posting makes this run after the current setup pass on the main thread.
        if (video != null && video.getComment_count() == 0) {
            ThreadManager.getMainPoster().post(new Runnable() {
                @Override
                public void run() {
                    commentTextView.setVisibility(View.GONE);
                    commentEdit.setVisibility(View.VISIBLE);
                    commentEditLayout.setVisibility(View.VISIBLE);

                    DeviceInfoUtil.showSoftInputForced(context, commentEdit);
                    loadMoreLayout.setVisibility(View.GONE);
                }
            });
        }
        if (showHideListener != null) {
            showHideListener.onShown();
        }
        // Pushes the video's list to the adapter and settles the load-more state. The list may
        // have come from setVideo's fetch before these views existed.
        updateList();
    }

    private void bindListeners() {
        commentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditor();
            }
        });

        commentEdit.addTextChangedListener(textWatcher);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the '@name ' prefix added for a reply, and its first occurrence is
                // removed before sending. For example, text '@Ann hello' with tag '@Ann ' sends
                // 'hello'. Pattern.quote makes any special characters in the name match literally.
                if (commentEdit.getTag() != null && commentEdit.getTag() instanceof String) {
                    sendComment(commentEdit.getText().toString().replaceFirst(Pattern.quote((String) commentEdit.getTag()), ""));
                } else {
                    sendComment(commentEdit.getText().toString());
                }
            }
        });

        keyboardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Tapping outside closes the sheet only when there is something to show. Otherwise
                // only the keyboard hides, and showPreview, reached through the layout listener,
                // decides what happens next.
                if (video != null && (video.getComment_count() > 0 || hasPendingComment)) {
                    dismiss();
                    hasPendingComment = false;
                }
            }
        });
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Key events go to CommentDialogKeyListener, which routes volume handling.
        getDialog().setOnKeyListener(CommentDialogKeyListener.create(this));
    }

    /**
     * Tracks the root's visible bottom edge. The first layout records it, and a smaller value
     * means the window shrank for the keyboard. For example, 1920 is recorded, opening the
     * keyboard drops it to 1100, and a return to 1920 switches to the preview.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getGlobalVisibleRect(r);
            if (lastBottom == Integer.MIN_VALUE) {
                lastBottom = r.bottom;
            } else if (r.bottom < lastBottom) {
                lastBottom = r.bottom;
            } else if (r.bottom > lastBottom) {
                // the visible area grew again, so the keyboard went away
                lastBottom = r.bottom;
                showPreview();
            }
        }
    };

    private int getVisibleHeight(View v) {
        Rect r = new Rect();
        v.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    /**
     * Integer.MIN_VALUE marks that no layout has been measured yet.
     */
    protected int lastBottom = Integer.MIN_VALUE;

    /**
     * Keeps draftText in step with the edit box and enables send only while the text is not empty.
     */
    SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            if (s.toString() == null) {
                sendButton.setEnabled(false);
            } else {
                draftText = s.toString();
                if (s.toString().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        }
    };

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) DeviceInfoUtil.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
    }

    /**
     * Only the second listener acts; it deletes the comment that was long-pressed.
     */
    private void showDeleteConfirm(final CommonCommentBean bean, final int position) {
        HalfAlertDialog dialog = HalfAlertDialog.create(getActivity(), DeviceInfoUtil.getStringRes(R.string.honey_delete_comment_tip), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteComment(bean, position);
            }
        });
        // Tapping outside the confirm dialog closes it without deleting.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * On success the row with the comment's cid is removed, the matching cid is removed from the
     * video's own list, and the count drops by one.
     */
    private void deleteComment(final CommonCommentBean bean, final int position) {
        if (video != null) {
            new DeleteCommentRequest(bean.getCid(), video.getVideoid()).post(new ApiCallback<VideoCommentDelBean>() {
                @Override
                public void onSuccess(VideoCommentDelBean data) {
                    super.onSuccess(data);
                    String msg = data.getData().getMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        MessageToaster.showShortText(msg);
                    }
                    // The row is found by its cid, and the index passed to notifyItemRemoved is
                    // where that cid sits in the adapter's list now.
                    List<CommonCommentBean> rows = commentAdapter.getDataList();
                    for (int i = 0; i < rows.size(); i++) {
                        if (TextUtils.equals(bean.getCid(), rows.get(i).getCid())) {
                            rows.remove(i);
                            commentAdapter.notifyItemRemoved(i);
                            break;
                        }
                    }
                    // Size is read once. Breaking right after the removal keeps the loop from
                    // indexing past the shortened list.
                    int size = video.getComment_list().size();
                    for (int i = 0; i < size; i++) {
                        if (TextUtils.equals(bean.getCid(), video.getComment_list().get(i).getCid())) {
                            video.getComment_list().remove(i);
                            break;
                        }
                    }
                    // The listener lowers the count of the video that the card and this sheet share.
                    if (commentCountListener != null) {
                        commentCountListener.onCommentRemoved();
                    }
                    // Reads the count after the listener has lowered it, so deleting the last
                    // comment closes the sheet.
                    if (video.getComment_count() <= 0) {
                        dismiss();
                    }
                }

                @Override
                public void onError(int ec, String em) {
                    super.onError(ec, em);
                    MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_delete_comment_fail));
                }
            });
        }
    }

    /**
     * Moves the cursor to the end of any kept text and opens the keyboard. Hiding the list is
     * posted, so it runs on a later main-thread pass.
     */
    private void showEditor() {
        commentTextView.setVisibility(View.GONE);
        commentEdit.setVisibility(View.VISIBLE);
        if (commentEdit.getText().toString() != null && commentEdit.getText().toString().length() > 0) {
            commentEdit.setSelection(commentEdit.getText().toString().length());
        }
        commentEditLayout.setVisibility(View.VISIBLE);
        DeviceInfoUtil.showSoftInputForced(context, commentEdit);
        ThreadManager.getMainPoster().post(new Runnable() {
            @Override
            public void run() {
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns to the one-line preview and writes draftText back into the hidden edit box, so the
     * next showEditor resumes it. The posted check keeps the list visible when the video has
     * comments or a send is pending; otherwise it closes the sheet.
     */
    private void showPreview() {
        DeviceInfoUtil.hideKeyboard(context, AppManager.getInstance().getCurrentActivity());
        commentEdit.setText(TextUtils.isEmpty(draftText) ? "" : draftText);
        commentEdit.setSelection(TextUtils.isEmpty(draftText) ? 0 : draftText.length());
        commentEdit.setVisibility(View.GONE);
        commentTextView.setVisibility(View.VISIBLE);
        ThreadManager.getMainPoster().post(new Runnable() {
            @Override
            public void run() {
                if (video != null && (video.getComment_count() > 0 || hasPendingComment)) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    hasPendingComment = false;
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Called from onDestroy. The ShowingEvent(false) pairs with the ShowingEvent(true) that expand
     * posts.
     */
    private void collapse() {
        if (commentLayout.isShown()) {
            showPreview();
            commentEditLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
        }
        SystemEventPoster.postEvent(new ShowingEvent(false));
    }

    private void expand() {
        SystemEventPoster.postEvent(new ShowingEvent(true));
        if (video != null && video.getComment_count() > 0) {
            loadMoreLayout.setVisibility(View.VISIBLE);
        } else {
            loadMoreLayout.setVisibility(View.GONE);
        }
        commentLayout.setVisibility(View.VISIBLE);
        commentEdit.setVisibility(View.GONE);
        commentTextView.setVisibility(View.VISIBLE);
        commentEditLayout.setVisibility(View.VISIBLE);
        commentEditLayout.setTranslationY(0);
        sendButton.setEnabled(false);
    }

    /**
     * Empty text or a missing video sends nothing. The reply target and tag are cleared before
     * posting, so the next comment is not treated as a reply.
     */
    public void sendComment(String content) {

        if (TextUtils.isEmpty(content) || video == null) {
            return;
        }
        hasPendingComment = true;
        // Without a reply target, an empty string is sent as the reply id.
        String replyTo = replyTarget == null ? "" : replyTarget.getHid();
        replyTarget = null;
        commentEdit.setTag(null);
        postComment(content, video.getVideoid(), replyTo, video.getLogid());
        hideKeyboard();
    }

    /**
     * Replaces the video's list. The adapter is updated only once the views exist; before that,
     * updateList in initViews picks the list up.
     */
    public void setCommentList(List<CommonCommentBean> list) {
        if (video != null) {
            video.setComment_list(list);
            if (commentAdapter != null) {
                if (loadMoreLayout != null) {
                    commentAdapter.setData(video.getComment_list());
                    loadMoreLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A null or empty stored list is replaced by the page. Otherwise the page is appended, and the
     * whole list is handed to the adapter again.
     */
    public void addComments(List<CommonCommentBean> comments) {
        if (video != null) {
            if (video.getComment_list() == null || video.getComment_list().isEmpty()) {
                video.setComment_list(comments);
            } else {
                video.getComment_list().addAll(comments);
            }
            commentAdapter.setData(video.getComment_list());
            loadMoreLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * append is false for the first page and true for load-more. An error only stops the load-more
     * spinner with a failed state.
     */
    public void fetchComments(final boolean append) {
        if (video != null) {
            new GetCommentsRequest(video.getVideoid(), offset, lastCid, pageSize, video.getLogid()).holdBy(null).post(new ApiCallback<CommentsFetch>() {
                @Override
                public void onSuccess(CommentsFetch bean) {
                    super.onSuccess(bean);
                    handleFetchResult(append, bean);
                }

                @Override
                public void onError(int ec, String em) {
                    if (loadMoreLayout != null) {
                        loadMoreLayout.finishLoadmore(false);
                    }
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
    }

    /**
     * Resets paging so the fetch starts from the first page. Call it before showIn, so that
     * initViews sees the video.
     */
    public void setVideo(GenerateVideoEntity entity) {
        video = entity;
        offset = 0;
        lastCid = null;
        hasMore = false;
        fetchComments(false);
    }

    private void updateList() {
        if (video != null && video.getComment_list() != null) {
            if (commentAdapter != null && loadMoreLayout != null) {
                commentAdapter.setData(video.getComment_list());
                loadMoreLayout.setVisibility(View.VISIBLE);
            }
        }
        finishLoadMore();
    }

    /**
     * An empty page leaves the cursor unchanged and ends loading more; a response without data or
     * list only ends the current load.
     */
    private void handleFetchResult(boolean append, CommentsFetch commentsData) {
        if (commentsData != null && commentsData.getData() != null && commentsData.getData().getLists() != null) {
            if (!append) {
                setCommentList(commentsData.getData().getLists());
            } else {
                addComments(commentsData.getData().getLists());
            }
            // Example: a page of 10 rows with remain 5 sets offset to 10, lastCid to the tenth
            // row's cid, and hasMore to true.
            if (commentsData.getData().getLists().size() > 0) {
                offset = commentsData.getData().getLists().size();
                lastCid = commentsData.getData().getLists().get(commentsData.getData().getLists().size() - 1).getCid();
                hasMore = commentsData.getData().getRemain() > 0;
                finishLoadMore();
            } else {
                hasMore = false;
                finishLoadMore();
            }
        } else if (loadMoreLayout != null) {
            loadMoreLayout.finishLoadmore(false);
        }
    }

    /**
     * With more pages the spinner just stops. With none, it stops and 500 ms later load-more is
     * marked finished, so further pulls no longer load.
     */
    private void finishLoadMore() {
        if (hasMore) {
            if (loadMoreLayout != null) {
                loadMoreLayout.finishLoadmore();
            }
        } else {
            if (loadMoreLayout != null) {
                loadMoreLayout.finishLoadmore();
                loadMoreLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreLayout.setLoadmoreFinished(true);
                    }
                }, 500);
            }
        }
    }

    /**
     * Uses one row layout for every item, and bind receives the row's comment and position.
     */
    private class CommentAdapter extends BaseRecyclerAdapter<CommonCommentBean> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = new CommentViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.honey_listitem_common_card_cell_comment, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((CommentViewHolder) holder).bind(getItemAt(position), position);
        }
    }

    /**
     * The listeners are attached once in the constructor and read the comment field that bind
     * sets, so a recycled holder acts on its current row.
     */
    private class CommentViewHolder extends BaseViewHolder<CommonCommentBean> {
        MoliveImageView avatarView;
        EmoteTextView nameView;
        EmoteTextView contentView;
        CommonCommentBean comment;
        FrameLayout itemLayout;
        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (MoliveImageView) itemView.findViewById(R.id.avatar_img);
            nameView = (EmoteTextView) itemView.findViewById(R.id.comment_name);
            contentView = (EmoteTextView) itemView.findViewById(R.id.comment_content);
            itemLayout = (FrameLayout) itemView.findViewById(R.id.comment_layout);
            // Tapping a row opens the editor as a reply. The text and tag both get '@name ' (a
            // name Ann gives '@Ann '), and the send handler strips it again. An empty name leaves
            // an empty text and tag.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEditor();
                    replyTarget = comment;
                    if (!TextUtils.isEmpty(comment.getName())) {
                        commentEdit.setText("@" + comment.getName() + " ");
                        commentEdit.setSelection(commentEdit.getText().length());
                        commentEdit.setTag("@" + comment.getName() + " ");
                    } else {
                        commentEdit.setText("");
                        commentEdit.setTag("");
                    }
                }
            });

            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only the comment's author or the video's owner gets the delete confirm, and
                    // the long press is consumed either way.
                    if (TextUtils.equals(comment.getHid(), UserManager.getInstance().getUserId())
                        || TextUtils.equals(video == null ? "" : video.getHid(), UserManager.getInstance().getUserId())) {
                        showDeleteConfirm(comment, getPosition());
                    }
                    return true;
                }
            });

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // Your own comments open your own profile page; anyone else's open the
                        // other-profile page.
                        if (comment.getHid().equals(UserManager.getInstance().getUserId())) {
                            UrlRouter.navigate(UrlRouter.myProfileUrl(comment.getHid(), comment.getName()));
                        } else {
                            UrlRouter.navigate(UrlRouter.otherProfileUrl(comment.getHid(), comment.getName()));
                        }
                }
            });
        }

        @Override
        public void bind(CommonCommentBean entity, int position) {
            comment = entity;
            String coverUrl = DeviceInfoUtil.getAlbumSmallUrl(entity.getAvatar());
            avatarView.setImageURI(Uri.parse(coverUrl));
            nameView.setText(entity.getName());
            Date commentTime = DateFormatter.toDate((long)entity.getCreate_time());
            // The current time is divided by 1000 so that it is passed in the same seconds unit as
            // create_time.
            Date currentTime = DateFormatter.toDate(System.currentTimeMillis()/1000);
            String relativeTime = DateFormatter.getRelativeTime(commentTime, currentTime);
            contentView.setText(buildHtml(entity.getAt(), entity.getContent(), relativeTime));
        }

        /**
         * CommentTagHandler supplies both the HTML template and the handler for its custom tags.
         * user may be null.
         */
        private CharSequence buildHtml(@Nullable CommonCommentBean.AtEntity user, String content, String time) {
            CommentTagHandler htmlHandler = new CommentTagHandler(user, content,
                    time);
            return Html.fromHtml(htmlHandler.getHtmlTemplate(), null, htmlHandler);
        }
    }

    /**
     * draftText is emptied first, so showPreview does not restore the sent text. On success,
     * paging is reset, the first page is fetched again, and the count listener is told. Errors
     * show only while the sheet is showing.
     */
    public void postComment(final String content, String videoId, String remoteId, String logid) {
        draftText = "";


        new SendCommentRequest(videoId, content, remoteId, logid).holdBy(null).post(new ApiCallback<ApiBean>() {
            @Override
            public void onSuccess(ApiBean bean) {
                super.onSuccess(bean);
                offset = 0;
                lastCid = null;
                if (video != null) {
                    // Fetches page one again with the reset cursor, so the new comment appears in
                    // the list.
                    new GetCommentsRequest(video.getVideoid(), offset, lastCid, pageSize, video.getLogid()).holdBy(null).post(new ApiCallback<CommentsFetch>() {
                        @Override
                        public void onSuccess(CommentsFetch bean) {
                            super.onSuccess(bean);
                            // The list is replaced only if the dialog is still showing when the
                            // refetch returns; the count was raised by the listener below.
                            if (bean.getData() != null && bean.getData().getLists() != null && isShowing()) {
                                offset = bean.getData().getLists().size();
                                lastCid = bean.getData().getLists().get(bean.getData().getLists().size() - 1).getCid();
                                setCommentList(bean.getData().getLists());
                                hasMore = bean.getData().getRemain() > 0;
                                finishLoadMore();
                            }
                        }

                        @Override
                        public void onError(int ec, String em) {
                            if (loadMoreLayout != null) {
                                loadMoreLayout.finishLoadmore(false);
                            }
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
                    // Runs as soon as the post succeeds, without waiting for the refetch.
                    if (commentCountListener != null) {
                        commentCountListener.onCommentAdded();
                    }
                }
            }

            @Override
            public void onError(int ec, String em) {
                if (isShowing()) {
                    super.onError(ec, em);
                }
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

    /**
     * Marks the sheet as showing right after the show transaction is queued. onDestroy clears the
     * flag.
     */
    public void showIn(HoneyPermissionActivity activity) {
        show(activity.getSupportFragmentManager(), "comment");
        isShowing = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Undoes bindListeners by removing the text watcher and layout listener, then tells the
     * show/hide listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
        isShowing = false;
        collapse();
        commentEdit.removeTextChangedListener(textWatcher);
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

        if (showHideListener != null) {
            showHideListener.onDestroyed();
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setCommentCountListener(CommentCountListener commentNumAddOneCb) {
        commentCountListener = commentNumAddOneCb;
    }

    /**
     * Hooks the owner receives after a successful post or a successful delete.
     */
    public interface CommentCountListener {
        void onCommentAdded();
        void onCommentRemoved();
    }

    /**
     * onShown runs from initViews while the views are built, and onDestroyed runs from onDestroy.
     */
    public interface ShowHideListener {
        void onShown();
        void onDestroyed();
    }
}
