/*
 * Hosts a user profile screen, placing either the own-profile fragment or the other-user profile
 * fragment in a single container. The choice is made in initViews from the is_my_profile extra, or
 * from the annotated field when that extra is absent. The activity registers itself with
 * ActivityStack on creation and removes itself on destruction, and it asks the stack to trim to a
 * limit of 5 each time a new profile opens.
 */
package com.talvetra.honeyapp.gui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talvetra.framework.base.FieldAnnotation;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivityWithDarkTheme;
import com.talvetra.honeyapp.gui.fragments.MyProfileNewFragment;
import com.talvetra.honeyapp.gui.fragments.OtherProfileNewFragment;
import com.talvetra.honeyapp.kit.ActivityStack;

public class HoneyProfileActivity extends BaseHoneyLifeHoldActivityWithDarkTheme {
    public static final String PROFILE_MYSELF = "is_my_profile";
    public static final String PROFILE_USER_ID = "user_id";
    public static final String PROFILE_IS_FANS = "is_fans";
    public static final String PROFILE_USER_NICK_NAME = "user_nick";


    @FieldAnnotation(name = "KEY_HOME_SHOW_OTHER_PROFILE_ID")
    private String id;

    @FieldAnnotation(name = "KEY_HOME_SHOW_OTHER_PROFILE_NICK")
    private String nick;

    @FieldAnnotation(name = "KEY_HOME_SHOW_IS_FANS")
    private boolean isFans;

    @FieldAnnotation(name = "KEY_HOME_SHOW_MY_PROFILE")
    private boolean isMySelf;

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        // Called after push, so the new instance is already counted when the limit of 5 is
        // applied.
        ActivityStack.getInstance().trimToLimit(this, 5);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing on destroy keeps the stack in step with live profile activities, whichever way
        // they finish.
        ActivityStack.getInstance().remove(this);
    }

    @Override
    protected void initViews() {
        // An extra overrides the annotated field only when it is present; otherwise the field
        // keeps whatever value it already holds.
        if (getIntent() != null && getIntent().hasExtra(PROFILE_MYSELF))
            isMySelf = getIntent().getBooleanExtra(PROFILE_MYSELF, false);
        if (getIntent() != null && getIntent().hasExtra(PROFILE_USER_ID))
            id = getIntent().getStringExtra(PROFILE_USER_ID);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (isMySelf) {
            // Both branches use the same tag built from the class hash code, so the container
            // always holds exactly one profile fragment under one tag.
            transaction.replace(R.id.profile_fragment_container, new MyProfileNewFragment(), "" + HoneyProfileActivity.class.hashCode()).commitAllowingStateLoss();
        } else {
            OtherProfileNewFragment otherProfileNewFragment = new OtherProfileNewFragment();
            Bundle args = new Bundle();
            // isFans comes from the annotated field; the is_fans extra is never read here and is
            // only used as the key for the fragment argument.
            args.putBoolean(PROFILE_IS_FANS, isFans);
            otherProfileNewFragment.setArguments(args);
            transaction.replace(R.id.profile_fragment_container, otherProfileNewFragment, "" + HoneyProfileActivity.class.hashCode()).commitAllowingStateLoss();
        }
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void doLoadMore() {

    }

    public String getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }
}
