/*
 * Profile header for another user: it inflates its own layout and fills the avatar, name, intro,
 * following and fans counts and track texts from a UserProfileIndex.DataEntity. It keeps that
 * profile's hid in a field. It also declares a callback interface for following and fans taps,
 * with a setter that stores the listener.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.UserProfileIndex;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.MoliveImageView;

/**
 * Desc: 别人的个人主页头部
 */
public class HoneyOtherProfileHeaderView extends FrameLayout implements View.OnClickListener {
    /**
     * Each constructor calls initViews right after super, so the view fields exist before
     * setAllData is called.
     */
    public HoneyOtherProfileHeaderView(Context context) {
        super(context);
        initViews(context, null);
    }

    public HoneyOtherProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public HoneyOtherProfileHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HoneyOtherProfileHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    MoliveImageView avatarView;
    EmoteTextView nicknameView;
    EmoteTextView wordsView;
    EmoteTextView fansNumView;
    EmoteTextView followingNumView;
    EmoteTextView trackView;
    EmoteTextView trackIntroView;
    /**
     * The hid from the last setAllData call. It stays null until that method runs.
     */
    String hid;

    /**
     * Looks up each child view once. setAllData depends on all of these being non-null.
     */
    protected void initViews(Context context, AttributeSet attrs) {
        inflate(context, R.layout.honey_view_other_profile_header, this);
        avatarView = (MoliveImageView) findViewById(R.id.profile_avatar);
        nicknameView = (EmoteTextView) findViewById(R.id.profile_nickname);
        wordsView = (EmoteTextView) findViewById(R.id.profile_words);
        fansNumView = (EmoteTextView) findViewById(R.id.fans_num);
        followingNumView = (EmoteTextView) findViewById(R.id.following_num);
        trackView = (EmoteTextView) findViewById(R.id.track_tv);
        trackIntroView = (EmoteTextView) findViewById(R.id.track_intro_tv);

    }

    /**
     * This method has no null check, so data must be non-null. The avatar string goes through
     * DeviceInfoUtil.getAlbumSmallUrl before it is parsed as a URI. String.valueOf makes setText
     * show the counts as text.
     */
    public void setAllData(UserProfileIndex.DataEntity data) {
        avatarView.setImageURI(Uri.parse(DeviceInfoUtil.getAlbumSmallUrl(data.getAvatar())));
        nicknameView.setText(data.getName());
        wordsView.setText(data.getIntro());
        followingNumView.setText(String.valueOf(data.getFollowing_count()));
        fansNumView.setText(String.valueOf(data.getFans_count()));
        hid = data.getHid();
        trackView.setText(data.getTrack_button());
        trackIntroView.setText(data.getTrack());
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Stores the listener in clickListener and replaces any earlier one.
     */
    public void setOnOtherProfileClickListener(OtherProfileClickListener otherProfileClickListener) {
        this.clickListener = otherProfileClickListener;
    }

    OtherProfileClickListener clickListener;

    public interface OtherProfileClickListener {
        void onFollowingClick();

        void onFansClick();
    }

}
