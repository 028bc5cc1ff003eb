/*
 * Shows a share sheet pinned to the bottom of the screen with three share targets. Tapping a
 * target first posts a ShareVideoIndexRequest for the current videoId, tagged with a channel
 * string. Only when that request succeeds are the returned web URL, title, description and cover
 * handed to the WeChat or Sina Weibo share bridge. The bridge reports the outcome through a
 * ShareListener that shows a short toast. videoId is read at tap time, so setVideoId must run
 * before the user taps a target.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.ShareVideoIndexRequest;
import com.talvetra.honeyapp.api.beans.ShareVideoIndex;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;
import com.talvetra.molive.sdkbridge.share.SinaWeiboShare;
import com.talvetra.molive.sdkbridge.wechat.WeixinShare;
import com.talvetra.molive.share.channel.ShareChannel;
import com.talvetra.molive.share.channel.ShareListener;

public class SignInDialogFragment extends BaseDialogLifeHoldFragment {

    /**
     * Declared but not read anywhere in this class.
     */
    private final String logTag = "SignInDialogFragment";
    TextView timelineTv;
    TextView friendTv;
    TextView weiboTv;
    Button actionButton;
    /**
     * Stays null until setVideoId is called, and it is read inside each click handler rather than
     * when the dialog is built. It can therefore be set before or after show, as long as that
     * happens before a tap.
     */
    String videoId;

    /**
     * The arguments Bundle is empty and carries no video id, so callers must still call
     * setVideoId.
     */
    public static SignInDialogFragment newInstance() {
        Bundle args = new Bundle();
        SignInDialogFragment fragment = new SignInDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each call builds a fresh dialog, which means the content view is inflated again and the
     * click listeners are rebound every time the dialog is created.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return createDialog();
    }


    private Dialog createDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.HoneyBottomDialog);
        // The enter and exit animation is set through the window attributes, separately from the
        // dialog theme passed to the constructor.
        dialog.getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationStyle;
        // Android requires window features to be requested before any content is set, so this call
        // must stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContentView());
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // The window's layout params are changed and then written back with setAttributes. Without
        // that write, the bottom gravity and the full width would not take effect.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return dialog;
    }

    private View createContentView() {
        // Inflating with a null parent means the root layout params from the XML are not applied.
        // The window width set in createDialog decides how wide the sheet is instead.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.honey_fragment_share, null);
        // Binding must come first, because setShareClickListeners attaches listeners to the fields
        // filled here, and those fields are null before this call.
        bindViews(view);
        setShareClickListeners();
        return view;
    }

    private void bindViews(View view) {
        // Each field is bound to a different view id; the three click handlers below each use one
        // of these fields.
        timelineTv = (TextView) view.findViewById(R.id.wx_share);
        friendTv = (TextView) view.findViewById(R.id.pyq_share);
        weiboTv = (TextView) view.findViewById(R.id.wb_share);

    }


    private void setShareClickListeners() {


        // On a tap, the index request is posted with the tag "wx_timeline", and a successful
        // response is shared through WeixinShare with ShareChannel.WX_PY.
        timelineTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareVideoIndexRequest(videoId, "wx_timeline").post(new ApiCallback<ShareVideoIndex>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        // All four share values come from bean.getData(). The two middle arguments
                        // are passed as empty strings.
                        new WeixinShare(new ShareListener() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onFailure() {
                                Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(getContext(), "分享取消", Toast.LENGTH_SHORT).show();
                            }
                        }).shareWebpageUrl(bean.getData().getWeb_url(), bean.getData().getTitle(), bean.getData().getDesc(), "", "", bean.getData().getCover(), ShareChannel.WX_PY);
                    }

                    // Only the superclass handler runs here. No toast comes from this class, and
                    // no share is started when the index request fails.
                    @Override
                    public void onError(int ec, String em) {
                        super.onError(ec, em);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }
        });
        // On a tap, the index request is posted with the tag "wx_friend", and a successful
        // response is shared through WeixinShare with ShareChannel.WX_PYQ.
        friendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new ShareVideoIndexRequest(videoId, "wx_friend").post(new ApiCallback<ShareVideoIndex>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        new WeixinShare(new ShareListener() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onFailure() {
                                Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(getContext(), "分享取消", Toast.LENGTH_SHORT).show();
                            }
                        }).shareWebpageUrl(bean.getData().getWeb_url(), bean.getData().getTitle(), bean.getData().getDesc(), "", "", bean.getData().getCover(), ShareChannel.WX_PYQ);
                    }

                    @Override
                    public void onError(int ec, String em) {
                        super.onError(ec, em);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }
        });
        // On a tap, the index request is posted with the tag "weibo". A successful response is
        // shared through SinaWeiboShare, which, unlike WeixinShare, is built with the activity.
        weiboTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareVideoIndexRequest(videoId, "weibo").post(new ApiCallback<ShareVideoIndex>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ShareVideoIndex bean) {
                        super.onSuccess(bean);
                        // The toasts use getContext() at callback time, so they depend on the
                        // fragment still being attached when the share bridge calls back.
                        new SinaWeiboShare(getActivity(), new ShareListener() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onFailure() {
                                Toast.makeText(getContext(), "分享取消", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        ).shareWebpageUrl(bean.getData().getWeb_url(), bean.getData().getTitle(), bean.getData().getDesc(), "", "", bean.getData().getCover(), ShareChannel.SINA_WB);
                    }

                    @Override
                    public void onError(int ec, String em) {
                        super.onError(ec, em);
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
     * Shows the dialog under the fixed fragment tag "SignInDialogFragment".
     */
    public void show(FragmentManager fm) {

        super.show(fm, "SignInDialogFragment");
    }

    /**
     * Stores the id that the next tap on a share target will send in its ShareVideoIndexRequest.
     */
    public void setVideoId(String id) {
        videoId = id;
    }
}
