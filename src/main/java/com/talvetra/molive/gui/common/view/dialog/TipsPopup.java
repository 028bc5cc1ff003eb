/*
 * Shows short tips in a floating layer placed above an anchor view, centered on it and shifted
 * back inside an edge margin when it would cross the left or right side of the screen. Each show
 * method clears the shared container, inflates a tip layout into it, optionally adds an arrow
 * image, measures the result and positions it; the timed variants then post a delayed dismiss
 * message to the handler. Each dismiss listener this class installs clears the handler, so a tip
 * closed early does not trigger a later dismiss. TipsDismissListener is told only when the user
 * closes the tip by tapping it or, in the full-screen touch tip, by pressing or moving.
 */
package com.talvetra.molive.gui.common.view.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.talvetra.molive.gui.common.view.popup.FloatLayer;

import java.io.File;
import java.util.List;

public class TipsPopup extends FloatLayer {

    /**
     * Passed as a duration to mean no auto-dismiss message is posted.
     */
    public static final int NO_DURATION = -1;

    /**
     * Default display time in milliseconds for showTip and showInfoTip.
     */
    public static final int DEFAULT_DURATION = 8000;

    public static final int MAX_THUMBS = 4;

    private static final int MSG_DISMISS = 0;

    private LinearLayout container;

    private TextView tipsContent;

    private TextView infoView;

    /**
     * Minimum gap in pixels between the popup and the left or right screen edge, computed once
     * from DeviceInfoUtil.dipToPx(8) when the class loads.
     */
    public static final int edgeMargin = DeviceInfoUtil.dipToPx(8.0F);

    public interface TipsDismissListener {
        void onDismissed();
    }

    TipsDismissListener dismissListener;

    /**
     * Created without a Looper argument, so it handles messages on the looper of the thread that
     * builds the popup; the only message it acts on is MSG_DISMISS.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_DISMISS) {
                dismiss();
            }
        }
    };

    public TipsPopup(Context context) {
        super(context);
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        setContentView(container);
        // Wraps both dimensions; the full-screen and slide methods switch the width to
        // MATCH_PARENT and nothing switches it back for later calls on this popup.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(0);
        setTouchMode(1);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 is MSG_DISMISS: the pending timer is dropped before the listener runs and the
                // popup closes.
                handler.removeMessages(0);
                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }
                dismiss();
            }
        });
        // Clearing the handler on every dismissal stops a timer from an earlier show firing after
        // the popup has already closed.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    public void showTip(final View anchor, String tips) {
        showTimedTip(anchor, tips, DEFAULT_DURATION);
    }

    public void showPersistentTip(final View anchor, String tips) {
        showTimedTip(anchor, tips, NO_DURATION);
    }

    public void showTimedTip(final View anchor, String tips, int showDutation) {
        // Arrow id 0 means no arrow image is added.
        showTipView(anchor, tips, "", R.layout.honey_view_normal_htips, 0);
        // With DEFAULT_DURATION the handler dismisses the popup 8000 ms later; NO_DURATION leaves
        // it up until tapped or dismissed elsewhere.
        if (NO_DURATION != showDutation) {
            handler.sendEmptyMessageDelayed(MSG_DISMISS, showDutation);
        }
    }

    public void showInfoTip(final View anchor, String tips) {
        showInfoTimedTip(anchor, tips, "", DEFAULT_DURATION);
    }

    public void showTimedInfoTip(final View anchor, String tips, int showDuration) {
        showInfoTimedTip(anchor, tips, "", showDuration);
        if (NO_DURATION != showDuration) {
            handler.sendEmptyMessageDelayed(MSG_DISMISS, showDuration);
        }
    }

    public void showPersistentInfoTip(View anchor, String tips) {
        showInfoTimedTip(anchor, tips, "", NO_DURATION);
    }

    public void showInfoTimedTip(final View anchor, String tips, String info, int showDutation) {
        // The info variant adds the top arrow image under the tip, which showTipView slides so it
        // points at the anchor's center.
        int arrowImgId = R.drawable.honey_arrow_top_htips;
        showTipView(anchor, tips, info, R.layout.honey_view_normal_htips, arrowImgId);
        if (NO_DURATION != showDutation) {
            handler.sendEmptyMessageDelayed(MSG_DISMISS, showDutation);
        }
    }

    public void showFullScreenTip(final View anchor, CharSequence tips) {
        // Full-width tip with an arrow and no timer; it stays up until dismissed.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        showTipView(anchor, tips, "", R.layout.honey_view_full_screen_htips, R.drawable.honey_arrow_top_full_htips);
    }

    public void showFullScreenTouchTip(View anchor, CharSequence tips) {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchMode(2);
        showTipView(anchor, tips, "", R.layout.honey_view_full_screen_htips, 0);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press or move anywhere notifies the listener and closes the tip
                if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
                    return false;
                }
                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }
                dismiss();
                return true;
            }
        });
    }

    public void showSlideTip(View anchor, CharSequence tips) {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchMode(2);
        // Passing slide = true makes showTipView start the layout's arrow animation and replace
        // the dismiss listener.
        showTipView(anchor, tips, "", R.layout.honey_view_slide_htips, 0, true);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press or move anywhere closes the tip
                if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
                    return false;
                }
                dismiss();
                return true;
            }
        });
    }

    /**
     * Builds the thumbnail tip by hand instead of through showTipView, with the same centering and
     * edge clamping; any pending dismiss is cancelled and no new timer is posted.
     */
    public void showVideoThumbs(final View anchor, List<String> mThumbList, final View.OnClickListener listener) {
        if (anchor == null) {
            return;
        }
        handler.removeMessages(MSG_DISMISS);
        final int anchorWidth = anchor.getWidth();
        container.removeAllViews();
        View mTipsRoot = LayoutInflater.from(getContext()).inflate(R.layout.honey_view_generate_video_htips, null);
        View generateButton = mTipsRoot.findViewById(R.id.tv_generate_video_htips);
        LinearLayout thumbRoot = (LinearLayout) mTipsRoot.findViewById(R.id.lv_thumb_list_htips);
        int maxCount = MAX_THUMBS;
        // At most MAX_THUMBS images: 6 paths show the first 4, 2 paths show 2.
        if (mThumbList.size() <= MAX_THUMBS) {
            maxCount = mThumbList.size();
        }
        for (int i = 0; i < maxCount; i++) {
            MoliveImageView mIv = new MoliveImageView(getContext());
            mIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String videoPath = mThumbList.get(i);
            com.bumptech.glide.Glide.with(getContext()).load(new File(videoPath)).load(new File(videoPath)).centerCrop().into(mIv);
            // Each thumbnail is a 45dp square with a 2dp gap after every one except the last.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceInfoUtil.dipToPx(45.0F), DeviceInfoUtil.dipToPx(45.0F));
            if (i != maxCount - 1) {
                params.rightMargin = DeviceInfoUtil.dipToPx(2.0F);
            }
            thumbRoot.addView(mIv, params);
        }
        // The tip closes before the caller's listener gets the click; a null listener just closes
        // it.
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        container.addView(mTipsRoot);
        ImageView imageTr = new ImageView(getContext());
        imageTr.setImageResource(R.drawable.honey_arrow_top_htips);
        // The arrow spans the full width, so its image sits at the container's center until
        // translated below.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageTr.setLayoutParams(lp);
        container.addView(imageTr);
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int menuWidth = container.getMeasuredWidth();
        int menuHeight = container.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int finalX = -menuWidth / 2 + anchorWidth / 2 + location[0];
        int finalY = -menuHeight + location[1];
        int xOff;
        int yOff;
        int screenWidth = DeviceInfoUtil.getScreenWidth();
        int menuRight = finalX + menuWidth;
        int menuLeft = finalX;
        xOff = finalX;
        yOff = finalY;
        if (menuRight > screenWidth - edgeMargin) {
            xOff -= (menuRight - (screenWidth - edgeMargin));
        } else if (menuLeft < edgeMargin) {
            xOff += (edgeMargin - menuLeft);
        }
        if (imageTr != null) {
            imageTr.setTranslationX(finalX - xOff);
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, xOff, yOff);
    }

    private void showTipView(final View anchor, CharSequence tips, CharSequence info, @LayoutRes int layoutResId, int arrowImgId) {
        showTipView(anchor, tips, info, layoutResId, arrowImgId, false);
    }

    private void showTipView(final View anchor, CharSequence tips, CharSequence info, @LayoutRes int layoutResId, int arrowImgId, boolean slide) {
        if (anchor == null) {
            return;
        }
        // Drops a dismiss timer from a previous tip, since the same popup is being refilled.
        handler.removeMessages(MSG_DISMISS);
        final int anchorWidth = anchor.getWidth();
        final int anchorHeight = anchor.getHeight();
        container.removeAllViews();
        View mTipsRoot = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        tipsContent = (TextView) mTipsRoot.findViewById(R.id.tv_tips_content_htips);
        infoView = (TextView) mTipsRoot.findViewById(R.id.tv_tips_info_htips);
        tipsContent.setText(tips);
        // Some tip layouts have no info view; infoView is then null and the info text is ignored.
        if (infoView != null) {
            infoView.setText(info);
            infoView.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
        }
        container.addView(mTipsRoot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView imageTr = null;
        if (arrowImgId > 0) {
            imageTr = new ImageView(getContext());
            imageTr.setImageResource(arrowImgId);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageTr.setLayoutParams(lp);
            container.addView(imageTr);
        }
        // Measured with no constraints to learn the natural size, which the position math needs
        // before the popup is on screen.
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int menuWidth = container.getMeasuredWidth();
        int menuHeight = container.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Centers the popup horizontally on the anchor and puts its bottom at the anchor's top, in
        // window coordinates. Example: anchor at x = 1000 with width 60 and a popup 300 wide gives
        // finalX = 1000 + 30 - 150 = 880.
        int finalX = -menuWidth / 2 + anchorWidth / 2 + location[0];
        int finalY = -menuHeight + location[1];
        int xOff;
        int yOff;
        int screenWidth = DeviceInfoUtil.getScreenWidth();
        int menuRight = finalX + menuWidth;
        int menuLeft = finalX;
        xOff = finalX;
        yOff = finalY;
        // Continuing the example on a 1080-px screen with edgeMargin 24: the right edge 1180
        // exceeds 1056, so xOff = 880 - 124 = 756. The left edge is checked only when the right
        // one fits, so a popup wider than the screen is aligned by its right margin.
        if (menuRight > screenWidth - edgeMargin) {
            xOff -= (menuRight - (screenWidth - edgeMargin));
        } else if (menuLeft < edgeMargin) {
            xOff += (edgeMargin - menuLeft);
        }
        // Moves the arrow by the amount the popup was shifted, in the opposite direction, so it
        // stays over the anchor's center; in the example it moves 124 px right.
        if (imageTr != null) {
            imageTr.setTranslationX(finalX - xOff);
        }
        if (slide) {
            // Looked up after the content is filled; the slide layout is expected to contain this
            // arrow view, whose background becomes the animation drawable.
            ImageView arrowImage = (ImageView) findViewById(R.id.iv_arrow_htips);
            arrowImage.setBackgroundResource(R.drawable.slide_tip_arrow_anim);
            final AnimationDrawable arrowAnimation = (AnimationDrawable) arrowImage.getBackground();
            showAtLocation(anchor, Gravity.NO_GRAVITY, xOff, yOff);
            // The animation starts 500 ms after the popup is shown, posted on the anchor's message
            // queue.
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    arrowAnimation.start();
                }
            }, 500);
            // Replaces the constructor's dismiss listener on this popup: the new one also stops
            // the arrow animation, and it stays in place for later shows.
            setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (arrowAnimation != null && arrowAnimation.isRunning()) {
                        arrowAnimation.stop();
                    }
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            });
        } else {
            if (arrowImgId > 0) {
                // Only for tips with an arrow: when DeviceInfoUtil.getKeyboardHeight() exceeds the
                // status bar plus navigation bar height, the popup is drawn higher by the status
                // bar height.
                int diffHeight = DeviceInfoUtil.getKeyboardHeight();
                if (diffHeight > DeviceInfoUtil.getStatusBarHeight() + DeviceInfoUtil.getNavigationBarHeight(getContext())) {
                    int paddingTop = DeviceInfoUtil.getStatusBarHeight();
                    showAtLocation(anchor, Gravity.NO_GRAVITY, xOff, yOff - paddingTop);
                    return;
                }
            }

            showAtLocation(anchor, Gravity.NO_GRAVITY, xOff, yOff);
        }
    }

    public void setDismissListener(TipsDismissListener listener) {
        // Called only from user dismissal paths, a tap on the tip or the full-screen touch tip's
        // interceptor; timer dismissal does not call it.
        this.dismissListener = listener;
    }
}
