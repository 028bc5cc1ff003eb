/*
 * initDatas loads the video profile for the intent's id. On success it hides the loading view,
 * binds the data and starts showing the card, opening the comments if the intent asks. On error,
 * both the dialog button and dismissing the dialog close the screen. The card pauses in onPause
 * and is released in onDestroy. The FullScreenController methods do nothing here: there is no
 * keyboard padding and no translation.
 */
package com.talvetra.honeyapp.gui.activities;

import android.content.DialogInterface;
import android.view.View;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.GetVideoProfileRequest;
import com.talvetra.honeyapp.api.beans.VideoProfileGet;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivityWithDarkTheme;
import com.talvetra.honeyapp.gui.FullScreenController;
import com.talvetra.honeyapp.gui.views.videolistview.SingleCardView;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;

/**
 * Plays one video, opened from a message or a link (video and comments gotos), and opens its
 * comments when asked. A video that is gone shows a dialog that closes the screen.
 */
public class HoneySingleVideoActivity extends BaseHoneyLifeHoldActivityWithDarkTheme implements FullScreenController {
    /**
     * Intent extra keys: the id of the video to load, and whether to open its comments once it is
     * shown.
     */
    public static final String VIDEO_ID = "video_id";
    public static final String SHOW_COMMENT = "show_comment";

    private SingleCardView cardView;
    private View loadingView;

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_single_video;
    }

    @Override
    protected void initViews() {
        cardView = (SingleCardView) findViewById(R.id.single_card_view);
        loadingView = findViewById(R.id.single_video_loading);
        // The card gets this activity as its lifecycle holder.
        cardView.setILifeHoldable(this);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.single_video_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initDatas() {
        // Read once before the request, so the callback uses the value from the launch intent.
        final boolean showComment = getIntent().getBooleanExtra(SHOW_COMMENT, false);
        // holdBy(this) ties the request to this activity's lifecycle.
        new GetVideoProfileRequest(getIntent().getStringExtra(VIDEO_ID)).holdBy(this).post(new ApiCallback<VideoProfileGet>() {
            @Override
            public void onSuccess(VideoProfileGet bean) {
                super.onSuccess(bean);
                loadingView.setVisibility(View.GONE);
                cardView.bindData(bean.getData(), false, null);
                // onShow follows bindData, so the card has its data before it starts.
                cardView.onShow();
                if (showComment) {
                    // Comments open only after the data is bound and shown.
                    cardView.showComments();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                loadingView.setVisibility(View.GONE);
                // Any error code is shown as a deleted video. Tapping the button finishes the
                // activity.
                HalfAlertDialog dialog = HalfAlertDialog.create(HoneySingleVideoActivity.this,
                        R.string.honey_video_has_delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                // Back or a tap outside also closes the screen, so the user is not left on an
                // empty player.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void doLoadMore() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the screen leaves the foreground.
        cardView.pauseVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, so the card is released at the very end.
        cardView.release();
    }

    /**
     * Empty on purpose: this screen never pads for the keyboard.
     */
    @Override
    public void processFullScreen() {
    }

    @Override
    public View getVideoContainer() {
        return cardView;
    }

    @Override
    public boolean needTranslate() {
        // Both return false, so this container is never moved for the keyboard.
        return false;
    }

    @Override
    public boolean translateOver() {
        return false;
    }
}
