/*
 * Runs a user search screen made of a collapsible title bar, a search field and one list that
 * shows either recommended users or search results. initViews binds the views and creates the
 * adapter and presenter, and initEvents and initDatas rely on those fields. initDatas asks the
 * presenter for recommendations, and the presenter answers through the ContactsView callbacks.
 * While the field is empty the list shows the recommendations with a header and the invite view;
 * typing clears the list until results arrive. Row holders send follow requests themselves and
 * report success back to the adapter. A background task decides whether contacts are uploaded or
 * only matched.
 */
package com.talvetra.honeyapp.gui.activities;

import android.animation.ValueAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvetra.framework.permission.PermissionType;
import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.emptylistview.EmptySearchView;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.beans.UserRelationFollow;
import com.talvetra.honeyapp.api.beans.UserSearchIndex;
import com.talvetra.honeyapp.api.FollowUserRequest;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.ClipStyleItem;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.util.ContactUtil;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivityWithDarkTheme;
import com.talvetra.honeyapp.gui.fragments.ContactsDialogFragment;
import com.talvetra.honeyapp.gui.contacts.ContactsPresenter;
import com.talvetra.honeyapp.gui.contacts.ContactsView;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.honeyapp.gui.holder.contact.ContactItem;
import com.talvetra.honeyapp.gui.views.HoneySearchFooterView;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;
import com.talvetra.molive.gui.common.adapter.SimpleTextWatcher;
import com.talvetra.molive.gui.common.view.EmoteEditeText;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.talvetra.molive.gui.common.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the ContactsView for a ContactsPresenter, which reports recommendation, search, paging
 * and contact results back through the overridden callbacks.
 */
public class HoneySearchActivity extends BaseHoneyLifeHoldActivityWithDarkTheme implements ContactsView {

    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.search_et)
    EmoteEditeText searchEt;
    @Bind(R.id.search_list)
    MoliveRecyclerView searchList;
    @Bind(R.id.clear_btn)
    ImageButton clearBtn;
    @Bind(R.id.large_title_tv)
    TextView mLargeTitleTv;
    @Bind(R.id.small_title_tv)
    TextView mSmallTitleTv;
    @Bind(R.id.collapsing_toolbar_layout)
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    @Bind(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;
    @Bind(R.id.main_coordinate)
    CoordinatorLayout mCoordinatorLayout;
    @Bind(R.id.search_layout)
    LinearLayout mSearchLayout;
    @Bind(R.id.edit_layout)
    FrameLayout mEditLayout;
    @Bind(R.id.title_close_btn)
    ImageButton mCloseBtn;

    /**
     * Holds the recommended users or the search results; which of the two is shown depends on
     * whether searchEt is empty.
     */
    private SearchResultAdapter searchAdapter;
    /**
     * Carries the contacts and invite entries: below the recommendations when there are any,
     * otherwise added in the header slot.
     */
    HoneySearchFooterView mHoneySearchFooterView;
    /**
     * Inflated without a parent because the list adds and removes it as a header view.
     */
    View mHoneySearchHeaderView;

    /**
     * Created once in initViews and reused for every contact match result.
     */
    ContactsDialogFragment contactsDialogFragment;

    ContactsPresenter mHoneySearchPresenter;
    /**
     * Time in ms of the last accepted invite click. Starting at 0 lets the first click pass,
     * because any current time minus 0 is at least 2000.
     */
    private long lastTime = 0;
    @OnClick(R.id.title_close_btn)
    void closeBtnClick(View v ){
        // Closes the screen outright, unlike cancelBtnClick, which only leaves search mode.
        finish();
    }
    @OnClick(R.id.cancel_btn)
    void cancelBtnClick(View v) {
        // Reversing both animators restores the edit field width and the title bar height. They
        // are null until the first click on the search field, so the checks are needed.
        if (animator != null) {
            animator.reverse();
        }
        if (toolbarAnimator != null) {
            toolbarAnimator.reverse();
        }
        // Clearing the text fires afterTextChanged, and hideInputLayout then restores the
        // recommendations; skipping it when the field is already empty avoids another pass that
        // would add the header views again.
        if(!TextUtils.isEmpty(searchEt.getText())) {
            searchEt.setText("");
        }
        DeviceInfoUtil.hideKeyboardOfActivity(this);
    }

    @OnClick(R.id.clear_btn)
    void clearBtnClick(View v) {
        // The text watcher reacts to this by restoring the recommendation list; the keyboard is
        // then forced open so typing can resume.
        searchEt.setText("");
        DeviceInfoUtil.showSoftInputForced(this, searchEt);
    }

    @Override
    protected void initViews() {
        // Must come first: every statement below reads fields that this binding fills.
        ButterKnife.bind(thisActivity());

        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Assumes the coordinator's parent is a FrameLayout. The margins keep the content between
        // the status bar and the navigation bar.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCoordinatorLayout.getLayoutParams();
        params.topMargin = DeviceInfoUtil.getStatusBarHeight();
        params.bottomMargin = DeviceInfoUtil.getNavigationBarHeight(this);
        mCoordinatorLayout.setLayoutParams(params);
        // A grid with span count 1, so it behaves as a single-column list.
        searchList.setLayoutManager(new MoliveRecyclerView.MoliveGridLayoutManager(getBaseContext(), 1));
        searchList.setEmptyView(new EmptySearchView(getBaseContext()));
        // The empty view is driven by hand: onSearchSuccess shows it only for zero results, and
        // hideInputLayout hides it.
        searchList.setAutoShowEmptyView(false);
        mHoneySearchHeaderView = LayoutInflater.from(this).inflate(R.layout.honey_search_header_layout, null);
        mHoneySearchFooterView = new HoneySearchFooterView(getBaseContext());
        searchAdapter = new SearchResultAdapter();
        searchList.setAdapter(searchAdapter);
        contactsDialogFragment = ContactsDialogFragment.newInstance();
        // Attached to this activity here and detached in onDestroy.
        mHoneySearchPresenter = new ContactsPresenter();
        mHoneySearchPresenter.attachView(this);
    }

    /**
     * Any message shows a new loading dialog; the message content is ignored. It is sent just
     * before ContactsLoadTask starts, and the contact callbacks below call closeDialog. The
     * no-argument Handler binds to the thread that constructs the activity.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            showDialog(new LoadingDialog(thisActivity()));
        }
    };




    @Override
    protected void initEvents() {
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset i is 0 when the bar is fully expanded and -totalScrollRange when it
                // is fully collapsed. With a range of 300, the small title shows at i == -300 and
                // is hidden again at -299.
                if (i == -appBarLayout.getTotalScrollRange()) {
                    mSmallTitleTv.setVisibility(View.VISIBLE);
                } else {
                    if (mSmallTitleTv.getVisibility() == View.VISIBLE) {
                        mSmallTitleTv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean b = false;
                // Only a real Enter key event starts a search, with the text as typed, even if
                // empty. IME actions that arrive without a KeyEvent return false, so default
                // handling continues.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    requestSearch(searchEt.getText().toString());
                    b = true;
                }
                return b;
            }
        });

        searchEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shrink animation starts only when neither animator is running and the title
                // bar still has height. Once it has collapsed to 0, further clicks do nothing
                // until cancel reverses it.
                if ((animator == null || !animator.isRunning())
                        && (toolbarAnimator == null || !toolbarAnimator.isRunning())) {
                    if(mCollapsingToolbarLayout.getHeight() > 0){
                        startAnim();
                    }
                }
            }
        });

        searchEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Empty text brings back the recommendations; any other text clears the list until
                // a search result arrives.
                if (TextUtils.isEmpty(editable.toString())) {

                    hideInputLayout();
                } else {
                    showInputLayout();
                }
            }
        });

        searchList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hides the keyboard as soon as the user drags or flings the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    DeviceInfoUtil.hideKeyboard(getBaseContext(), thisActivity());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mHoneySearchFooterView.setTxlLayoutOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the contacts permission first, and its callback then asks for the
                // message permission. The inner callback shows the loading dialog and starts
                // ContactsLoadTask. The values passed to onResult are not inspected.
                PermissionType.CONTACT.setGrantCallback(new PermissionType.GrantCallback() {
                                                            @Override
                                                            public void onResult(boolean mustRetry, boolean userForever) {
                                                                PermissionType.MESSAGE.setGrantCallback(new PermissionType.GrantCallback() {
                                                                    @Override
                                                                    public void onResult(boolean mustRetry, boolean userForever) {
                                                                        mHandler.sendEmptyMessage(0);
                                                                        new ContactsLoadTask().execute();
                                                                    }
                                                                }).requestPermission(HoneySearchActivity.this);

                                                            }
                                                        }
                ).requestPermission(HoneySearchActivity.this);
            }
        });

        mHoneySearchFooterView.setWxLayoutOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curtime = Calendar.getInstance().getTimeInMillis();
                // Accepts an invite click only if 2000 ms have passed since the last accepted one.
                // A click at 10000 passes, one at 11500 is ignored (1500 < 2000), and one at 12000
                // passes.
                if(curtime - lastTime >= 2000){
                    lastTime = curtime;
                    mHoneySearchPresenter.shareWeixinInvite();
                }
            }
        });
    }
    private void hideInputLayout(){
        // The clear button is only useful when there is text.
        clearBtn.setVisibility(View.GONE);
        // With recommendations, these are restored with the header above and the invite view
        // below. Without them the list is emptied and the invite view is placed in the header
        // slot, as onLoadRecommendListSuccess does.
        if(mRecommendList != null && mRecommendList.size() > 0){
            searchAdapter.setData(mRecommendList);
            searchList.addHeaderView(mHoneySearchHeaderView);
            searchList.addFooterView(mHoneySearchFooterView);
        }else{
            searchAdapter.clearData();
            searchList.addHeaderView(mHoneySearchFooterView);
        }

        // An empty field is not a no-results state, so the empty view stays hidden.
        searchList.getEmptyView().setVisibility(View.GONE);
    }
    private void showInputLayout(){
        clearBtn.setVisibility(View.VISIBLE);
        // Uses the same mRecommendList test as hideInputLayout to decide which views to remove, so
        // the removal matches the layout that was added.
        searchAdapter.clearData();
        if(mRecommendList != null && mRecommendList.size() > 0){
            searchList.removeHeaderView(mHoneySearchHeaderView);
            searchList.removeFooterView(mHoneySearchFooterView);
        }else{
            searchList.removeHeaderView(mHoneySearchFooterView);
        }
    }
    /**
     * Both animators are created on the first startAnim and then reused, so their start and end
     * sizes are those measured at that first click. cancelBtnClick plays them backwards.
     */
    ValueAnimator toolbarAnimator;
    ValueAnimator animator;

    private void startAnim() {
        if (animator == null) {
            // Narrows the edit area from the search row's width by 50 dp over 300 ms. For example,
            // a 1000 px row at 3x density animates the width from 1000 to 850 px.
            animator = ValueAnimator.ofInt(mSearchLayout.getWidth(), mSearchLayout.getWidth() - DeviceInfoUtil.dipToPx(50.0F));
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mEditLayout.getLayoutParams();
                    params.width = value;
                    mEditLayout.setLayoutParams(params);
                }
            });
        }
        if (toolbarAnimator == null) {
            // Shrinks the collapsing title area from its current height to 0, leaving the search
            // row at the top.
            toolbarAnimator = ValueAnimator.ofInt(mCollapsingToolbarLayout.getHeight(), 0);
            toolbarAnimator.setDuration(300);
            toolbarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mCollapsingToolbarLayout.getLayoutParams();
                    params.height = value;
                    mCollapsingToolbarLayout.setLayoutParams(params);
                }
            });
        }
        animator.start();
        toolbarAnimator.start();
    }

    @Override
    protected void initDatas() {
        // Loads the recommendations that hideInputLayout and onLoadRecommendListSuccess show.
        if(mHoneySearchPresenter != null){
            mHoneySearchPresenter.loadRecommendList();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_search;
    }

    @Override
    protected void doLoadMore() {

        // Requests the next page for the text currently in the field; results arrive in
        // onLoadMoreSuccess.
        if(mHoneySearchPresenter != null) {
            mHoneySearchPresenter.loadMoreUsers(searchEt.getText().toString());
        }
    }

    private void requestSearch(String name) {
        if(mHoneySearchPresenter != null){
            mHoneySearchPresenter.searchUsers(name);
        }
    }

    @Override
    public LifeHolderOwner getLiftHolder() {
        // The activity itself serves as the lifecycle owner handed to the presenter's view
        // interface.
        return this;
    }

    @Override
    public void uploadContactsFail() {
        // Dismisses the loading dialog that mHandler showed before the contacts task.
        closeDialog();
    }

    @Override
    public void matchContactsSuccess(List<ContactItem> list) {
        closeDialog();
        // onSaveInstance is true from onSaveInstanceState until the next onResume. Showing a
        // fragment after state is saved fails in the support library, so results arriving in that
        // window are dropped.
        if(!onSaveInstance) {
            contactsDialogFragment.setContacts(list);
            contactsDialogFragment.show(getSupportFragmentManager());
        }
    }

    @Override
    public void matchContactsFail() {
        closeDialog();
    }

    //查询结果
    @Override
    public void onSearchSuccess(List<UserSearchIndex.DataEntity.ListsEntity> list) {
        // Results that arrive after the field was cleared are ignored, so they cannot replace the
        // recommendations. The empty view appears only when a search returns zero users.
        if(!TextUtils.isEmpty(searchEt.getText().toString())) {
            searchAdapter.setData(list);
            if (list.size() == 0) {
                searchList.getEmptyView().setVisibility(View.VISIBLE);
            } else {
                searchList.getEmptyView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadMoreSuccess(List<UserSearchIndex.DataEntity.ListsEntity> list) {
        // Appends the page after the rows already shown.
        searchAdapter.addData(list);
    }

    /**
     * Starts empty and is replaced by the presenter's list. hideInputLayout and showInputLayout
     * read it to decide which header and footer views to use.
     */
    List<UserSearchIndex.DataEntity.ListsEntity> mRecommendList = new ArrayList<>();

    @Override
    public void onLoadRecommendListSuccess(List<UserSearchIndex.DataEntity.ListsEntity> list) {
        // A non-empty list is kept by reference and shown between the header and the invite view.
        // An empty one clears the stored list and places the invite view in the header slot.
        if(list.size() > 0){
            mRecommendList = list;
            searchList.addHeaderView(mHoneySearchHeaderView);
            searchList.addFooterView(mHoneySearchFooterView);
            searchAdapter.setData(list);
        }else{
            mRecommendList.clear();
            searchList.addHeaderView(mHoneySearchFooterView);
        }
    }

    @Override
    public void onLoadRecommendListFailed() {
        // A failure is treated like an empty recommendation list.
        mRecommendList.clear();
        searchList.addHeaderView(mHoneySearchFooterView);
    }

    /**
     * item is the entity from the last bind call and is read by every click handler. The itemView
     * tag holds that bind's adapter position.
     */
    private class SearchResultViewHolder extends BaseViewHolder<UserSearchIndex.DataEntity.ListsEntity> {

        MoliveImageView avatarImg;
        EmoteTextView nameTv;
        EmoteTextView introTv;
        ImageButton followedBtn, unfollowedBtn;
        FrameLayout tvLayout;
        UserSearchIndex.DataEntity.ListsEntity item;

        public void setListener(FollowListener listener) {
            this.listener = listener;
        }

        FollowListener listener;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            avatarImg = (MoliveImageView) itemView.findViewById(R.id.avatar_img);
            tvLayout = (FrameLayout) itemView.findViewById(R.id.tv_layout);
            nameTv = (EmoteTextView) itemView.findViewById(R.id.name_tv);
            introTv = (EmoteTextView) itemView.findViewById(R.id.introduce_tv);
            followedBtn = (ImageButton) itemView.findViewById(R.id.followed_btn);
            unfollowedBtn = (ImageButton) itemView.findViewById(R.id.unfollowed_btn);

            // Clicking the followed button only updates local state through the listener
            // (is_follow becomes false and the row is redrawn); no request is sent.
            followedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int postion = (Integer) itemView.getTag();
                        listener.onFollowChanged(false, postion);
                    }
                }
            });

            unfollowedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On success the clicked item is marked as followed and a ClipStyleItem event
                    // is posted. The buttons are swapped, and the listener told, only while the row
                    // still shows that item.
                    final UserSearchIndex.DataEntity.ListsEntity followItem = item;
                    // followItem pins the entity clicked now. If the holder is rebound to another
                    // row before the response arrives, item no longer equals it and the row is
                    // left untouched.
                    new FollowUserRequest(followItem.getHid()).holdBy(HoneySearchActivity.this).post(new ApiCallback<UserRelationFollow>() {
                        @Override
                        public void onSuccess(UserRelationFollow bean) {
                            super.onSuccess(bean);
                            MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_already_follow_other_tip));
                            followItem.setIs_follow(true);
                            if (item == followItem) {
                                unfollowedBtn.setVisibility(View.GONE);
                                followedBtn.setVisibility(View.VISIBLE);
                            }
                            SystemEventPoster.postEvent(new ClipStyleItem());
                            if (listener != null && item == followItem) {
                                int postion = (Integer) itemView.getTag();
                                listener.onFollowChanged(true, postion);
                            }
                        }

                        @Override
                        public void onError(int ec, String em) {
                            super.onError(ec, em);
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

            avatarImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The avatar and the text area route the same way: to the own-profile page
                    // when hid equals the signed-in user's id, otherwise to the other-profile
                    // page. TextUtils.equals treats two nulls as equal.
                    if (TextUtils.equals(item.getHid(), UserManager.getInstance().getUserId())) {
                        UrlRouter.navigate(UrlRouter.myProfileUrl(item.getHid(), item.getName()));
                    } else {
                        UrlRouter.navigate(UrlRouter.otherProfileUrl(item.getHid(), item.getName()));

                    }
                }
            });

            tvLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (TextUtils.equals(item.getHid(), UserManager.getInstance().getUserId())) {
                        UrlRouter.navigate(UrlRouter.myProfileUrl(item.getHid(), item.getName()));
                    } else {
                        UrlRouter.navigate(UrlRouter.otherProfileUrl(item.getHid(), item.getName()));

                    }
                }
            });
        }


        @Override
        public void bind(UserSearchIndex.DataEntity.ListsEntity listsEntity, int position) {
            // Storing item and the position tag here keeps the click handlers in step with
            // recycled holders. Both follow buttons are set every time, so a reused row never
            // keeps the previous user's state.
            item = listsEntity;
            avatarImg.setImageURI(Uri.parse(DeviceInfoUtil.getAlbumSmallUrl(listsEntity.getAvatar())));
            nameTv.setText(listsEntity.getName());
            if (!TextUtils.isEmpty(listsEntity.getIntro())) {
                introTv.setVisibility(View.VISIBLE);
                introTv.setText(listsEntity.getIntro());
            } else {
                introTv.setVisibility(View.GONE);
            }
            if (listsEntity.isIs_follow()) {
                followedBtn.setVisibility(View.VISIBLE);
                unfollowedBtn.setVisibility(View.GONE);
            } else {
                followedBtn.setVisibility(View.GONE);
                unfollowedBtn.setVisibility(View.VISIBLE);
            }
            // This is the index into the adapter's data, without the header views; followListener
            // adds the header count back.
            itemView.setTag(position);
        }

    }

    /**
     * position is an index into the adapter's data list, not a list position that counts header
     * views.
     */
    public interface FollowListener {
        void onFollowChanged(boolean follow, int position);
    }

    private class SearchResultAdapter extends BaseRecyclerAdapter<UserSearchIndex.DataEntity.ListsEntity> {

        SearchResultViewHolder viewHolder;
        /**
         * Updates the entity and redraws its row, offset by the number of header views. With one
         * header, data index 2 notifies list position 3.
         */
        FollowListener followListener = new FollowListener() {
            @Override
            public void onFollowChanged(boolean follow, int postion) {
                items.get(postion).setIs_follow(follow);
                notifyItemChanged(searchList.getHeaderViews().size() + postion);
            }
        };

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every new holder gets the shared followListener.
            viewHolder = new SearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_listitem_for_search, parent, false));
            viewHolder.setListener(followListener);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((SearchResultViewHolder) holder).bind(getItemAt(position), position);
        }

    }


    /**
     * Read by matchContactsSuccess to skip showing the dialog fragment while state is saved.
     */
    boolean onSaveInstance;

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment can be shown safely again once the activity is back in the foreground.
        onSaveInstance = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveInstance = true;
    }

    private View generateRecyclerFooter() {
        // The footer height is the navigation bar height; the view is blank and full width.
        int statusheight = DeviceInfoUtil.getNavigationBarHeight(thisActivity());
        View foot = new View(getBaseContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                statusheight);
        foot.setLayoutParams(params);
        return foot;
    }


    // Checks whether the contacts changed, then uploads them or matches the known ones.
    private class ContactsLoadTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set only when the contacts changed; otherwise it stays null and is not passed on.
         */
        String contactsToken;

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean needUpload = ContactUtil.getInstance().hasContactsChanged();
            if (needUpload) {
                contactsToken = ContactUtil.getInstance().getContactHash();
            }
            return needUpload;
        }

        @Override
        protected void onPostExecute(Boolean needReloadContacts) {
            // Back on the main thread: changed contacts are uploaded with their hash, and
            // unchanged ones are matched directly. Either path ends in a callback above that
            // closes the loading dialog.
            if (mHoneySearchPresenter != null) {
                if (needReloadContacts) {
                    mHoneySearchPresenter.uploadContacts(contactsToken);
                } else {
                    mHoneySearchPresenter.matchContacts();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the view so the presenter stops calling back into the destroyed activity.
        if(mHoneySearchPresenter != null){
            mHoneySearchPresenter.detachView(false);
        }
    }
}
