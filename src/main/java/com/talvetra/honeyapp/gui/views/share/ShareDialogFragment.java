/*
 * Shows a full-width bottom sheet of share buttons; clicking a channel posts a
 * ShareVideoIndexRequest with videoId, a channel string and logId. Only when that request succeeds
 * does the click release any earlier handler, build a ShareBridge for the channel and pass the
 * response's web url, title, description and cover to shareVideo. Every channel writes to the one
 * shareHandler field, so only the latest handler is kept there, and each handler's listener shows
 * a toast and then releases and clears it. Callers set the ids before a click, and route activity
 * results through forwardActivityResult.
 */
package com.talvetra.honeyapp.gui.views.share;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.ShareVideoIndexRequest;
import com.talvetra.honeyapp.api.beans.ShareVideoIndex;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;
import com.talvetra.molive.gui.activities.MoliveSdkActivity;
import com.talvetra.molive.sdkbridge.ShareBridge;
import com.talvetra.molive.sdkbridge.momo.MomoShare;
import com.talvetra.molive.sdkbridge.qq.QqShare;
import com.talvetra.molive.sdkbridge.share.SinaWeiboShare;
import com.talvetra.molive.sdkbridge.wechat.WeixinShare;
import com.talvetra.molive.share.channel.ShareChannel;

@Deprecated
public class ShareDialogFragment extends BaseDialogLifeHoldFragment {

    private final String TAG = "ShareDialogFragment";

    /**
     * Assigned only in bindViews, which runs while the dialog is built; they are null before that.
     */
    TextView wxShareView;
    TextView pyqShareView;
    TextView wbShareView;
    TextView qzoneShareView;
    TextView qqShareView;
    TextView momoShareView;
    TextView momoDtShareView;
    TextView copyLinkView;
    Button cancelButton;
    /**
     * videoId and logId go unchanged into every ShareVideoIndexRequest; if the setters were never
     * called, null is sent.
     */
    String videoId;
    /**
     * Holds at most one live share at a time. A successful request replaces it, a listener
     * callback releases and clears it, dismiss releases it, and forwardActivityResult feeds
     * results to it.
     */
    ShareBridge shareHandler;
    String logId;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ShareDialogFragment() {

    }

    /**
     * Returns a new instance with an empty arguments bundle. The ids are not put in the bundle, so
     * a fragment that the system recreates starts with both ids null until the setters run again.
     */
    public static ShareDialogFragment dispatchResume(){
        Bundle bundle = new Bundle();
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        shareDialogFragment.setArguments(bundle);
        return shareDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a new dialog on each call; the content view, and with it every click listener, is
        // bound again each time.
        return collectLifeControls();
    }


    /**
     * requestWindowFeature has to come before setContentView, because Android throws once content
     * has been added to the window. windowAnimations is written directly into the window's current
     * attributes.
     */
    private Dialog collectLifeControls() {
        Dialog dialog = new Dialog(getActivity(), R.style.HoneyBottomDialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContentView());

        // A touch outside the sheet cancels the dialog.
        dialog.setCanceledOnTouchOutside(true);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Bottom gravity together with the full width below places the sheet along the bottom
        // edge; the changed params take effect only after setAttributes on the next line.
        params.gravity = Gravity.BOTTOM;
        // 内容宽度铺满
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);

        return dialog;
    }


    private View createContentView() {
        // The layout is inflated with no parent, so the window's own size and gravity set in
        // collectLifeControls decide where it sits.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.honey_fragment_share, null);
        // bindViews has to run first, because bindClickListeners dereferences the fields it fills
        // and would throw NullPointerException on null views.
        bindViews(view);
        bindClickListeners();
        return view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // DialogFragment creates the dialog before onCreateView, so getDialog() already returns
        // the dialog built by onCreateDialog here.
        Window window = getDialog().getWindow();
        // Only the layout's own background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // A dim amount of 0 leaves the screen behind the sheet undimmed. It runs after
        // super.onStart, so it is applied again each time the fragment starts.
        windowParams.dimAmount = 0f;
        window.setAttributes(windowParams);
    }

    private void bindViews(View view) {
        // Each lookup and cast assumes the id exists in honey_fragment_share with that view type;
        // a missing id gives null and later a NullPointerException when listeners are attached.
        wxShareView = (TextView) view.findViewById(R.id.wx_share);
        pyqShareView = (TextView) view.findViewById(R.id.pyq_share);
        wbShareView = (TextView) view.findViewById(R.id.wb_share);
        qzoneShareView = (TextView) view.findViewById(R.id.qzone_share);
        qqShareView = (TextView) view.findViewById(R.id.qq_share);
        momoShareView = (TextView) view.findViewById(R.id.momo_share);
        momoDtShareView = (TextView) view.findViewById(R.id.momo_dt_share);
        copyLinkView = (TextView) view.findViewById(R.id.copy_link);
        cancelButton = (Button) view.findViewById(R.id.cancel_btn);

    }

    private void bindClickListeners() {
        // This button sends the channel string "wx_timeline" to the server and hands
        // ShareChannel.WX_PY to the handler; the next button pairs "wx_friend" with WX_PYQ.
        wxShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share starts only in onSuccess. onError, onStart and onFinish do nothing
                // beyond calling ApiCallback, so this class shows no message when the request
                // fails.
                new ShareVideoIndexRequest(videoId, "wx_timeline",logId).post(new ApiCallback<ShareVideoIndex>() {
                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        // The earlier handler is released before a new one takes the field, so a
                        // share still waiting for its result is dropped, and its listener no
                        // longer matches the field.
                        if(shareHandler != null){
                            shareHandler.release();
                            shareHandler = null;
                        }
                        // WeixinShare is built without an Activity, while the other channel
                        // handlers take getActivity().
                        shareHandler = new WeixinShare(new com.talvetra.molive.share.channel.ShareListener() {
                            @Override
                            public void onSuccess() {
                                // The callbacks read the shareHandler field, not the instance they
                                // were built with, so they release and clear whichever handler is
                                // current when they fire.
                                MessageToaster.showShortText("分享成功");
                                shareHandler.release();
                                shareHandler = null;
                            }

                            @Override
                            public void onFailure() {
                                MessageToaster.showShortText("分享失败");
                                shareHandler.release();
                                shareHandler = null;
                            }

                            @Override
                            public void onCancel() {
                                MessageToaster.showShortText("分享取消");
                                shareHandler.release();
                                shareHandler = null;
                            }
                        });
                        // The argument order is web url, title, description, two empty strings and
                        // cover, then the channel. bean.getData() is used without a null check.
                        shareHandler.shareVideo(bean.getData().getWeb_url(), bean.getData().getTitle(), bean.getData().getDesc(), "", "", bean.getData().getCover(), ShareChannel.WX_PY);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        super.onError(errorCode, msg);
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

        pyqShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the button above; only the request string "wx_friend" and
                // ShareChannel.WX_PYQ differ.
                new ShareVideoIndexRequest(videoId, "wx_friend",logId).post(new ApiCallback<ShareVideoIndex>() {
                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        if(shareHandler != null){
                            shareHandler.release();
                            shareHandler = null;
                        }
                        shareHandler = new WeixinShare(new com.talvetra.molive.share.channel.ShareListener() {
                            @Override
                            public void onSuccess() {
                                MessageToaster.showShortText("分享成功");
                                shareHandler.release();
                                shareHandler = null;
                            }

                            @Override
                            public void onFailure() {
                                MessageToaster.showShortText("分享失败");
                                shareHandler.release();
                                shareHandler = null;

                            }

                            @Override
                            public void onCancel() {
                                MessageToaster.showShortText("分享取消");
                                shareHandler.release();
                                shareHandler = null;

                            }});
                        shareHandler.shareVideo(bean.getData().getWeb_url(), bean.getData().getTitle(), bean.getData().getDesc(), "", "", bean.getData().getCover(), ShareChannel.WX_PYQ);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        super.onError(errorCode, msg);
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

        wbShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is tagged "weibo", and the handler gets SINA_WB together with the
                // current Activity.
                new ShareVideoIndexRequest(videoId, "weibo",logId).post(new ApiCallback<ShareVideoIndex>() {
                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        if(shareHandler != null){
                            shareHandler.release();
                            shareHandler = null;
                        }
                        // SinaWeiboShare reports a cancel through onFailure and a failure through onCancel.
                        shareHandler = new SinaWeiboShare(getActivity(),new com.talvetra.molive.share.channel.ShareListener() {
                            @Override
                            public void onSuccess() {
                                MessageToaster.showShortText("分享成功");
                                shareHandler.release();
                                shareHandler = null;
                            }

                            @Override
                            public void onFailure() {
                                MessageToaster.showShortText("分享取消");
                                shareHandler.release();
                                shareHandler = null;
                            }

                            @Override
                            public void onCancel() {
                                MessageToaster.showShortText("分享失败");
                                shareHandler.release();
                                shareHandler = null;
                            }
                        });
                        shareHandler.shareVideo(bean.getData().getWeb_url(), bean.getData().getTitle(), bean.getData().getDesc(), "", "", bean.getData().getCover(), ShareChannel.SINA_WB);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        super.onError(errorCode, msg);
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

        qzoneShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qzone and qq buttons both build a QqShare. They differ only in the request
                // string and in QZONE versus QQ_FRIEND.
                new ShareVideoIndexRequest(videoId, "qzone",logId).post(new ApiCallback<ShareVideoIndex>() {
                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        if(shareHandler != null){
                            shareHandler.release();
                            shareHandler = null;
                        }
                        shareHandler = new QqShare(getActivity(),new com.talvetra.molive.share.channel.ShareListener() {
                            @Override
                            public void onSuccess() {
                                MessageToaster.showShortText("分享成功");
                                shareHandler.release();
                                shareHandler = null;
                            }

                            @Override
                            public void onFailure() {
                                MessageToaster.showShortText("分享失败");
                                shareHandler.release();
                                shareHandler = null;
                            }

                            @Override
                            public void onCancel() {
                                MessageToaster.showShortText("分享取消");
                                shareHandler.release();
                                shareHandler = null;
                            }
                        });
                        shareHandler.shareVideo(bean.getData().getWeb_url(), bean.getData().getTitle(), bean.getData().getDesc(), "", "", bean.getData().getCover(), ShareChannel.QZONE);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        super.onError(errorCode, msg);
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


        qqShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request string "qq" matches the one the copy-link button sends further down.
                new ShareVideoIndexRequest(videoId, "qq",logId).post(new ApiCallback<ShareVideoIndex>() {
                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        if(shareHandler != null){
                            shareHandler.release();
                            shareHandler = null;
                        }
                        shareHandler = new QqShare(getActivity(),new com.talvetra.molive.share.channel.ShareListener() {
                            @Override
                            public void onSuccess() {
                                MessageToaster.showShortText("分享成功");
                                shareHandler.release();
                                shareHandler = null;
                            }

                            @Override
                            public void onFailure() {
                                MessageToaster.showShortText("分享失败");
                                shareHandler.release();
                                shareHandler = null;
                            }

                            @Override
                            public void onCancel() {
                                MessageToaster.showShortText("分享取消");
                                shareHandler.release();
                                shareHandler = null;
                            }
                        });
                        shareHandler.shareVideo(bean.getData().getWeb_url(), bean.getData().getTitle(), bean.getData().getDesc(), "", "", bean.getData().getCover(), ShareChannel.QQ_FRIEND);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        super.onError(errorCode, msg);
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

        momoShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareVideoIndexRequest(videoId, "momo",logId).post(new ApiCallback<ShareVideoIndex>() {
                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        if(shareHandler != null){
                            shareHandler.release();
                            shareHandler = null;
                        }
                        // Returning here leaves shareHandler null, because the earlier one was
                        // cleared just above, so a later dismiss or forwardActivityResult does
                        // nothing.
                        if(getActivity() == null){
                            return;
                        }
                        // MomoShare reports a cancel through onFailure and a failure through onCancel.
                        shareHandler = new MomoShare(getActivity(),new com.talvetra.molive.share.channel.ShareListener() {
                            @Override
                            public void onSuccess() {
                                MessageToaster.showShortText("分享成功");
                                shareHandler.release();
                                shareHandler = null;
                            }

                            @Override
                            public void onFailure() {
                                MessageToaster.showShortText("分享取消");
                                shareHandler.release();
                                shareHandler = null;
                            }

                            @Override
                            public void onCancel() {
                                MessageToaster.showShortText("分享失败");
                                shareHandler.release();
                                shareHandler = null;
                            }
                        });
                        // MoliveSdkActivity is started before the share is handed to the handler.
                        // A detached fragment has already returned above, so getActivity() is set
                        // here.
                        getActivity().startActivity(new Intent(getActivity(), MoliveSdkActivity.class));
                        // The momo button sends MOMO_PY; the momofeed button below has the same
                        // steps but sends MOMO_DT.
                        shareHandler.shareVideo(bean.getData().getWeb_url(), bean.getData().getTitle(), bean.getData().getDesc(), "", "", bean.getData().getCover(), ShareChannel.MOMO_PY);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        super.onError(errorCode, msg);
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

        momoDtShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is tagged "momofeed", and the handler is given ShareChannel.MOMO_DT
                // further down.
                new ShareVideoIndexRequest(videoId, "momofeed",logId).post(new ApiCallback<ShareVideoIndex>() {
                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        if(shareHandler != null){
                            shareHandler.release();
                            shareHandler = null;
                        }
                        if(getActivity() == null){
                            return;
                        }
                        // These callbacks release and then clear the handler.
                        // MomoShare reports a cancel through onFailure and a failure through onCancel.
                        shareHandler = new MomoShare(getActivity(),new com.talvetra.molive.share.channel.ShareListener() {
                            @Override
                            public void onSuccess() {
                                MessageToaster.showShortText("分享成功");
                                shareHandler.release();
                                shareHandler = null;
                            }

                            @Override
                            public void onFailure() {
                                MessageToaster.showShortText("分享取消");
                                shareHandler.release();
                                shareHandler = null;
                            }

                            @Override
                            public void onCancel() {
                                MessageToaster.showShortText("分享失败");
                                shareHandler.release();
                                shareHandler = null;
                            }
                        });
                        // The steps run in the same order as in the momo branch: MoliveSdkActivity
                        // is started, then shareVideo is called.
                        getActivity().startActivity(new Intent(getActivity(), MoliveSdkActivity.class));
                        shareHandler.shareVideo(bean.getData().getWeb_url(), bean.getData().getTitle(), bean.getData().getDesc(), "", "", bean.getData().getCover(), ShareChannel.MOMO_DT);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        super.onError(errorCode, msg);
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

        copyLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This request is tagged "qq", the same as the qq button, and only its web url is
                // used. No ShareBridge is created, so shareHandler is left as it is.
                new ShareVideoIndexRequest(videoId, "qq",logId).post(new ApiCallback<ShareVideoIndex>() {
                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        ClipboardManager myClipboard;
                        // getContext() returns null once the fragment is detached, and then the
                        // copy is skipped.
                        if(getContext() == null){
                            return;
                        }
                        myClipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // "text" is only the clip's label; the copied content is the web url
                        // alone.
                        ClipData myClip = ClipData.newPlainText("text", bean.getData().getWeb_url());
                        myClipboard.setPrimaryClip(myClip);
                        Toast.makeText(getContext(), "复制链接到剪贴板", Toast.LENGTH_SHORT).show();
                        // Calls the overridden dismiss, which also releases any handler left from
                        // an earlier share.
                        dismiss();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        super.onError(errorCode, msg);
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

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden dismiss, so a pending handler is released as well.
                dismiss();
            }
        });

    }


    /**
     * Uses a fixed tag, so findFragmentByTag("ShareDialogFragment") returns the dialog most
     * recently shown this way.
     */
    public void show(FragmentManager fm) {
        super.show(fm, "ShareDialogFragment");
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Returns the stored logId, or null if none was set, with no other effect.
     */
    public String dispatchPause(){
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    /**
     * Nothing in this class receives activity results, so the host must call this from its own
     * onActivityResult. If no share is pending, or a listener has already cleared the field, the
     * call does nothing.
     */
    public void forwardActivityResult(int requestCode, int resultCode, Intent data){
        if(shareHandler != null){
            shareHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void dismiss() {
        // The dialog is closed first and the handler released after it. The field still points at
        // the released handler until a listener callback or the next share replaces it.
        super.dismiss();
        if(shareHandler != null){
            shareHandler.release();
        }
    }
}
