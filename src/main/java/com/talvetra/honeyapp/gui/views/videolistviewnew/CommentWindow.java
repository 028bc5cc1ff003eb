/*
 * Shows the comments of one bound video in a full-height popup, pages in more comments on swipe,
 * and lets the user write a comment or reply to one. bindVideo resets the paging cursor and loads
 * the first page. showAtLocation then sets the visible state, and for a video with no comments it
 * opens the edit field with the keyboard at once. onLoadMore appends later pages using
 * fetchedCount and lastCommentId as the cursor. Sending publishes the text, reloads the first page
 * and notifies the CommentAddListener. The show, load and click paths read videoEntity without a
 * null check, so a video must be bound before any of them run.
 */
package com.talvetra.honeyapp.gui.views.videolistviewnew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.honeyapp.AppContext;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.CommentPublishRequest;
import com.talvetra.honeyapp.api.CommentsFetchRequest;
import com.talvetra.honeyapp.api.beans.CommentsFetch;
import com.talvetra.honeyapp.api.beans.CommonCommentBean;
import com.talvetra.honeyapp.api.beans.GenerateVideoEntity;
import com.talvetra.honeyapp.api.response.BaseResponse;
import com.talvetra.honeyapp.api.response.ResponseCallback;
import com.talvetra.honeyapp.event.bus.EventDispatcher;
import com.talvetra.honeyapp.event.model.CommentWindowVisibilityEvent;
import com.talvetra.honeyapp.foundation.util.TimeUtils;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.honeyapp.gui.views.swipe.SwipeLoadMoreLayout;
import com.talvetra.honeyapp.navigation.GotoHelper;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;
import com.talvetra.molive.gui.common.adapter.SimpleTextWatcher;
import com.talvetra.molive.gui.common.view.EmoteEditeText;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.KeyBoardFrameLayout;
import com.talvetra.molive.gui.common.view.MoliveImageView;

import java.util.Date;
import java.util.List;

/**
 * 评论列表界面
 */

public class CommentWindow extends PopupWindow implements SwipeLoadMoreLayout.OnSwipeLayoutChangeListener {

    /**
     * Video whose comments are shown. bindVideo sets it, and nearly every other method
     * dereferences it directly.
     */
    GenerateVideoEntity videoEntity;

    protected Context context;
    protected View contentView;
    protected FrameLayout commentLayout;
    protected MoliveRecyclerView suggestedRecyclerView;
    protected FrameLayout commentEditLayout;
    protected EmoteEditeText commentEditText;
    protected EmoteTextView commentHintView;
    protected Button sendButton;
    protected CommentAdapter adapter;
    protected KeyBoardFrameLayout keyboardLayout;
    protected SwipeLoadMoreLayout loadMoreLayout;

    /**
     * Comment being replied to. A row tap sets it, and sendComment sends its remote id as the
     * reply target and then clears it.
     */
    protected CommonCommentBean replyTarget;
    /**
     * Fetch cursor: the cid of the last comment in the most recent non-empty page. It is null when
     * paging starts over.
     */
    protected String lastCommentId;
    /**
     * Offset sent with each fetch. It becomes the size of the last non-empty page, so a full page
     * of 10 sets it to 10, and it goes back to 0 on bind or after a publish.
     */
    protected int fetchedCount;
    protected int pageSize = 10;
    /**
     * Set from the page's remain value: true when remain is above zero.
     */
    protected boolean hasMore = false;
    /**
     * Backs isShowing. It is true from showAtLocation until dismiss, and the publish callbacks
     * check it before touching the window.
     */
    protected boolean showing = false;
    /**
     * Together with the video's comment count, decides whether hiding the edit field or tapping
     * the container closes the window.
     */
    protected boolean commentSent = false;

    ShowHideListener showHideListener;
    /**
     * Latest text of the edit field. It is restored when the field is hidden and cleared by
     * publishComment.
     */
    String draftContent;
    CommentAddListener commentAddListener;

    /**
     * Swipe progress and idle events need no handling here; only onLoadMore starts work.
     */
    @Override
    public void onLoadOffset(int percent) {
    }
    @Override
    public void onLoadIdle() {
    }

    /**
     * Each constructor hands view setup to init. init receives attrs but does not read them.
     */
    public CommentWindow(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public CommentWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommentWindow(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = 21)
    public CommentWindow(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Like the single-argument constructor, but also keeps the listener told about show and
     * dismiss. It is assigned after init, which does not use it.
     */
    public CommentWindow(@NonNull Context context, ShowHideListener showHideCb) {
        super(context);
        init(context, null);
        showHideListener = showHideCb;
    }

    /**
     * Inflates the layout, sets it as content before any findViewById, configures the popup, and
     * wires the list, edit field and every listener.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        /** setup comment window   */
        contentView = LayoutInflater.from(context).inflate(R.layout.honey_view_comment_window, null);
        setContentView(contentView);
        setFocusable(true);
        setTouchable(true);
        // Screen width and match-parent height make the popup cover the whole screen, and the
        // transparent drawable leaves only the inflated layout visible.
        setWidth(AppContext.getScreenWidth());
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        // A focusable popup that needs the input method can take keyboard input for the edit
        // field.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // 软件键盘不会挡着popupwindow
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        /** setup recyclerview    */
        commentLayout = (FrameLayout) contentView.findViewById(R.id.comment_layout);
        loadMoreLayout = (SwipeLoadMoreLayout) contentView.findViewById(R.id.load_more);
        // Registers this window, so a swipe past the end of the list calls onLoadMore.
        loadMoreLayout.setOnSwipleLayoutChangeListener(this);
        loadMoreLayout.setHintView(new CommentLoadMoreHintView(context));
        suggestedRecyclerView =
                (MoliveRecyclerView) contentView.findViewById(R.id.suggested_comment_ryv);

        commentEditLayout = (FrameLayout) contentView.findViewById(R.id.comment_edit_layout);
        keyboardLayout = (KeyBoardFrameLayout) contentView.findViewById(R.id.container);
        commentEditText = (EmoteEditeText) contentView.findViewById(R.id.comment_edit_ev);
        commentHintView = (EmoteTextView) contentView.findViewById(R.id.comment_edit_tv);
        sendButton = (Button) contentView.findViewById(R.id.comment_send_btn);

        adapter = new CommentAdapter();
        // Grid manager with a span count of 1, so comments form a single column.
        suggestedRecyclerView.setLayoutManager(new MoliveRecyclerView.MoliveGridLayoutManager(context, 1));
        suggestedRecyclerView.setAdapter(adapter);

        commentHintView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCommentEdit();
            }
        });

        // Stores every edit as draftContent and enables send only for non-empty text. Typing "a"
        // enables it, and deleting back to "" disables it again.
        commentEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);


                if (s.toString() == null) {
                    sendButton.setEnabled(false);
                } else {
                    draftContent = s.toString();
                    if (s.toString().length() > 0) {
                        sendButton.setEnabled(true);
                    } else {
                        sendButton.setEnabled(false);
                    }
                }
            }
        });

        // Sends whatever the field holds; sendComment itself ignores empty text.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment(commentEditText.getText().toString());
            }
        });

        // With SOFT_INPUT_ADJUST_RESIZE the container shrinks when the keyboard opens and grows
        // back when it closes, so growth is taken as the keyboard closing and the edit field
        // collapses. For example, oldh 1200 and h 1800 hides it, while the first layout pass,
        // where oldh is 0, is ignored.
        keyboardLayout.setOnSizeChangedListener(new KeyBoardFrameLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                Log.i("CommentWindow", "h:" + h);
                Log.i("CommentWindow", "oldh:" + oldh);
                if ((oldh != 0) && (oldh < h)) {
                    hideCommentEdit();
                }
            }
        });

        // A tap on the container closes the keyboard. The window is dismissed only if the video
        // has comments or one was sent; otherwise the popup stays open.
        keyboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleKeyboard();
                if ((videoEntity.getComment_count() > 0) || commentSent) {
                    dismiss();
                }

            }
        });
    }

    /**
     * Swipe load-more always appends the next page to the current list.
     */
    @Override
    public void onLoadMore() {
        loadComments(true);
    }

    /**
     * Asks the input method manager for a forced show and then a hide on the edit field's window.
     * dismiss, sendComment and container taps call it.
     */
    public void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }

    /**
     * 输入框点击之后出现输入面板
     */
    private void showCommentEdit() {
        // Swaps the hint text for the real edit field and moves the cursor to the end of any
        // draft.
        commentHintView.setVisibility(View.GONE);
        commentEditText.setVisibility(View.VISIBLE);

        if (commentEditText.getText().toString() != null && commentEditText.getText().toString().length() > 0) {
            commentEditText.setSelection(commentEditText.getText().toString().length());
        }


        commentEditLayout.setVisibility(View.VISIBLE);
        // 显示底部弹出的键盘
        AppContext.showSoftKeyboard(context, commentEditText);
        // Posted, so the list is hidden on a later pass of the main thread queue rather than
        // inside the current click.
        commentEditText.post(new Runnable() {
            @Override
            public void run() {
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 收回评论输入面板
     */
    private void hideCommentEdit() {
        // 隐藏底部弹出的键盘
        AppContext.hideSoftKeyboard(context, AppContext.getInstance().getCurrentActivity());
        // Puts the draft back into the field so reopening it continues the text. An empty draft
        // gives "" with the cursor at 0.
        commentEditText.setText(TextUtils.isEmpty(draftContent) ? "" : draftContent);
        commentEditText.setSelection(TextUtils.isEmpty(draftContent) ? 0 : draftContent.length());
        commentEditText.setVisibility(View.GONE);

        commentHintView.setVisibility(View.VISIBLE);

        // The choice is posted. A video with no comments and nothing sent closes the window;
        // otherwise the list becomes visible again.
        commentLayout.post(new Runnable() {
            @Override
            public void run() {
                if ((videoEntity.getComment_count() <= 0) && !commentSent) {
                    dismiss();
                } else {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Collapses the edit field and hides both layouts only when the comment layout is on screen,
     * but always announces that the window is hidden.
     */
    private void resetCommentState() {
        if (commentLayout.isShown()) {

            hideCommentEdit();

            commentEditLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
        }

        EventDispatcher.post(new CommentWindowVisibilityEvent(false));
    }

    /**
     * Announces that the window is visible and resets it to the collapsed hint state. The list
     * shows only when the video has comments, and send stays disabled until text is typed.
     */
    private void initShowState() {
        EventDispatcher.post(new CommentWindowVisibilityEvent(true));

        if (videoEntity.getComment_count() > 0) {
            loadMoreLayout.setVisibility(View.VISIBLE);
        } else {
            loadMoreLayout.setVisibility(View.GONE);
        }
        commentLayout.setVisibility(View.VISIBLE);
        commentEditText.setVisibility(View.GONE);
        commentHintView.setVisibility(View.VISIBLE);
        commentEditLayout.setVisibility(View.VISIBLE);
        // Returns the edit bar to its resting position in case it was moved.
        commentEditLayout.setTranslationY(0);

        sendButton.setEnabled(false);
    }

    public void sendComment(String content) {
        if (!TextUtils.isEmpty(content)) {
            // Set before the request completes. Until bindVideo clears it, the window stays open in
            // hideCommentEdit and closes on a container tap, even when the video had no comments.
            commentSent = true;
            // A top-level comment sends "" as the reply id. Clearing replyTarget first means the
            // next comment is top-level unless another row is tapped.
            String s = replyTarget == null ? "" : replyTarget.getRemoteid();
            replyTarget = null;
            publishComment(content, videoEntity.getVideoid(), s, videoEntity.getLogid());
            toggleKeyboard();
        }
    }

    /**
     * Replaces the entity's list with the page and shows it, even when the page is empty.
     */
    public void setCommentList(List<CommonCommentBean> list) {
        videoEntity.setComment_list(list);
        adapter.setItems(videoEntity.getComment_list());
        loadMoreLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty list is replaced by the page itself; otherwise the page is added to the list
     * the entity holds. Ten existing comments plus a page of 10 gives 20.
     */
    public void appendCommentList(List<CommonCommentBean> list) {
        if ((videoEntity.getComment_list() == null) || videoEntity.getComment_list().isEmpty()) {
            videoEntity.setComment_list(list);
        } else {
            videoEntity.getComment_list().addAll(list);
        }
        adapter.setItems(videoEntity.getComment_list());
        loadMoreLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches one page from the current cursor. append selects between adding to the list and
     * replacing it, and the loading state is reset on every outcome so the swipe control never
     * stays busy.
     */
    public void loadComments(final boolean append) {
        new CommentsFetchRequest(
                videoEntity.getVideoid(),
                fetchedCount,
                lastCommentId,
                pageSize,
                videoEntity.getLogid()).holdBy(null).post(new ResponseCallback<CommentsFetch>() {
            @Override
            public void onSuccess(CommentsFetch bean) {
                super.onSuccess(bean);
                // A response without data or list returns without touching the list. The loading
                // state goes back to IDLE so another swipe can retry.
                if (bean.getData() == null || bean.getData().getLists() == null) {
                    loadMoreLayout.setLoadingState(SwipeLoadMoreLayout.LoadingState.IDLE);
                    return;
                }


                    if (!append) {
                        setCommentList(bean.getData().getLists());
                    } else {
                        appendCommentList(bean.getData().getLists());
                    }

                // An empty page leaves the cursor as it was and stops further loading.
                if (bean.getData().getLists().size() > 0) {
                    // Cursor for the next page: this page's size and the cid of its last item.
                    fetchedCount = bean.getData().getLists().size();

                    lastCommentId = bean.getData().getLists().get(bean.getData().getLists().size() - 1).getCid();
                    // Remaining comments keep the control idle so another swipe loads more; none
                    // left switches it to NO_MORE.
                    if (bean.getData().getRemain() > 0) {
                        hasMore = true;
                        loadMoreLayout.setLoadingState(SwipeLoadMoreLayout.LoadingState.IDLE);
                    } else {
                        hasMore = false;
                        loadMoreLayout.setLoadingState(SwipeLoadMoreLayout.LoadingState.NO_MORE);
                    }
                } else {
                    hasMore = false;
                    loadMoreLayout.setLoadingState(SwipeLoadMoreLayout.LoadingState.NO_MORE);
                }

            }

            @Override
            public void onError(int ec, String em) {
                // An error returns the control to IDLE so a later swipe can retry.
                loadMoreLayout.setLoadingState(SwipeLoadMoreLayout.LoadingState.IDLE);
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
     * Switching videos drops the old cursor, reply target and sent flag before loading the first
     * page, which replaces the list.
     */
    public void bindVideo(GenerateVideoEntity entity) {
        videoEntity = entity;
        fetchedCount = 0;
        lastCommentId = null;
        hasMore = false;
        commentSent = false;
        replyTarget = null;

        loadComments(false);
    }

    /**
     * Adapter whose rows come from the items given by setCommentList and appendCommentList.
     */
    private class CommentAdapter extends BaseRecyclerAdapter<CommonCommentBean>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against the parent without attaching, as RecyclerView expects.
            return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_listitem_common_card_cell_comment,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((CommentViewHolder)holder).bind(getItem(position),position);
        }
    }

    private class CommentViewHolder extends BaseViewHolder<CommonCommentBean> {
        private String atCommentFormat = "<font color='#ffffff' >@%s  </font><font color='#ffffff' >%s  </font><font color='#A5A5A5' > %s</font>";
        private String commentFormat = "<font color='#ffffff' >%s  </font><font color='#A5A5A5' > %s</font>";

        /**
         * Comment last bound to this row, read by both click listeners.
         */
        CommonCommentBean comment;

        MoliveImageView avatarView;
        EmoteTextView nameView;
        EmoteTextView contentView;
        FrameLayout itemLayout;


        public CommentViewHolder(View itemView) {
            super(itemView);

            avatarView = (MoliveImageView) itemView.findViewById(R.id.avatar_img);
            nameView = (EmoteTextView) itemView.findViewById(R.id.comment_name);
            contentView = (EmoteTextView) itemView.findViewById(R.id.comment_content);
            itemLayout = (FrameLayout) itemView.findViewById(R.id.comment_layout);


            // A row tap opens the edit field, marks this comment as the reply target and fills in
            // its author. A name of "abc" gives "@abc " with the cursor at the end, and a missing
            // name gives an empty field.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommentEdit();

                    replyTarget = comment;
                    if (!TextUtils.isEmpty(comment.getName())) {
                        commentEditText.setText("@" + comment.getName() + " ");
                        commentEditText.setSelection(commentEditText.getText().length());
                    } else {
                        commentEditText.setText("");
                    }
                }
            });

            // Opens the self-profile route when the author's hid equals the signed-in user id,
            // otherwise the other-user profile route.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(comment.getHid().equals(UserManager.getInstance().getUserId())){
                            GotoHelper.startGoto(GotoHelper.buildSelfProfileGoto(comment.getHid(),comment.getName()));
                    }else {
                            GotoHelper.startGoto(GotoHelper.buildUserProfileGoto(comment.getHid(),comment.getName()));
                    }
                }
            });
        }

        @Override
        public void bind(CommonCommentBean entity, int position) {
            comment = entity;

            String coverUrl = AppContext.getImageUrl(entity.getAvatar());
            avatarView.setImageURI(Uri.parse(coverUrl));

            nameView.setText(entity.getName());

            Date before = TimeUtils.toDate(entity.getCreate_time());
            // The current time is passed as whole seconds (millis divided by 1000) before the
            // interval to create_time is formatted.
            Date after = TimeUtils.toDate(System.currentTimeMillis() / 1000);

            contentView.setText(buildContent(entity.getAt(),
                    entity.getContent(),
                    TimeUtils.getTimeInterval(before, after)));
        }

        /**
         * A null content becomes "". With an @ user the three-slot format is used, otherwise the
         * two-slot one. For example, no user, "hi" and "3m" gives "hi" in white followed by "3m"
         * in grey.
         */
        private CharSequence buildContent(@Nullable CommonCommentBean.AtEntity user, String content, String time) {
            String fullContent;
            String contentStr;
            Spanned spanned;
            if (content == null) {
                contentStr = "";
            } else {
                contentStr = content;
            }

            if (user != null) {
                final String atUser = user.getName();

                fullContent = String.format(atCommentFormat, atUser, contentStr, time);
                spanned = Html.fromHtml(fullContent);
                return spanned;
            } else {
                fullContent = String.format(commentFormat, contentStr, time);
                spanned = Html.fromHtml(fullContent);
                return spanned;
            }

        }
    }

    /**
     * Footer hint shown by SwipeLoadMoreLayout while loading more comments.
     */
    public static class CommentLoadMoreHintView extends SwipeLoadMoreLayout.AbsHintView {
        private TextView hintTextView;
        private LinearLayout hintContainer;

        public CommentLoadMoreHintView(@NonNull Context context) {
            super(context);
        }

        public CommentLoadMoreHintView(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public CommentLoadMoreHintView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void inflateHint() {
            // Inflates into this view and fixes the inner container at 50dp high, centered, on a
            // transparent background.
            AppContext.getLayoutInflater().inflate(R.layout.comment_loading_view, this);

            hintTextView = (TextView) findViewById(R.id.loading_hint);

            hintContainer = (LinearLayout) findViewById(R.id.container);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, AppContext.dpToPx(50));
            lp.gravity = Gravity.CENTER;
            hintContainer.setLayoutParams(lp);

            setBackgroundColor(Color.TRANSPARENT);

        }

        @Override
        public void animateHint(boolean needAnim) {

        }

        @Override
        public void setHintText(String hint) {
            // Depends on inflateHint having already run, since that is where hintTextView is set.
            hintTextView.setText(hint);
        }
    }

    /**
     * The own showing flag is set after the popup is shown, then the visible state is reset. For a
     * video with no comments, the edit field and keyboard open on a posted runnable; the listener
     * is told last.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

        showing = true;
        initShowState();

        if (videoEntity.getComment_count() == 0) {
            commentLayout.post(new Runnable() {
                @Override
                public void run() {
                    commentHintView.setVisibility(View.GONE);
                    commentEditText.setVisibility(View.VISIBLE);
                    commentEditLayout.setVisibility(View.VISIBLE);
                    // 显示底部弹出的键盘
                    AppContext.showSoftKeyboard(context, commentEditText);
                    loadMoreLayout.setVisibility(View.GONE);
                }
            });
        }

        if (showHideListener != null) {
            showHideListener.onShow();
        }
    }

    /**
     * Order: close the keyboard, dismiss the popup, clear the flag, reset views, then notify the
     * listener.
     */
    @Override
    public void dismiss() {
        toggleKeyboard();
        super.dismiss();
        showing = false;
        resetCommentState();

        if (showHideListener != null) {
            showHideListener.onDismiss();
        }
    }

    /**
     * Reports the flag kept by showAtLocation and dismiss, which the publish callbacks check.
     */
    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * Clears the draft as soon as the request is sent. On success it restarts paging and replaces
     * the list with a fresh first page, and it calls CommentAddListener right away rather than
     * after the reload.
     */
    public void publishComment(String content, String videoId, String cid, String logid) {
        draftContent = "";
        new CommentPublishRequest(videoId, content, cid, logid)
                .holdBy(null).post(new
                ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse entity) {
                        super.onSuccess(entity);

                        // restart paging from the first page
                        fetchedCount = 0;
                        lastCommentId = null;

                        new CommentsFetchRequest(
                                videoEntity.getVideoid(),
                                fetchedCount,
                                lastCommentId,
                                pageSize,
                                videoEntity.getLogid())
                                .holdBy(null)
                                .post(new ResponseCallback<CommentsFetch>() {
                                    @Override
                                    public void onSuccess(CommentsFetch bean) {
                                        super.onSuccess(bean);
                                        // No data, or a window closed meanwhile, leaves the list
                                        // alone. Unlike loadComments, this path does not change
                                        // the loading state.
                                        if (bean.getData() == null || bean.getData().getLists() == null || !CommentWindow.this.isShowing()) {
                                            return;
                                        } else if (bean.getData().getLists().size() > 0) {
                                            fetchedCount = bean.getData().getLists().size();
                                            lastCommentId = bean.getData().getLists().get(bean.getData().getLists().size() - 1).getCid();
                                        }

                                        setCommentList(bean.getData().getLists());

                                        if (bean.getData().getRemain() > 0) {
                                            hasMore = true;
                                            loadMoreLayout.setLoadingState(SwipeLoadMoreLayout.LoadingState.IDLE);
                                        } else {
                                            hasMore = false;
                                            loadMoreLayout.setLoadingState(SwipeLoadMoreLayout.LoadingState.NO_MORE);
                                        }
                                    }

                                    @Override
                                    public void onError(int ec, String em) {
                                        loadMoreLayout.setLoadingState(SwipeLoadMoreLayout.LoadingState.IDLE);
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

                        if (commentAddListener != null) {
                            commentAddListener.onCommentAdded();
                        }
                    }

                    @Override
                    public void onError(int ec, String em) {
                        // The error goes to the base handling only while the window is showing.
                        if (CommentWindow.this.isShowing()) {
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
     * Keeps a single listener; a later call replaces the earlier one.
     */
    public void setCommentAddListener(CommentAddListener commentNumAddOneCb) {
        commentAddListener = commentNumAddOneCb;
    }

    /**
     * Called at the end of showAtLocation and of dismiss.
     */
    public interface ShowHideListener {
        void onShow();
        void onDismiss();
    }

    /**
     * Called once per successful publish, before the list reload finishes.
     */
    public interface CommentAddListener {
        void onCommentAdded();
    }
}
