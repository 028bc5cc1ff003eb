/*
 * Shows one of several profile or settings screens in a single container. The screen is chosen by
 * the integer type, and its title comes from the titles array at the same index. initViews sets
 * the toolbar title and navigation, then adds one content view for the type; on the nickname and
 * introduction edit views, the done button runs handleAllClick. handleAllClick reads the edited
 * text from the container's first child and sends a profile update when the text differs from the
 * current profile. On success it refreshes the profile, returns the new value as the activity
 * result and finishes, while every other type just goes back.
 */
package com.talvetra.honeyapp.gui.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.talvetra.framework.base.FieldAnnotation;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.UserProfileUpdateRequest;
import com.talvetra.honeyapp.api.beans.UseerProfileUpdate;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivity;
import com.talvetra.honeyapp.gui.views.settingcontent.BlockListView;
import com.talvetra.honeyapp.gui.views.settingcontent.HighGradeView;
import com.talvetra.honeyapp.gui.views.settingcontent.IntroduceModifidView;
import com.talvetra.honeyapp.gui.views.settingcontent.NickModifiedView;
import com.talvetra.honeyapp.gui.views.settingcontent.OperatorView;
import com.talvetra.molive.account.UserManager;

/**
 * 黑名单
 * 高级设置
 * 操作提醒
 * 疑难解答
 */

public class HoneyProfileSecondContntActivity extends BaseHoneyLifeHoldActivity {

    private FrameLayout mContentLayout;

    /**
     * Used both as an index into titles and as a ContentTypes value, so it must lie in 0 to 7.
     */
    @FieldAnnotation(name = "KEY_PROFILE_SECOND_TYPE_URL")
    int type;


    /**
     * The order matches ContentTypes: index 0 is the block list title, 6 the nickname title and 7
     * the introduction title. The strings are resolved when the activity object is constructed.
     */
    String[] titles = {
            DeviceInfoUtil.getStringRes(R.string.honey_setting_black_table),
            DeviceInfoUtil.getStringRes(R.string.honey_setting_advanced_setting),
            DeviceInfoUtil.getStringRes(R.string.honey_setting_operation_tip),
            DeviceInfoUtil.getStringRes(R.string.honey_setting_question_tip),
            DeviceInfoUtil.getStringRes(R.string.honey_profile_fans),
            DeviceInfoUtil.getStringRes(R.string.honey_profile_follows),
            DeviceInfoUtil.getStringRes(R.string.honey_setting_modify_nick),
            DeviceInfoUtil.getStringRes(R.string.honey_setting_modify_intorduce)
    };

    @Override
    protected void initViews() {

        getToolbar().setTitle(titles[type]);

        // On the two edit screens the navigation button only backs out and saving is left to the
        // done button. Other types use listener, which reaches handleAllClick and from there also
        // backs out.
        if (type == ContentTypes.INTRODUCE || type == ContentTypes.NICK) {
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            getToolbar().setNavigationOnClickListener(listener);
        }

        // Each branch below adds exactly one view as the container's first child. handleAllClick
        // reads child 0 and casts it to the view class that matches type.
        mContentLayout = (FrameLayout) findViewById(R.id.profile_second_content_container);


        if (type == ContentTypes.BLOCK_LIST) {
            mContentLayout.addView(new BlockListView(this));
        } else if (ContentTypes.ADVANCED_SETTING == type) {
            mContentLayout.addView(new HighGradeView(this));
        } else if (ContentTypes.OPERATION_TIP == type) {
            // Operation tips, question tips, fans and follows all show an OperatorView.
            mContentLayout.addView(new OperatorView(this));
        } else if (ContentTypes.QUESTION_TIP == type) {
            mContentLayout.addView(new OperatorView(this));
        } else if (ContentTypes.FANS == type) {
            mContentLayout.addView(new OperatorView(this));
        } else if (ContentTypes.FOLLOWS == type) {
            mContentLayout.addView(new OperatorView(this));
        } else if (ContentTypes.NICK == type) {
            // Done on the nickname view saves through handleAllClick. The introduction branch
            // below is wired the same way.
            final NickModifiedView nickModifiedView = new NickModifiedView(this);
            nickModifiedView.setDoneEvent(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAllClick();
                }
            });
            mContentLayout.addView(nickModifiedView);
        } else if (ContentTypes.INTRODUCE == type) {
            final IntroduceModifidView introduceModifidView = new IntroduceModifidView(this);
            introduceModifidView.setDoneEvent(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAllClick();
                }
            });
            mContentLayout.addView(introduceModifidView);
        }
    }

    /**
     * Navigation handler for the types that are not edit screens. For those types handleAllClick
     * takes its else branch and calls onBackPressed.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleAllClick();
        }
    };

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_profile_second_content;
    }

    @Override
    protected void doLoadMore() {

    }

    /**
     * Acts on type. NICK and INTRODUCE may post an update, and any other type backs out.
     */
    private void handleAllClick() {
        if (ContentTypes.NICK == this.type) {
            final String nick = (((NickModifiedView) mContentLayout.getChildAt(0))).getFinalString();
            // An empty nickname is refused with a toast, and no request is sent.
            if (TextUtils.isEmpty(nick)) {
                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.honey_setting_nick_not_empty));
            } else {
                // Posts only when a profile is loaded and its name differs from the input. If the
                // name is the same, or no profile is loaded, the screen stays open and nothing is
                // shown.
                if (UserManager.getInstance().getProfile() != null && !UserManager.getInstance().getProfile().getName
                        ().equals(nick)) {
                    // Only the third constructor argument, the nickname, is set; the other two are
                    // null.
                    new UserProfileUpdateRequest(null,
                            null, nick)
                            .holdBy(null)
                            .post(new ApiCallback<UseerProfileUpdate>() {
                                @Override
                                public void onSuccess(UseerProfileUpdate bean) {
                                    super.onSuccess(bean);


                                    MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string
                                            .honey_setting_modify_nick_success));
                                    UserManager.getInstance().refreshProfile();
                                    // Returns the new nickname to the caller under the "nick"
                                    // extra with RESULT_OK, then closes the screen.
                                    Intent intent = new Intent();
                                    intent.putExtra("nick", nick);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                                // Adds nothing to the base handling, and on error the screen is
                                // not finished.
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
            }


        } else if (ContentTypes.INTRODUCE == type) {
            // Unlike the nickname path, an empty introduction is not rejected and can be sent.
            final String introduce = ((IntroduceModifidView) mContentLayout.getChildAt(0)).getFinalString();
            if (UserManager.getInstance().getProfile() != null && !UserManager.getInstance().getProfile()
                    .getIntro().equals(introduce)) {
                // Only the second constructor argument, the introduction, is set.
                new UserProfileUpdateRequest(null,
                        introduce, null)
                        .holdBy(null)
                        .post(new ApiCallback<UseerProfileUpdate>() {
                            @Override
                            public void onSuccess(UseerProfileUpdate bean) {
                                super.onSuccess(bean);
                                MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string
                                        .honey_setting_modify_introduce_success));
                                UserManager.getInstance().refreshProfile();
                                // The result carries the introduction under the "introduce" extra.
                                Intent intent = new Intent();
                                intent.putExtra("introduce", introduce);
                                setResult(RESULT_OK, intent);
                                finish();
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
        } else {
            this.onBackPressed();
        }
    }


    /**
     * The values double as indices into titles, so a new type needs a title at the same position.
     */
    public interface ContentTypes {

        //黑名单
        public static final int BLOCK_LIST = 0;

        //高级设置
        public static final int ADVANCED_SETTING = 1;

        //操作提醒
        public static final int OPERATION_TIP = 2;

        //疑难解答
        public static final int QUESTION_TIP = 3;

        //粉丝
        public static final int FANS = 4;

        //关注
        public static final int FOLLOWS = 5;

        //昵称修改
        public static final int NICK = 6;

        //简介修改
        public static final int INTRODUCE = 7;

    }

}
