/*
 * Runs the contacts screen's network requests and passes the results to a ContactsView. An invite
 * share fetches content and hands it to WeixinShare. A contacts upload sends the given contact
 * string with ContactUtil's device key, and on success chains into matchContacts, whose matched
 * data ContactUtil turns into a ContactItem list. User search keeps offset and pageSize across
 * calls, so searchUsers must start a keyword before loadMoreUsers continues it. Every request
 * dereferences getView() to bind to its getLiftHolder(), so a view must be attached when any
 * public method is called.
 */
package com.talvetra.honeyapp.gui.contacts;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.ContactsDealRelationRequest;
import com.talvetra.honeyapp.api.ContactsDealUploadRequest;
import com.talvetra.honeyapp.api.RecommendUsersRequest;
import com.talvetra.honeyapp.api.SearchUserRequest;
import com.talvetra.honeyapp.api.ShareWeixinInviteRequest;
import com.talvetra.honeyapp.api.beans.ContactsDealRelation;
import com.talvetra.honeyapp.api.beans.ContactsDealUpload;
import com.talvetra.honeyapp.api.beans.ShareWeixinInvite;
import com.talvetra.honeyapp.api.beans.UserSearchIndex;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.base.BasePresenter;
import com.talvetra.honeyapp.foundation.util.ContactUtil;
import com.talvetra.molive.sdkbridge.wechat.WeixinShare;
import com.talvetra.molive.share.channel.ShareChannel;

import java.util.List;

public class ContactsPresenter extends BasePresenter<ContactsView> {

    //用于分页
    private int offset;
    /**
     * Only searchUsers sets pageSize (to 40) and resets offset, and both search success callbacks
     * advance offset; loadMoreUsers reads the two values as they stand, so it continues whichever
     * search ran last. hasMore records whether the last search page reported remain > 0.
     */
    private int pageSize;

    //搜索
    private boolean hasMore;

    /**
     * Requests the invite content from the server and shares it to the WX_PY channel; the
     * response's type decides what kind of share is sent.
     */
    public void shareWeixinInvite() {
        new ShareWeixinInviteRequest().holdBy(getView().getLiftHolder()).post(new ApiCallback<ShareWeixinInvite>() {
            @Override
            public void onSuccess(ShareWeixinInvite bean) {
                super.onSuccess(bean);
                // Type 1 shares the text only, and type 2 shares a web page built from web_url,
                // title, desc, text and cover; any other type does nothing.
                if (bean.getData().getType() == 1) {
                    new WeixinShare(null).shareText(bean.getData().getText(), ShareChannel.WX_PY);
                } else if (bean.getData().getType() == 2) {
                    new WeixinShare(null).shareWebpageUrl(bean.getData().getWeb_url(), bean.getData().getTitle(), bean.getData().getDesc(), "", bean.getData().getText(), bean.getData().getCover(), ShareChannel.WX_PY);
                }
            }

            @Override
            public void onError(int ec, String em) {
                MessageToaster.showShortText(em);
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
     * Posts the contact string together with ContactUtil's device key; server errors surface as a
     * toast with the returned message.
     */
    public void uploadContacts(String contacts) {
        new ContactsDealUploadRequest(contacts, ContactUtil.getInstance().getDeviceKey()).holdBy(getView().getLiftHolder()).post(new ApiCallback<ContactsDealUpload>() {
            @Override
            public void onSuccess(ContactsDealUpload bean) {
                super.onSuccess(bean);
                // Contacts are synced locally first, then matching is requested, and only on
                // upload success; a failed upload ends the chain at onError.
                ContactUtil.getInstance().syncContacts();
                matchContacts();
            }

            @Override
            public void onError(int ec, String em) {
                MessageToaster.showShortText(em);
                // Every view call in these callbacks checks getView() for null first.
                if (getView() != null) {
                    getView().uploadContactsFail();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (getView() != null) {
                    getView().uploadContactsFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Called directly or as the second step of uploadContacts. It fetches the server's matched
     * contacts, and ContactUtil produces the list the view finally receives.
     */
    public void matchContacts() {
        new ContactsDealRelationRequest().holdBy(getView().getLiftHolder()).post(new ApiCallback<ContactsDealRelation>() {
            @Override
            public void onSuccess(ContactsDealRelation bean) {
                super.onSuccess(bean);

                // The matched data goes to ContactUtil. The resulting ContactItem list reaches the
                // view through MatchCallback only if getView() is still non-null.
                ContactUtil.getInstance().matchContacts(bean.getData().getMatched(), new ContactUtil.MatchCallback() {
                    @Override
                    public void onMatched(List<com.talvetra.honeyapp.gui.holder.contact.ContactItem> list) {
                        if (getView() != null) {
                            getView().matchContactsSuccess(list);
                        }
                    }
                });
            }

            @Override
            public void onError(int ec, String em) {
                // Shows a fixed string resource instead of the server's message em.
                MessageToaster.showResourceShort(R.string.honey_error_upload_contacts);
                if (getView() != null) {
                    getView().matchContactsFail();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (getView() != null) {
                    getView().matchContactsFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    /**
     * Starts a fresh search, so paging restarts at offset 0 with 40 users per page.
     */
    public void searchUsers(String keyword) {
        offset = 0;
        pageSize = 40;
        new SearchUserRequest(keyword, offset, pageSize).holdBy(getView().getLiftHolder()).post(new ApiCallback<UserSearchIndex>() {
            @Override
            public void onSuccess(UserSearchIndex bean) {
                super.onSuccess(bean);
                // For example, a first page of 40 users with remain 12 sets hasMore to true.
                if (bean.getData().getRemain() > 0) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }

                // offset becomes the number of users actually returned, not pageSize, so a short
                // first page of 25 leaves offset at 25 for the next request.
                offset = bean.getData().getLists().size();
                if (getView() != null) {
                    getView().onSearchSuccess(bean.getData().getLists());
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

    /**
     * Continues the current keyword from the stored offset; the caller should pass the same
     * keyword searchUsers used, since only the position is kept here.
     */
    public void loadMoreUsers(String keyword) {

        new SearchUserRequest(keyword, offset, pageSize).holdBy(getView().getLiftHolder()).post(new ApiCallback<UserSearchIndex>() {
            @Override
            public void onSuccess(UserSearchIndex bean) {
                super.onSuccess(bean);
                if (bean.getData().getRemain() > 0) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }

                // Accumulates the returned count: with offset 40 and a page of 25 users, the next
                // request starts at 65.
                offset = offset + bean.getData().getLists().size();

                if (getView() != null) {
                    getView().onLoadMoreSuccess(bean.getData().getLists());
                }

            }

            @Override
            public void onError(int ec, String em) {
                MessageToaster.showShortText(em);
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
     * Fetches recommended users in one unpaged request and leaves the search fields untouched.
     */
    public void loadRecommendList() {
        new RecommendUsersRequest().holdBy(getView().getLiftHolder()).post(new ApiCallback<UserSearchIndex>() {
            @Override
            public void onSuccess(UserSearchIndex bean) {
                super.onSuccess(bean);
                if (getView() != null) {
                    getView().onLoadRecommendListSuccess(bean.getData().getLists());
                }
            }

            @Override
            public void onError(int ec, String em) {
                // Unlike the other callbacks, this one keeps the base ApiCallback error handling
                // and then tells the view that loading failed.
                super.onError(ec, em);
                if (getView() != null) {
                    getView().onLoadRecommendListFailed();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }
}
