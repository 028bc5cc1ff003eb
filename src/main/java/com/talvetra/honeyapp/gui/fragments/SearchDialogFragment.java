/*
 * A full-screen, bottom-anchored dialog that searches users by typed text and lists them page by
 * page, each row with follow and unfollow buttons and links to the user's profile. Each non-empty
 * text change calls search, which restarts from page 0 with 40 rows per page and replaces the
 * list. Reaching the end of the list calls dispatchPause, which requests the next page for the
 * current text and appends it. Both requests share the page, pageSize and hasMore fields; after a
 * request, onFinish uses hasMore to show either the loading button or the no-more footer.
 * searchSeq lets search callbacks drop responses that belong to a search that has since been
 * replaced.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvetra.framework.view.MoliveRecyclerView;
import com.talvetra.framework.view.emptylistview.EmptySearchView;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.UserRelationFollow;
import com.talvetra.honeyapp.api.beans.UserRelationUnFollow;
import com.talvetra.honeyapp.api.beans.UserSearchIndex;
import com.talvetra.honeyapp.api.FollowUserRequest;
import com.talvetra.honeyapp.api.UnfollowUserRequest;
import com.talvetra.honeyapp.api.SearchUserRequest;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.gui.common.adapter.BaseRecyclerAdapter;
import com.talvetra.molive.gui.common.adapter.SimpleTextWatcher;
import com.talvetra.molive.gui.common.view.EmoteEditeText;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.LoadMoreRecyclerView;
import com.talvetra.molive.gui.common.view.MoliveImageView;

public class SearchDialogFragment extends BaseDialogLifeHoldFragment {

    private final String TAG = "SearchDialogFragment";

    /**
     * Index of the next page to request: search resets it to 0, and each successful response adds
     * 1.
     */
    private int page;
    /**
     * Set to 40 by search and reused by dispatchPause for the following pages.
     */
    private int pageSize;
    /**
     * True while the last response reported remaining results (remain > 0); onFinish reads it to
     * choose the list footer.
     */
    private boolean hasMore;
    /**
     * Raised by 1 for each search call. Callbacks compare it with the value they captured: typing
     * "a" and then "ab" gives seq 1 and seq 2, so a late reply for seq 1 fails 1 != 2 and is
     * ignored.
     */
    private int searchSeq;
    private SearchResultAdapter adapter;

    LoadMoreRecyclerView resultList;

    EmoteEditeText searchEdit;

    Button cancelBtn;

    ImageButton clearBtn;

    String videoId;

    public static SearchDialogFragment newInstance() {
        Bundle args = new Bundle();
        SearchDialogFragment fragment = new SearchDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }

    /**
     * Makes the window background transparent, so only the inflated layout is drawn.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Sets the dim amount to 0, so the screen behind the dialog is not darkened.
     */
    @Override
    public void onStart() {
        super.onStart();
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.0f;
        window.setAttributes(lp);
    }

    /**
     * Builds the dialog and its content here instead of in onCreateView. The window is anchored to
     * the bottom, fills the screen in both directions and closes on a touch outside.
     */
    private Dialog createDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.HoneyDialogFragmentStyle);
        dialog.getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationSlowStyle;
        dialog.setContentView(createContentView());
        dialog.setCanceledOnTouchOutside(true);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return dialog;
    }

    private View createContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.honey_fragment_search, null);
        initViews(view);
        bindListeners();
        return view;
    }

    /**
     * Finds the views and sets up the result list. The list shows an empty-search view by itself
     * when it has no rows, and uses one column (a grid with span 1). It also gets a
     * navigation-bar-height footer.
     */
    private void initViews(View view) {
        DeviceInfoUtil.hideKeyboard(getContext(), getActivity());
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        clearBtn = (ImageButton) view.findViewById(R.id.clear_btn);
        searchEdit = (EmoteEditeText) view.findViewById(R.id.search_et);
        resultList = (LoadMoreRecyclerView) view.findViewById(R.id.search_list);
        resultList.setEmptyView(new EmptySearchView(getContext()));
        resultList.setAutoShowEmptyView(true);
        adapter = new SearchResultAdapter();
        resultList.setAdapter(adapter);
        resultList.setLayoutManager(new MoliveRecyclerView.MoliveGridLayoutManager(getContext(), 1));
        resultList.addFooterView(createNavSpacer());
    }

    /**
     * Connects the input, the buttons and load-more to the search flow. Loading more calls
     * dispatchPause, which depends on page and pageSize having been set by an earlier search.
     */
    private void bindListeners() {
        resultList.setOnLoadingListener(new LoadMoreRecyclerView.OnLoadListener() {
            @Override
            public void onLoad() {
                dispatchPause();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a key event with the Enter key code starts a search. An IME action that
                // comes with a null event returns false, so the default handling applies.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    search(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Every edit either clears the list (empty text) or starts a new search (any other
                // text), with no delay between keystrokes. Clear and cancel swap places, so
                // exactly one of them is visible.
                if (TextUtils.isEmpty(s.toString())) {
                    clearBtn.setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.VISIBLE);
                    adapter.clearData();
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                    cancelBtn.setVisibility(View.GONE);
                    search(s.toString());
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text to "" fires the watcher above, which clears the list and shows
                // cancel again.
                searchEdit.setText("");
            }
        });
    }

    /**
     * Uses TAG as the fragment tag.
     */
    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }

    public void setVideoId(String video_id) {
        videoId = video_id;
    }

    /**
     * Requests page `page` for whatever text is in the box right now. On success it appends the
     * rows and moves page forward. On error nothing changes, so onFinish uses hasMore from the
     * previous response.
     */
    protected void dispatchPause() {
        new SearchUserRequest(searchEdit.getText().toString(), page, pageSize).holdBy(this).post(new ApiCallback<UserSearchIndex>() {
            @Override
            public void onSuccess(UserSearchIndex bean) {
                super.onSuccess(bean);
                hasMore = bean.getData().getRemain() > 0;
                page++;
                adapter.addData(bean.getData().getLists());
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
                if (hasMore) {
                    collectLifeControls();
                } else {
                    hideLoading();
                }
            }
        });

    }

    /**
     * Shows the list's loading button so the user can load further pages.
     */
    public void collectLifeControls() {
        resultList.getLoadingButton().setVisibility(View.VISIBLE);
    }

    /**
     * Switches the loading button to its no-more state.
     */
    public void hideLoading() {
        resultList.getLoadingButton().showNoMore();
    }

    /**
     * Starts a new search: page resets to 0, and searchSeq is raised and captured in seq. Example:
     * a reply with remain 15 sets hasMore true and page to 1, so the next load-more asks for page
     * 1.
     */
    private void search(String text) {
        page = 0;
        pageSize = 40;
        final int seq = ++searchSeq;
        new SearchUserRequest(text, page, pageSize).holdBy(this).post(new ApiCallback<UserSearchIndex>() {
            @Override
            public void onSuccess(UserSearchIndex bean) {
                super.onSuccess(bean);
                // Drops the reply if a newer search has started meanwhile; otherwise it would
                // overwrite the newer results.
                if (seq != searchSeq) {
                    return;
                }
                hasMore = bean.getData().getRemain() > 0;
                page++;
                adapter.setData(bean.getData().getLists());
            }

            @Override
            public void onError(int ec, String em) {
                if (seq != searchSeq) {
                    return;
                }
                // A failed search clears the list and marks the end, so onFinish shows no-more.
                hasMore = false;
                adapter.clearData();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Leaves the footer alone for a search that has been replaced; the newest search's
                // callbacks control it.
                if (seq != searchSeq) {
                    return;
                }
                if (hasMore) {
                    collectLifeControls();
                } else {
                    hideLoading();
                }
            }
        });
    }

    // Footer as tall as the navigation bar, so the last item is not hidden behind it
    private View createNavSpacer() {
        int navHeight = DeviceInfoUtil.getNavigationBarHeight(getActivity());
        View view = new View(getContext());
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                navHeight);
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Creates one row per result from the list-item layout and binds it with the entity at its
     * position.
     */
    private class SearchResultAdapter extends BaseRecyclerAdapter<UserSearchIndex.DataEntity.ListsEntity> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.honey_listitem_for_search, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((SearchResultHolder) holder).bind(getItemAt(position), position);
        }
    }

    /**
     * A recycled row. item holds the entity last passed to bind, and every click handler reads it
     * when the click happens.
     */
    private class SearchResultHolder extends BaseViewHolder<UserSearchIndex.DataEntity.ListsEntity> {

        MoliveImageView avatarImg;

        FrameLayout textLayout;

        EmoteTextView nameText;

        EmoteTextView introText;

        ImageButton followedBtn;

        ImageButton unfollowedBtn;

        /**
         * Click handlers copy this at click time, because the holder may be rebound to another
         * entity before a follow or unfollow response comes back.
         */
        UserSearchIndex.DataEntity.ListsEntity item;

        public SearchResultHolder(View itemView) {
            super(itemView);
            avatarImg = (MoliveImageView) itemView.findViewById(R.id.avatar_img);
            textLayout = (FrameLayout) itemView.findViewById(R.id.tv_layout);
            nameText = (EmoteTextView) itemView.findViewById(R.id.name_tv);
            introText = (EmoteTextView) itemView.findViewById(R.id.introduce_tv);
            followedBtn = (ImageButton) itemView.findViewById(R.id.followed_btn);
            unfollowedBtn = (ImageButton) itemView.findViewById(R.id.unfollowed_btn);

            followedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On success the entity is marked unfollowed, and the two buttons swap only
                    // while the row still shows it. On error nothing changes.
                    final UserSearchIndex.DataEntity.ListsEntity unfollowItem = item;
                    new UnfollowUserRequest(unfollowItem.getHid()).holdBy(SearchDialogFragment.this).post(new ApiCallback<UserRelationUnFollow>() {
                        @Override
                        public void onSuccess(UserRelationUnFollow bean) {
                            super.onSuccess(bean);
                            unfollowItem.setIs_follow(false);
                            if (item == unfollowItem) {
                                followedBtn.setVisibility(View.GONE);
                                unfollowedBtn.setVisibility(View.VISIBLE);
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

            unfollowedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirror of the unfollow handler: the entity is marked followed after the
                    // request succeeds, and the buttons swap only while the row still shows it.
                    final UserSearchIndex.DataEntity.ListsEntity followItem = item;
                    new FollowUserRequest(followItem.getHid()).holdBy(SearchDialogFragment.this).post(new ApiCallback<UserRelationFollow>() {
                        @Override
                        public void onSuccess(UserRelationFollow bean) {
                            super.onSuccess(bean);
                            followItem.setIs_follow(true);
                            if (item == followItem) {
                                unfollowedBtn.setVisibility(View.GONE);
                                followedBtn.setVisibility(View.VISIBLE);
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

            // The avatar and the text area open the same profile, built from the current item's
            // hid and name.
            avatarImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UrlRouter.navigate(UrlRouter.otherProfileUrl(item.getHid(), item.getName()));
                }
            });

            textLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UrlRouter.navigate(UrlRouter.otherProfileUrl(item.getHid(), item.getName()));
                }
            });
        }

        /**
         * Sets item first so the click handlers act on this entity. The follow state shows exactly
         * one of the two buttons: followedBtn when isIs_follow is true, otherwise unfollowedBtn.
         */
        @Override
        public void bind(UserSearchIndex.DataEntity.ListsEntity entity, int pos) {
            item = entity;
            avatarImg.setImageURI(Uri.parse(DeviceInfoUtil.getAlbumSmallUrl(entity.getAvatar())));
            nameText.setText(entity.getName());
            introText.setText(entity.getIntro());
            if (entity.isIs_follow()) {
                followedBtn.setVisibility(View.VISIBLE);
                unfollowedBtn.setVisibility(View.GONE);
            } else {
                followedBtn.setVisibility(View.GONE);
                unfollowedBtn.setVisibility(View.VISIBLE);
            }
        }
    }
}
