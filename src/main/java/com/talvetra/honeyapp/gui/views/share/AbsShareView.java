/*
 * Shows a row of share targets for a video. A tap on a target fetches that target's share data
 * from the server, then either hands it to a platform share client or copies its link to the
 * clipboard. Subclasses supply the layout, the eight target views by index, the activity, the
 * video id and the log id; the constructors inflate the views and then wire the listeners, in that
 * order. The WeChat-friend and Momo-feed targets can first open a popup where the user edits the
 * share text, and its OK button sends that text with the share. Only one share client is held at a
 * time: each new share releases the one before, and the result callbacks release the field and
 * clear it.
 */
package com.talvetra.honeyapp.gui.views.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.ShareVideoIndexRequest;
import com.talvetra.honeyapp.api.beans.ShareVideoIndex;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.molive.gui.activities.MoliveSdkActivity;
import com.talvetra.molive.sdkbridge.ShareBridge;
import com.talvetra.molive.sdkbridge.momo.MomoShare;
import com.talvetra.molive.sdkbridge.qq.QqShare;
import com.talvetra.molive.sdkbridge.share.SinaWeiboShare;
import com.talvetra.molive.sdkbridge.wechat.WeixinShare;
import com.talvetra.molive.share.channel.ShareChannel;
import com.talvetra.molive.share.channel.ShareListener;

public abstract class AbsShareView extends FrameLayout {
    /**
     * Indexes passed to getChildView. initViews maps 0 to 7, in order, onto the timeline, friend,
     * Weibo, Qzone, QQ, copy-link, Momo and Momo-feed buttons.
     */
    protected static final int ITEM_INDEX_0 = 0;
    protected static final int ITEM_INDEX_1 = 1;
    protected static final int ITEM_INDEX_2 = 2;
    protected static final int ITEM_INDEX_3 = 3;
    protected static final int ITEM_INDEX_4 = 4;
    protected static final int ITEM_INDEX_5 = 5;
    protected static final int ITEM_INDEX_6 = 6;
    protected static final int ITEM_INDEX_7 = 7;
    /**
     * The popup is centred over this view. While it is null, shares that would open the popup skip
     * it and go straight to shareToPlatform.
     */
    protected View anchorView;

    // buttons
    protected View wxTimelineButton;
    protected View wxFriendButton;
    protected View weiboButton;
    protected View qzoneButton;
    protected View qqButton;
    protected View copyLinkButton;
    protected View momoButton;
    protected View momoFeedButton;

    protected View popupContentView;
    /**
     * False, so the WeChat-friend target skips the popup and shares at once with no edited text.
     * The Momo-feed flag below is true, so that target opens the popup first.
     */
    private boolean usePyqTitle = false;
    private boolean useMomoPyqTitle = true;

    protected PopupWindow sharePopup;
    protected TextView okButton;
    protected ImageView coverImage;
    protected TextView cancelButton;
    protected TextView titleText;
    protected EditText contentEdit;
    /**
     * The channel the popup's OK button shares to. It is set each time the popup opens, and is
     * only ever WX_PYQ or MOMO_DT.
     */
    protected ShareChannel shareType;

    /**
     * Set only by a successful WeChat-friend or Momo-feed request. showSharePopup and the two
     * shareTo methods read it, so they must not run before one of those requests has succeeded.
     */
    protected ShareVideoIndex shareData;

    /**
     * The one live platform client. onActivityResult and releaseShare act on whatever client this
     * field holds at that moment.
     */
    protected ShareBridge shareClient;

    public AbsShareView(@NonNull Context context) {
        super(context);
        init();
    }

    public AbsShareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbsShareView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * initViews must come first, because initListeners uses the popup and every button it creates.
     * Both run inside the constructor, before a subclass's own field initializers, so subclass
     * overrides called here cannot rely on those fields.
     */
    private void init() {
        initViews();
        initListeners();
    }

    public void initViews() {
        // Inflates the subclass layout into this view. getChildView must then return a non-null
        // view for each index from 0 to 7, or initListeners fails on the first setOnClickListener.
        inflate(getContext(), getLayoutResource(), this);

        wxTimelineButton = getChildView(ITEM_INDEX_0);
        wxFriendButton = getChildView(ITEM_INDEX_1);
        weiboButton = getChildView(ITEM_INDEX_2);
        qzoneButton = getChildView(ITEM_INDEX_3);
        qqButton = getChildView(ITEM_INDEX_4);
        copyLinkButton = getChildView(ITEM_INDEX_5);
        momoButton = getChildView(ITEM_INDEX_6);
        momoFeedButton = getChildView(ITEM_INDEX_7);

        //分享的信息弹框的初始化
        popupContentView = LayoutInflater.from(getContext()).inflate(R.layout.honey_share_detial_layout, null, false);
        cancelButton = (TextView) popupContentView.findViewById(R.id.share_btn_cancel);
        titleText = (TextView) popupContentView.findViewById(R.id.share_title);
        okButton = (TextView) popupContentView.findViewById(R.id.share_btn_ok);
        coverImage = (ImageView) popupContentView.findViewById(R.id.share_img);
        contentEdit = (EditText) popupContentView.findViewById(R.id.share_content);

        sharePopup = new PopupWindow();
        sharePopup.setContentView(popupContentView);
        // The popup is as wide as the screen less what dipToPx returns for 40, with a fixed height
        // of dipToPx(150).
        sharePopup.setWidth(DeviceInfoUtil.getScreenWidth() - DeviceInfoUtil.dipToPx(40.0F));
        sharePopup.setHeight(DeviceInfoUtil.dipToPx(150.0F));
    }

    private void showSharePopup(String title, ShareChannel shareType) {
        if (sharePopup == null || popupContentView == null) {
            return;
        }

        // Only for this subclass, the share row is made invisible while the popup is up.
        if (this instanceof TimelineVideoShareView) {
            setVisibility(View.INVISIBLE);
        }

        this.shareType = shareType;
        // Focusable lets the popup's EditText take keyboard input. Adjust-resize lets the window
        // resize when the keyboard opens.
        sharePopup.setFocusable(true);
        sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        String content;
        // A null or empty description becomes "", so setSelection below always gets a valid
        // length. For example, a description of "abc" puts the cursor at 3, the end of the text.
        if (TextUtils.isEmpty(shareData.getData().getDesc())) {
            content = "";
        } else {
            content = shareData.getData().getDesc();
        }
        String cover = shareData.getData().getCover();

        titleText.setText(title);
        contentEdit.setText(content);
        contentEdit.setSelection(content.length());

        // getActivity must be non-null here; only the Momo shares check for null.
        Glide.with(getActivity()).load(cover).into(coverImage);

        // With no anchor, the share still goes ahead, and it uses the description just put into
        // contentEdit as its text.
        if (anchorView != null) {
            sharePopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
            showSoftInput();
        } else {
            shareToPlatform(shareType);
        }
    }

    public void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles the keyboard, so it opens only if the keyboard is hidden at that moment.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void initListeners() {
        // This runs on any dismissal: a tap outside, back, a successful share, or the cancel
        // button.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                releaseShare();
                onPopupDismissed();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the popup is showing, dismiss already fires the dismiss listener, so
                // releaseShare and onPopupDismissed run a second time here. onPopupDismissed must
                // tolerate being called twice.
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                releaseShare();
                onPopupDismissed();
            }
        });
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString();
                // Empty text only shows a hint and keeps the popup open. Any other text shares to
                // the channel stored when the popup opened.
                if (TextUtils.isEmpty(content)) {
                    MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_tips));
                } else {
                    shareToPlatform(shareType);
                }
            }
        });

        wxTimelineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within the click interval of the last tap is ignored, so a quick second
                // tap sends no second request.
                if (isFastClick()) {
                    return;
                }
                // The second argument tags the request with the target channel. The server's reply
                // supplies the URL, title, description and cover that are shared.
                ShareVideoIndexRequest request = new ShareVideoIndexRequest(getVideoId(), "wx_timeline", getLogId());
                request.post(new ApiCallback<ShareVideoIndex>() {
                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        // Any client left from an earlier share is released before a new one
                        // replaces it in the field.
                        if (shareClient != null) {
                            shareClient.release();
                            shareClient = null;
                        }
                        ShareListener listener = new ShareListener() {
                            @Override
                            public void onSuccess() {
                                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_success));
                                // Each result releases and clears the field, so a later share
                                // starts with no client held.
                                shareClient.release();
                                shareClient = null;
                            }

                            @Override
                            public void onFailure() {
                                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_failed));
                                shareClient.release();
                                shareClient = null;
                            }

                            @Override
                            public void onCancel() {
                                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_cancel));
                                shareClient.release();
                                shareClient = null;
                            }
                        };
                        // Unlike the other targets, WeixinShare is built without an activity.
                        shareClient = new WeixinShare(listener);

                        // The arguments are URL, title, description, two empty strings and cover.
                        // Shares started straight from a button pass "" in the fifth place, where
                        // the popup flows pass the edited text.
                        shareClient.shareWebpageUrl(bean.getData().getWeb_url(),
                                bean.getData().getTitle(),
                                bean.getData().getDesc(),
                                "",
                                "",
                                bean.getData().getCover(),
                                ShareChannel.WX_PY);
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

        wxFriendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                ShareVideoIndexRequest request = new ShareVideoIndexRequest(getVideoId(), "wx_friend", getLogId());
                request.post(new ApiCallback<ShareVideoIndex>() {
                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        // Stored so that the popup and shareToWxTimeline can read it after this
                        // callback returns.
                        shareData = bean;
                        if (usePyqTitle) {
                            showSharePopup(DeviceInfoUtil.getStringRes(R.string.honey_share_of_pyq), ShareChannel.WX_PYQ);
                        } else {
                            shareToPlatform(ShareChannel.WX_PYQ);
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

        weiboButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                ShareVideoIndexRequest request = new ShareVideoIndexRequest(getVideoId(), "weibo", getLogId());
                request.post(new ApiCallback<ShareVideoIndex>() {
                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        if (shareClient != null) {
                            shareClient.release();
                            shareClient = null;
                        }
                        // SinaWeiboShare reports a cancel through onFailure and a failure through onCancel.
                        ShareListener listener = new ShareListener() {
                            @Override
                            public void onSuccess() {
                                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_success));
                                shareClient.release();
                                shareClient = null;
                            }

                            @Override
                            public void onFailure() {
                                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_cancel));
                                shareClient.release();
                                shareClient = null;
                            }

                            @Override
                            public void onCancel() {
                                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_failed));
                                shareClient.release();
                                shareClient = null;
                            }
                        };
                        // SinaWeiboShare is given the activity from getActivity, which is not
                        // checked for null here.
                        shareClient = new SinaWeiboShare(getActivity(), listener);
                        shareClient.shareWebpageUrl(bean.getData().getWeb_url(),
                                bean.getData().getTitle(),
                                bean.getData().getDesc(),
                                "",
                                "",
                                bean.getData().getCover(),
                                ShareChannel.SINA_WB);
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

        qzoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                ShareVideoIndexRequest request = new ShareVideoIndexRequest(getVideoId(), "qzone", getLogId());
                request.post(new ApiCallback<ShareVideoIndex>() {
                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        if (shareClient != null) {
                            shareClient.release();
                            shareClient = null;
                        }
                        ShareListener listener = new ShareListener() {
                            @Override
                            public void onSuccess() {
                                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_success));
                                shareClient.release();
                                shareClient = null;
                            }

                            @Override
                            public void onFailure() {
                                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_failed));
                                shareClient.release();
                                shareClient = null;
                            }

                            @Override
                            public void onCancel() {
                                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_cancel));
                                shareClient.release();
                                shareClient = null;
                            }
                        };
                        // Qzone and QQ friend both use QqShare; only the channel passed to
                        // shareWebpageUrl differs.
                        shareClient = new QqShare(getActivity(), listener);

                        shareClient.shareWebpageUrl(bean.getData().getWeb_url(),
                                bean.getData().getTitle(),
                                bean.getData().getDesc(),
                                "",
                                "",
                                bean.getData().getCover(),
                                ShareChannel.QZONE);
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

        qqButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                ShareVideoIndexRequest request = new ShareVideoIndexRequest(getVideoId(), "qq", getLogId());
                request.post(new ApiCallback<ShareVideoIndex>() {
                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        if (shareClient != null) {
                            shareClient.release();
                            shareClient = null;
                        }
                        ShareListener listener = new ShareListener() {
                            @Override
                            public void onSuccess() {
                                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_success));
                                shareClient.release();
                                shareClient = null;
                            }

                            @Override
                            public void onFailure() {
                                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_failed));
                                shareClient.release();
                                shareClient = null;
                            }

                            @Override
                            public void onCancel() {
                                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_cancel));
                                shareClient.release();
                                shareClient = null;
                            }
                        };
                        shareClient = new QqShare(getActivity(), listener);

                        shareClient.shareWebpageUrl(bean.getData().getWeb_url(),
                                bean.getData().getTitle(),
                                bean.getData().getDesc(),
                                "",
                                "",
                                bean.getData().getCover(),
                                ShareChannel.QQ_FRIEND);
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

        momoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                ShareVideoIndexRequest request = new ShareVideoIndexRequest(getVideoId(), "momo", getLogId());
                request.post(new ApiCallback<ShareVideoIndex>() {
                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        if (shareClient != null) {
                            shareClient.release();
                            shareClient = null;
                        }
                        // MomoShare reports a cancel through onFailure and a failure through onCancel.
                        ShareListener listener = new ShareListener() {
                            @Override
                            public void onSuccess() {
                                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_success));
                                shareClient.release();
                                shareClient = null;
                            }

                            @Override
                            public void onFailure() {
                                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_cancel));
                                shareClient.release();
                                shareClient = null;
                            }

                            @Override
                            public void onCancel() {
                                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_failed));
                                shareClient.release();
                                shareClient = null;
                            }
                        };
                        // The previous client is already released, so an early return here leaves
                        // the field null.
                        if (getActivity() == null) {
                            return;
                        }
                        shareClient = new MomoShare(getActivity(), listener);
                        // MoliveSdkActivity is started before the share call, in the same way as
                        // in shareToMomoFeed.
                        Intent intent = new Intent(getActivity(), MoliveSdkActivity.class);
                        getActivity().startActivity(intent);
                        shareClient.shareWebpageUrl(bean.getData().getWeb_url(), bean.getData().getTitle(), bean.getData().getDesc(), "", "", bean.getData().getCover(), ShareChannel.MOMO_PY);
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

        momoFeedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                ShareVideoIndexRequest request = new ShareVideoIndexRequest(getVideoId(), "momofeed", getLogId());
                request.post(new ApiCallback<ShareVideoIndex>() {
                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        shareData = bean;
                        // True, so the popup opens and the share waits for the OK button.
                        if (useMomoPyqTitle) {
                            showSharePopup(DeviceInfoUtil.getStringRes(R.string.honey_share_of_momo_pyq), ShareChannel.MOMO_DT);
                        } else {
                            shareToPlatform(ShareChannel.MOMO_DT);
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

        copyLinkButton.setOnClickListener(new OnClickListener() {
            // Unlike the other targets, this has no fast-click check, and its request uses the
            // "qq" channel tag.
            @Override
            public void onClick(View v) {
                ShareVideoIndexRequest request = new ShareVideoIndexRequest(getVideoId(), "qq", getLogId());
                request.post(new ApiCallback<ShareVideoIndex>() {
                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        ClipboardManager myClipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Only the web URL goes on the clipboard, as plain text labelled "text".
                        // No share client is created.
                        ClipData myClip = ClipData.newPlainText("text", bean.getData().getWeb_url());
                        myClipboard.setPrimaryClip(myClip);

                        Toast.makeText(getContext(), DeviceInfoUtil.getStringRes(R.string.honey_copy_to_clip_board), Toast.LENGTH_SHORT).show();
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
    }

    /**
     * The client is released but the field is left set. The next share handler's non-null check
     * will therefore call release on it again.
     */
    public void releaseShare() {
        if (shareClient != null) {
            shareClient.release();
        }
    }

    /**
     * The hosting activity must call this from its own onActivityResult. Results go only to the
     * client currently held and are dropped when there is none.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareClient != null) {
            shareClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only WX_PYQ and MOMO_DT lead to a share; any other channel does nothing.
     */
    private void shareToPlatform(ShareChannel shareType) {
        if (shareType == ShareChannel.WX_PYQ) {
            shareToWxTimeline();
        } else if (shareType == ShareChannel.MOMO_DT) {
            shareToMomoFeed();
        }
    }

    /**
     * The previous client is released before the activity check, so an early return still leaves
     * no client. The success callback below clears the field without calling release.
     */
    private void shareToMomoFeed() {
        if (shareClient != null) {
            shareClient.release();
            shareClient = null;
        }

        if (getActivity() == null) {
            return;
        }
        // MomoShare reports a cancel through onFailure and a failure through onCancel.
        ShareListener listener = new ShareListener() {
            @Override
            public void onSuccess() {
                // Dismissing the popup fires its dismiss listener, which runs releaseShare while
                // shareClient still holds this client.
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }

                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_success));
                shareClient = null;
            }

            @Override
            public void onFailure() {
                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_cancel));
                shareClient.release();
                shareClient = null;
            }

            @Override
            public void onCancel() {
                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_failed));
                shareClient.release();
                shareClient = null;
            }
        };
        shareClient = new MomoShare(getActivity(), listener);
        // The Molive SDK activity is opened before shareWebpageUrl is called on the new client.
        Intent intent = new Intent(getActivity(), MoliveSdkActivity.class);
        getActivity().startActivity(intent);
        // The fifth argument is the text the user edited in the popup, or the description when no
        // popup was shown.
        shareClient.shareWebpageUrl(shareData.getData().getWeb_url(),
                shareData.getData().getTitle(),
                shareData.getData().getDesc(),
                "",
                contentEdit.getText().toString(),
                shareData.getData().getCover(),
                ShareChannel.MOMO_DT);
    }

    /**
     * Unlike shareToMomoFeed, there is no activity check here, because WeixinShare takes no
     * activity.
     */
    private void shareToWxTimeline() {
        if (shareClient != null) {
            shareClient.release();
            shareClient = null;
        }
        ShareListener listener = new ShareListener() {
            @Override
            public void onSuccess() {
                // This dismissal runs releaseShare on this client, and then the two lines below
                // release it again and clear it.
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_success));
                shareClient.release();
                shareClient = null;
            }

            @Override
            public void onFailure() {
                // Failure and cancel leave the popup open, so OK can be pressed again with the
                // same text.
                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_failed));
                shareClient.release();
                shareClient = null;
            }

            @Override
            public void onCancel() {
                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_share_cancel));
                shareClient.release();
                shareClient = null;
            }
        };
        shareClient = new WeixinShare(listener);

        shareClient.shareWebpageUrl(shareData.getData().getWeb_url(),
                shareData.getData().getTitle(),
                shareData.getData().getDesc(),
                "",
                contentEdit.getText().toString(),
                shareData.getData().getCover(),
                ShareChannel.WX_PYQ);
    }

    /**
     * For example, with the interval at 2000: a first tap at 5000 against 0 is not fast, and a tap
     * at 6000 is fast. Because the last-click time moves on every call, a tap at 7500 is fast too.
     * A gap of exactly 2000 also counts as fast.
     */
    public boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        boolean isFast = true;
        if ((curClickTime - lastClickTime) > clickIntervalMs) {
            isFast = false;
            lastClickTime = curClickTime;
        }
        lastClickTime = curClickTime;
        return isFast;
    }

    private long lastClickTime = 0;
    /**
     * The minimum gap, in milliseconds, that a tap must exceed to count as a new tap.
     */
    private int clickIntervalMs = 2000;

    /**
     * This and getChildView are called from the constructor, so they must not depend on subclass
     * instance fields.
     */
    protected abstract int getLayoutResource();

    protected abstract View getChildView(int index);

    /**
     * May return null. The Momo shares return early on null; other callers use it directly.
     */
    protected abstract Activity getActivity();

    protected abstract void onShareResult(int index, int code, String message);

    protected abstract void onShareDataLoaded(int index, ShareVideoIndex shareVideoIndex);

    /**
     * This and getLogId are read on each tap, when the request is built, so changes take effect on
     * the next tap.
     */
    protected abstract String getVideoId();

    protected abstract String getLogId();

    protected abstract void setItemVisible(int index);

    protected abstract void setItemEnabled(int index);

    /**
     * Called after the popup closes, from the dismiss listener and from the cancel button; a
     * single cancel can call it twice.
     */
    protected abstract void onPopupDismissed();

    public abstract void setViewContainer(View containerview);
}
