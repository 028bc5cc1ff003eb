/*
 * Shows the comments for one video, whose id comes in as the VIDEO_ID intent extra, together with
 * a box for writing a new comment. CommentsPresenter does the loading and sending and reports back
 * through the CommentView methods here, which rebuild, prepend to or append to the adapter.
 * Pull-to-refresh, scrolling to the end, tapping send and tapping a row each hand the work to the
 * presenter. initViews must run before initEvents and initDatas, because both use the swipe layout
 * and recycler view it looks up.
 */
package com.talvetra.honeyapp.gui.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Pair;
import android.view.View;

import com.talvetra.framework.log.DebugLogger;
import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.emptylistview.EmptyCommentView;
import com.talvetra.framework.view.honeyview.HoneyLoadingButton;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.CommonCommentBean;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivity;
import com.talvetra.honeyapp.gui.adapter.comment.CommentAdapter;
import com.talvetra.honeyapp.gui.presenter.CommentItemClickListener;
import com.talvetra.honeyapp.gui.presenter.comment.CommentView;
import com.talvetra.honeyapp.gui.presenter.comment.CommentsPresenter;
import com.talvetra.honeyapp.gui.views.HoneyCommentEditView;
import com.talvetra.molive.gui.common.view.LoadMoreRecyclerView;

import java.util.List;

public class HoneyVideoCommentsActivity extends BaseHoneyLifeHoldActivity implements CommentView, CommentItemClickListener {


    /**
     * Logger tagged with the runtime class, so a subclass logs under its own name.
     */
    protected DebugLogger log = new DebugLogger(this.getClass());
    /**
     * Intent extra key that callers must use to pass the video id; getVideoInfo reads it.
     */
    public static final String VIDEO_ID = "id";

    protected LoadMoreRecyclerView commentsRecyclerView;
    protected HoneyCommentEditView commentEditView;

    protected CommentsPresenter commentsPresenter;
    protected CommentAdapter commentAdapter;
    protected HoneyLoadingButton mLoadingButton;

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected String videoId;

    @Override
    protected void initViews() {
        commentsRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.comments_recycler_view);
        commentEditView = (HoneyCommentEditView) findViewById(R.id.comment_edit_view);


        // commentSendOnClickListener is a field initializer, so it already exists when initViews
        // runs.
        commentEditView.setOnClickListener(commentSendOnClickListener);

        // A grid with one span behaves as a plain single-column list.
        commentsRecyclerView.setLayoutManager(new MoliveRecyclerView.MoliveGridLayoutManager(this, 1));
        commentsRecyclerView.setEmptyView(new EmptyCommentView(getBaseContext()));
        // With auto-show on, the empty-comment view appears whenever the adapter holds no items.
        commentsRecyclerView.setAutoShowEmptyView(true);
        // No item animator, so inserts and full rebinds redraw without animation.
        commentsRecyclerView.setItemAnimator(null);

        // Reaching the end of the list goes through doLoadMore to presenter.loadMore, and the
        // result arrives in loadMoreComments.
        commentsRecyclerView.setOnLoadingListener(new LoadMoreRecyclerView.OnLoadListener() {
            @Override
            public void onLoad() {
                HoneyVideoCommentsActivity.this.doLoadMore();
            }
        });

        // The footer starts hidden; the no-more state is shown through the recycler view's own
        // loading button.
        mLoadingButton = createFooterView();
        mLoadingButton.setVisibility(View.GONE);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // A single-color refresh spinner.
        int[] colors = {getResources().getColor(R.color.blue)};
        mSwipeRefreshLayout.setColorSchemeColors(colors);

        toolbarHelper.setNavigationIcon(getResources().getDrawable(R.drawable.honey_icon_cancel));

    }


    @Override
    protected void initEvents() {
        // The spinner is stopped again in refreshComments on success or in onError on failure.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HoneyVideoCommentsActivity.this.commentsPresenter.refresh();
            }
        });


    }

    @Override
    protected void initDatas() {
        // videoId must be read before the presenter is built, because the constructor takes it.
        getVideoInfo();

        // The presenter is created here, so no view callback that reaches it may fire before
        // initDatas.
        commentsPresenter = new CommentsPresenter(this, this.videoId, this);
        commentAdapter = new CommentAdapter();
        commentAdapter.setItemClickListener(this);
        commentsRecyclerView.setAdapter(commentAdapter);

        // init prepares the presenter, then refresh requests the first page, which lands in
        // refreshComments.
        commentsPresenter.init();
        commentsPresenter.refresh();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_comments;
    }


    @Override
    protected void doLoadMore() {
        commentsPresenter.loadMore();
    }

    @Override
    public void refreshComments(List<CommonCommentBean> remoteComments) {
        // remoteComments must not be null, because size() is called on it.
        log.debug("requestComments: " + remoteComments.size());
        // This replaces whatever the adapter already holds with a fresh adapter. It also ends the
        // pull-to-refresh spinner.
        commentAdapter = new CommentAdapter();
        commentAdapter.setItemClickListener(this);
        commentsRecyclerView.setAdapter(commentAdapter);
        // The fresh adapter is filled and then fully rebound, so no earlier page survives a
        // refresh.
        commentAdapter.addComments(remoteComments);
        commentAdapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void addComments(List<CommonCommentBean> newComments) {
        log.debug("requestComments: " + newComments.size());
        // New comments go in at index 0, at the top of the list, and the whole list is rebound.
        commentAdapter.insertComments(0, newComments);
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadMoreComments(List<CommonCommentBean> remoteComments, int count) {
        // The start is the item count before the append: with 20 items and 10 new ones, the range
        // inserted is positions 20 to 29.
        int startPosition = commentAdapter.getItemCount();
        commentAdapter.addComments(remoteComments);
        commentAdapter.notifyItemRangeInserted(startPosition, remoteComments.size());
    }

    @Override
    public void onNoMoreData() {
        // Switches the recycler's loading footer to its no-more state.
        commentsRecyclerView.getLoadingButton().showNoMore();
    }

    @Override
    public void setLoadMoreVisibility(boolean visible) {
        // Only a false value changes anything, again showing no-more; true leaves the footer as it
        // is.
        if (!visible) commentsRecyclerView.getLoadingButton().showNoMore();
    }

    @Override
    public void onError(int ref) { //TODO 错误处理
        log.debug("onError " + ref);
        // Stops the spinner so a failed refresh does not leave it running.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void atUser(CommonCommentBean.AtEntity userInComment) {
        // Puts the tapped user into the edit box as a mention.
        commentEditView.setAt(userInComment);
    }

    @Override
    public Pair<String, CommonCommentBean.AtEntity> getComment() {
        // Hands the presenter the typed text and the mention currently held by the edit box.
        return commentEditView.getComment();
    }


    private void getVideoInfo() {
        // Null when the extra is absent, and the presenter then receives a null id.
        this.videoId = getIntent().getStringExtra(VIDEO_ID);
    }

    protected View.OnClickListener commentSendOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The presenter is asked to send before the box is reset, so anything it reads through
            // getComment during this call still sees the typed text.
            commentsPresenter.sendComment();
            commentEditView.reset();
        }
    };

    @Override
    public void onItemClick(View v, int position) {
        // The adapter position is passed straight on; the presenter resolves which comment it is.
        this.commentsPresenter.onCommentClick(position);
    }

}
