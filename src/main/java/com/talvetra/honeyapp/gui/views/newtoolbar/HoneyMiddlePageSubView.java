/*
 * Shows the camera page's toolbar controls and fades them in step with the pager. Page-change
 * calls set its visibility and alpha: onPageScrolled does it directly, and onPageSelected defers
 * the work to MiddlePageRunnable. Clicks go to the MiddleCallback set with setImiddlMethod, and do
 * nothing until one is set. The sending badge gets the same page position on every scroll and
 * whenever initCurrentItemView runs.
 */
package com.talvetra.honeyapp.gui.views.newtoolbar;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.HoneySpecialToolbar;
import com.talvetra.molive.gui.common.view.MoliveImageView;

/**
 * Toolbar part of the home camera page (page 1): my avatar (opens my profile), the messages
 * button with its unread count, and the badge of videos being sent.
 */
public class HoneyMiddlePageSubView extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Index of the camera page in the pager; each fade is computed relative to it.
     */
    private static final int PAGE = 1;

    private MoliveImageView avatarView;
    private TextView unreadView;
    private HoneySendingView sendingView;
    private HoneySpecialToolbar.MiddleCallback listener;

    public HoneyMiddlePageSubView(@NonNull Context context) {
        super(context);
        initView();
    }

    public HoneyMiddlePageSubView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HoneyMiddlePageSubView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.honey_middle_page_toolbar, this);
        avatarView = (MoliveImageView) findViewById(R.id.middle_avatar_iv);
        unreadView = (TextView) findViewById(R.id.middle_unread_tv);
        sendingView = (HoneySendingView) findViewById(R.id.middle_sending_view);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.showProfileDialog();
                }
            }
        });
        findViewById(R.id.middle_message_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.showContent();
                }
            }
        });
        // The unread count starts hidden.
        setUnreadCount(0);
    }

    public void setImiddlMethod(HoneySpecialToolbar.MiddleCallback cb) {
        listener = cb;
    }

    public void setUnreadCount(int num) {
        unreadView.setText(String.valueOf(num));
        // A count of zero or less hides the view, though its text is still updated.
        unreadView.setVisibility(num > 0 ? VISIBLE : GONE);
    }

    public void setAvatarImage(Uri imageUri) {
        avatarView.setImageURI(imageUri);
    }

    public void refreshSendingView() {
        sendingView.updateView();
    }

    /** Shows the controls only on the camera page and puts the sending badge in step. */
    public void initCurrentItemView(int position) {
        setVisibility(position == PAGE ? VISIBLE : GONE);
        // Resets any partial fade left over from a scroll.
        setAlpha(1);
        sendingView.setPosition(position, 0);
        sendingView.updateView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fades in while swiping from page 0 to the camera page and out towards page 2.
        if (position == PAGE - 1) {
            // Example: position 0 with offset 0.5 gives alpha 0.5. Below 0.01 the view is set
            // GONE, so a nearly invisible toolbar takes no clicks.
            setAlpha(positionOffset);
            setVisibility(positionOffset > 0.01f ? VISIBLE : GONE);
        } else if (position == PAGE) {
            // Example: on the camera page, offset 0.25 towards page 2 gives alpha 0.75. Past 0.99
            // the view is removed.
            setAlpha(1 - positionOffset);
            setVisibility(positionOffset > 0.99f ? GONE : VISIBLE);
        } else {
            // Any other position hides it, e.g. page 2 at rest.
            setVisibility(GONE);
        }
        sendingView.setPosition(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // Posted to the view's message queue, so it runs after this page-change callback has
        // returned.
        post(MiddlePageRunnable.create(this, position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
