/*
 * Profile header for the signed-in user: it inflates its layout, fills the avatar, name, intro,
 * counts and track texts from a UserProfileMy.DataEntity, and forwards taps on the fans and
 * following labels to a HeadViewClickListener. setAllData also installs an avatar tap counter that
 * shares lastClickTime and clickCount across taps and shows a toast with the current user id after
 * six quick taps. The avatar counter only works after setAllData has run with non-null data. The
 * click listener can be set at any time, because it is checked on each tap.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.talvetra.framework.view.toast.Toaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.UserProfileMy;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.MoliveImageView;

/**
 * Desc: 自己的个人主页头部
 */
public class HoneyMyProfileHeaderView extends FrameLayout implements View.OnClickListener {

    /**
     * Time in milliseconds of the last counted avatar tap. It is set to 0 whenever a run of taps
     * breaks or completes, and it works with clickCount further down.
     */
    private long lastClickTime;

    /**
     * Every constructor calls initViews after super, so the child view fields are set before any
     * setter can use them.
     */
    public HoneyMyProfileHeaderView(Context context) {
        super(context);
        initViews(context, null);
    }

    public HoneyMyProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public HoneyMyProfileHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HoneyMyProfileHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    MoliveImageView avatarView;
    EmoteTextView nicknameView;
    EmoteTextView wordsView;
    EmoteTextView fansMarkView;
    EmoteTextView fansNumView;
    EmoteTextView followingMarkView;
    EmoteTextView followingNumView;
    EmoteTextView trackView;
    EmoteTextView trackIntroView;
    HeadViewClickListener headViewClickListener;

    /**
     * Only the fans and following labels register this view as their click listener. The avatar
     * gets its own listener later, in setAllData. The setters need these fields to be filled
     * first.
     */
    protected void initViews(Context context, AttributeSet attrs) {
        inflate(context, R.layout.honey_view_my_profile_header, this);
        avatarView = (MoliveImageView) findViewById(R.id.profile_avatar);
        nicknameView = (EmoteTextView) findViewById(R.id.profile_nickname);
        wordsView = (EmoteTextView) findViewById(R.id.profile_words);
        fansMarkView = (EmoteTextView) findViewById(R.id.fans_mark);
        fansMarkView.setOnClickListener(this);
        fansNumView = (EmoteTextView) findViewById(R.id.fans_num);
        followingMarkView = (EmoteTextView) findViewById(R.id.following_mark);
        followingMarkView.setOnClickListener(this);
        followingNumView = (EmoteTextView) findViewById(R.id.following_num);
        trackView = (EmoteTextView) findViewById(R.id.track_tv);
        trackIntroView = (EmoteTextView) findViewById(R.id.track_intro_tv);
    }


    /**
     * With null data nothing changes and no avatar listener is installed. The counts are turned
     * into strings so setText shows them as text. Each call installs a fresh avatar listener, but
     * the tap state lives in fields, so a run in progress carries over.
     */
    public void setAllData(UserProfileMy.DataEntity data) {
        if (data != null) {
            avatarView.setImageURI(Uri.parse(DeviceInfoUtil.getAlbumSmallUrl(data.getAvatar())));
            nicknameView.setText(data.getName());
            wordsView.setText(data.getIntro());
            fansNumView.setText(data.getFans_count() + "");
            followingNumView.setText(data.getFollowing_count() + "");
            trackView.setText(data.getTrack_button());
            trackIntroView.setText(data.getTrack());

            // 一秒内连续点击头像6次，显示当前用户id
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first tap of a run starts the clock. Each tap must come less than 1000
                    // ms after the previous counted one. For example, taps at 0, 400, 800, 1200,
                    // 1600 and 2000 ms bring clickCount to 6 and show the toast.
                    if (clickCount == 0) {
                        lastClickTime = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - lastClickTime < 1000) {
                        clickCount++;
                        lastClickTime = System.currentTimeMillis();
                        if (clickCount == 6) {
                            String s = "你的用户id是" + UserManager.getInstance().getUserId();
                            Toaster.show(s);
                            clickCount = 0;
                            lastClickTime = 0;
                        }
                    } else {
                        // A gap of 1000 ms or more ends the run, and this tap is not counted. The
                        // next tap sees clickCount 0 and starts a new run.
                        clickCount = 0;
                        lastClickTime = 0;
                    }
                }
            });
        }
    }

    /**
     * The string is parsed as given, without the album URL conversion that setAllData applies.
     */
    public void setmAvator(String avator) {
        avatarView.setImageURI(Uri.parse(avator));
    }


    /**
     * Taps are dispatched by view id. With no listener set, the taps are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.following_mark) {
            if (headViewClickListener != null)
                headViewClickListener.onFollowingClick();
        } else if (view.getId() == R.id.fans_mark) {
            if (headViewClickListener != null) {
                headViewClickListener.onFansClick();
            }
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops the forwarding.
     */
    public void setOnHeadViewClickListener(HeadViewClickListener headViewClickListener) {
        this.headViewClickListener = headViewClickListener;
    }


    public interface HeadViewClickListener {
        void onFollowingClick();

        void onFansClick();
    }


    /**
     * Number of counted taps in the current avatar run, from 0 to 6. It goes back to 0 after the
     * toast or after a gap that is too long.
     */
    private int clickCount = 0;
}
