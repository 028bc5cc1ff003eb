/*
 * Pages a follow or fans relation list from the server into a FollowListView. refresh fetches the
 * first page from offset 0 and replaces the list. loadMore asks for the next page from offset,
 * appends it, and shows or hides the loading footer by the remaining count. The two methods share
 * offset and remain, which each successful response rewrites, so loadMore relies on an earlier
 * refresh having set them. type is fixed at construction and sent with every request.
 */
package com.talvetra.honeyapp.gui.user.relation;

import android.text.TextUtils;

import com.talvetra.honeyapp.api.GetRelationsRequest;
import com.talvetra.honeyapp.api.beans.UserRelationRelation;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.mvp.BasePresenter;

public class FollowListPresenter extends BasePresenter<FollowListView> {

    /**
     * Count of items already received, used as the start of the next page; e.g. refresh returns 20
     * items so offset is 20, then a loadMore page of 15 raises it to 35.
     */
    int offset; // 已加载的数量

    /**
     * Item count the server reports as still remaining; it defaults to 0, so loadMore called
     * before any refresh sends no request and only hides the footer.
     */
    int remain; // 远端剩余数据

    final int pageSize = 20; // 每页加载的数量

    String type;
    private static final String TYPE_FOLLOW = "follow";
    private static final String TYPE_FANS = "fans";

    /**
     * Only the exact strings "follow" or "fans" are kept; any other value, including null or
     * empty, leaves type null, and that null is passed to every request.
     */
    public FollowListPresenter(String type) {
        if (!TextUtils.isEmpty(type)) {
            if (type.equals(TYPE_FOLLOW)) {
                this.type = TYPE_FOLLOW;
            } else if (type.equals(TYPE_FANS)) {
                this.type = TYPE_FANS;
            }
        }
    }

    public void refresh() {
        new GetRelationsRequest(0, pageSize, type).post(new ApiCallback<UserRelationRelation>() {
            @Override
            public void onSuccess(UserRelationRelation bean) {
                super.onSuccess(bean);
                // Assigned rather than added, because refresh always restarts from offset 0.
                offset = bean.getData().getLists().size();
                remain = bean.getData().getRemain();
                if (getView() != null) {
                    getView().replaceAllFollowList(bean.getData().getLists());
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

    public void loadMore() {
        if (remain > 0) {
            new GetRelationsRequest(offset, pageSize, type).post(new ApiCallback<UserRelationRelation>() {
                @Override
                public void onSuccess(UserRelationRelation bean) {
                    super.onSuccess(bean);
                    // Added rather than assigned, so offset keeps counting every item loaded since
                    // the last refresh.
                    offset = offset + bean.getData().getLists().size();
                    remain = bean.getData().getRemain();
                    if (getView() != null) {
                        getView().addAllFollowList(bean.getData().getLists());
                        // The footer follows the remain value just received, so the page that
                        // brings remain to 0 hides it.
                        if (remain > 0) {
                            getView().loadingMoreFooterShow();
                        } else {
                            getView().loadingMoreFooterHide();
                        }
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
        } else {
            // With nothing remaining no request is made; only the footer is hidden.
            if (getView() != null) {
                getView().loadingMoreFooterHide();
            }
        }
    }

}
