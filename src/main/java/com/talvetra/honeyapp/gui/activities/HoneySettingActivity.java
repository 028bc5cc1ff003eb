/*
 * Shows and edits the signed-in user's profile settings: avatar, nick, introduction, a
 * follow-protect switch, three linked-account rows, and rows leading to other settings pages,
 * feedback, the network check and sign-out. initViews looks up the widgets, initEvents wires their
 * handlers, and initDatas fills them from UserManager's cached profile. Screens opened for a
 * result report back through onActivityResult, which routes by request code to avatar upload, the
 * binder helper, phone binding, or nick and introduction refresh. mBindDataEntity and
 * mBindUnbindHelper are shared by row handlers and callbacks, so each bind or unbind changes what
 * the next tap on a row does.
 */
package com.talvetra.honeyapp.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.talvetra.framework.utils.TransitionUtils;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.account.AccountBinder;
import com.talvetra.honeyapp.api.UploadPhotoAlbumRequest;
import com.talvetra.honeyapp.api.UserProfileSettingRequest;
import com.talvetra.honeyapp.api.UserProfileUpdateRequest;
import com.talvetra.honeyapp.api.beans.UploadPhotoAlbum;
import com.talvetra.honeyapp.api.beans.UseerProfileUpdate;
import com.talvetra.honeyapp.api.beans.UserProfileMy;
import com.talvetra.honeyapp.api.beans.UserProfileSettingData;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.SimpleApiCallback;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.AvatarEvent;
import com.talvetra.honeyapp.clip.UndoEvent;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.router.IntentLauncher;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivity;
import com.talvetra.honeyapp.gui.views.ShSwitchView;
import com.talvetra.honeyapp.media.device.BeautyDeviceConfig;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;
import com.talvetra.molive.gui.common.view.dialog.ListAlertDialog;
import com.talvetra.molive.gui.common.view.dialog.LoadingDialog;
import com.talvetra.molive.gui.common.view.dialog.OnValueChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class HoneySettingActivity extends BaseHoneyLifeHoldActivity {

    /**
     * Request codes passed to UrlRouter.navigateForResult and matched again in onActivityResult:
     * BIND_CODE for the phone bind screen, MODIFY_NICK and MODIFY_INTRODUCE for the two text edit
     * screens. They must stay distinct from each other and from
     * HoneyPickImageActivity.ACT_RES_LOCAL_PHOTOS, which onActivityResult tests first.
     */
    int BIND_CODE = 101;
    int MODIFY_NICK = 102;
    int MODIFY_INTRODUCE = 103;

    FrameLayout mAvatarLayout;
    MoliveImageView mAvatar;

    FrameLayout mNickLayout;
    EmoteTextView mNickTv;
    FrameLayout mIntroduceLayout;
    EmoteTextView mIntroduceTv;

    /**
     * Labels for the linked account names. Each is made visible only when its bind entry has a
     * non-empty name, and it is hidden again after an unbind.
     */
    EmoteTextView mWxType;
    EmoteTextView mMomoType;
    EmoteTextView mPhoneType;

    FrameLayout mFollowPreotect;
    ShSwitchView mFollowProtectSwitchView;

    FrameLayout mControlBlockList;
    FrameLayout mControlHightGrade;
    FrameLayout mControlOper;
    FrameLayout mControlPrivate;
    FrameLayout mControlQuz;
    FrameLayout mControlQuite;
    FrameLayout mNetworkCheckLayout;

    EmoteTextView mVersionInfo;

    FrameLayout mWxLayout;
    FrameLayout mMomoLayout;
    FrameLayout mPhoneLayout;

    /**
     * Holds the binder for the bind or unbind flow in progress. Each row handler resets the
     * previous instance before replacing it. The field is never set back to null, so after the
     * first flow it stays non-null for the rest of the screen's life.
     */
    AccountBinder mBindUnbindHelper;

    /**
     * Bind data from the cached profile. All three account rows read it to choose between bind,
     * unbind or an info dialog, and the bind callbacks and the phone bind result change it in
     * place. It stays null until initProfileData finds a profile, and while it is null the account
     * rows do nothing.
     */
    UserProfileMy.DataEntity.BindDataEntity mBindDataEntity;

    boolean isPaused;

    /**
     * Debounce state for fastClicked: the time of the last tap in epoch milliseconds, and the
     * window in milliseconds within which a new tap counts as too fast.
     */
    private long lastClickTime = 0;
    private int minClickTime = 2000;

    @Override
    protected void initViews() {
        // Every view is looked up here, and initEvents and initProfileData use these fields
        // directly, so each id must exist in honey_activity_setting.
        mAvatarLayout = (FrameLayout) findViewById(R.id.avatar_layout);
        mNickLayout = (FrameLayout) findViewById(R.id.nick_layout);
        mIntroduceLayout = (FrameLayout) findViewById(R.id.introduce_layout);

        mAvatar = (MoliveImageView) findViewById(R.id.avatar_img);
        mNickTv = (EmoteTextView) findViewById(R.id.nick_etv);
        mIntroduceTv = (EmoteTextView) findViewById(R.id.introduce_etv);

        mWxType = (EmoteTextView) findViewById(R.id.wx_checked);
        mMomoType = (EmoteTextView) findViewById(R.id.momo_checked);
        mPhoneType = (EmoteTextView) findViewById(R.id.phone_checked);

        mFollowPreotect = (FrameLayout) findViewById(R.id.follow_protect_layout);
        mFollowProtectSwitchView = (ShSwitchView) findViewById(R.id.follow_protect_switch);

        mControlBlockList = (FrameLayout) findViewById(R.id.block_list_control_layout);
        mControlHightGrade = (FrameLayout) findViewById(R.id.hight_grade_control_layout);
        mControlOper = (FrameLayout) findViewById(R.id.operation_control_layout);
        mControlPrivate = (FrameLayout) findViewById(R.id.private_control_layout);
        mControlQuz = (FrameLayout) findViewById(R.id.question_control_layout);
        mNetworkCheckLayout = (FrameLayout) findViewById(R.id.network_check_layout);
        mControlQuite = (FrameLayout) findViewById(R.id.sign_out_control_layout);

        mVersionInfo = (EmoteTextView) findViewById(R.id.version_info);
        mVersionInfo.setText(String.format(getString(R.string.honey_setting_version_info), DeviceInfoUtil.getVersionName()));

        getToolbar().setTitle(R.string.honey_setting_title);

        mWxLayout = (FrameLayout) findViewById(R.id.wx_acount_layout);
        mMomoLayout = (FrameLayout) findViewById(R.id.momo_acount_layout);
        mPhoneLayout = (FrameLayout) findViewById(R.id.phone_acount_layout);

        // The mControlHightGrade row is hidden only when the device config reports both
        // supportsCameraShakeDefend and supportsFaceDetect. If either flag is false, the row stays
        // visible.
        if (BeautyDeviceConfig.getInstance().supportsCameraShakeDefend && BeautyDeviceConfig.getInstance().supportsFaceDetect) {
            mControlHightGrade.setVisibility(View.GONE);
        } else {
            mControlHightGrade.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initEvents() {

        mAvatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indexes 0 and 1 of the honey_choose_phote array both open the image picker and
                // differ only in the boolean passed to openImagePicker; any other index does
                // nothing. onActivityResult handles the chosen image when the request code is
                // HoneyPickImageActivity.ACT_RES_LOCAL_PHOTOS.
                ListAlertDialog dialog = new ListAlertDialog(thisActivity(), getResources().getStringArray(R.array.honey_choose_phote));
                dialog.setCentered(true);
                dialog.setItemSelectedListener(new OnValueChangedListener() {
                    @Override
                    public void onValueChanged(int index) {
                        if (index == 0) {
                            IntentLauncher.openImagePicker(thisActivity(), true);
                        } else if (1 == index) {
                            IntentLauncher.openImagePicker(thisActivity(), false);
                        }
                    }
                });
                showDialog(dialog);
            }
        });

        // The nick text and its whole row open the same profileSecondUrl(6) target with
        // MODIFY_NICK, so the result is handled in one place in onActivityResult.
        mNickTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.navigateForResult(thisActivity(), UrlRouter.profileSecondUrl(6), MODIFY_NICK, null);
            }
        });

        mNickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.navigateForResult(thisActivity(), UrlRouter.profileSecondUrl(6), MODIFY_NICK, null);
            }
        });

        // The introduction text and its row share the profileSecondUrl(7) target and the
        // MODIFY_INTRODUCE code, in the same way as the nick pair above.
        mIntroduceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.navigateForResult(thisActivity(), UrlRouter.profileSecondUrl(7), MODIFY_INTRODUCE, null);
            }
        });

        mIntroduceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.navigateForResult(thisActivity(), UrlRouter.profileSecondUrl(7), MODIFY_INTRODUCE, null);
            }
        });

        // These three rows navigate to profileSecondUrl with arguments 0, 1 and 2 and ask for no
        // result, so onActivityResult never sees them.
        mControlBlockList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UrlRouter.navigate(UrlRouter.profileSecondUrl(0));
            }
        });

        mControlHightGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.navigate(UrlRouter.profileSecondUrl(1));
            }
        });

        mControlOper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.navigate(UrlRouter.profileSecondUrl(2));
            }
        });

        mControlPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks one of two policy pages by the default locale. A language code ending in
                // zh, such as zh, gets the first page; any other, such as en, gets the second.
                // Either one opens through the web view route.
                String url = "";
                Locale locale = Locale.getDefault();
                if (locale.getLanguage().endsWith("zh")) {
                    url = "https://m.app.example/static/h5/privatepolicy.htm";
                } else {
                    url = "https://m.app.example/static/h5/privatepolicy_en.htm";
                }
                UrlRouter.navigate(UrlRouter.webviewUrl(url));
            }
        });

        mControlQuz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UrlRouter.navigate(UrlRouter.webviewUrl("https://passport.app.example/passport/redirect?redirect_uri=https://m.app.example/user/feedback/index"));
            }
        });

        mNetworkCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the network check screen with an explicit Intent rather than through
                // UrlRouter, and asks for no result.
                Intent intent = new Intent(HoneySettingActivity.this, HoneyNetworkCheckActivity.class);
                startActivity(intent);
            }
        });

        mControlQuite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-out runs in this order: clear the session through UserManager, route to the
                // splash screen, post UndoEvent on the event bus, then close this screen. The
                // finish() override then runs, so its refreshProfile call comes after onLogout.
                UserManager.getInstance().onLogout(0, "");
                UrlRouter.navigateWithTransition(UrlRouter.splashUrl(), TransitionUtils.TransitionType.GROW_FADE);
                SystemEventPoster.postEvent(new UndoEvent());

                thisActivity().finish();
            }
        });

        mWxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Of the three account rows, only this one is guarded by fastClicked, so a second
                // tap within two seconds starts no second binder. A non-empty bound name leads to
                // the unbind path; anything else leads to a bind.
                if (!fastClicked() && mBindDataEntity != null) {
                    if (mBindDataEntity.getWeixin() != null && !TextUtils.isEmpty(mBindDataEntity.getWeixin().getName())) {
                        // An isRegisted value of 1 only shows the honey_unbind_wx_tip1 dialog, and
                        // no unbind starts.
                        if (mBindDataEntity.getWeixin().getIsRegisted() == 1) {
                            HalfAlertDialog dialog = HalfAlertDialog.create(HoneySettingActivity.this, DeviceInfoUtil.getString(R.string.honey_unbind_wx_tip1),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });

                            dialog.show();
                        } else {
                            // Unbinding is allowed only while a phone is bound, judged by a
                            // non-empty phone name. Without one, a tip toast is shown instead.
                            if (mBindDataEntity.getPhone() != null && !TextUtils.isEmpty(mBindDataEntity.getPhone().getName())) {
                                // Any earlier binder is reset before it is replaced, so only one
                                // flow is live at a time.
                                if (mBindUnbindHelper != null) {
                                    mBindUnbindHelper.reset();
                                }
                                // Every listener outcome ends in resetBindHelper. On success the
                                // label is hidden and the weixin entry set to null, so the next
                                // tap on this row takes the bind path.
                                mBindUnbindHelper = new AccountBinder(AccountBinder.BindType.WEIXIN_UNBIND, HoneySettingActivity.this, new AccountBinder.BindListener() {
                                    @Override
                                    public void onError(int ec, String em) {
                                        MessageToaster.showShortText(em);
                                        resetBindHelper();
                                    }

                                    @Override
                                    public void onFailure(Exception exp) {
                                        MessageToaster.showShortText(exp.getMessage());
                                        resetBindHelper();
                                    }

                                    @Override
                                    public void onCancel() {
                                        MessageToaster.showShortText(DeviceInfoUtil.getString(R.string.honey_request_already_canceled));
                                        resetBindHelper();
                                    }

                                    @Override
                                    public void onSuccess(AccountBinder.BindType type, String bind_name) {
                                        MessageToaster.showShortText(DeviceInfoUtil.getString(R.string.honey_unbind_wx_success));
                                        mWxType.setVisibility(View.GONE);
                                        mBindDataEntity.setWeixin(null);
                                        resetBindHelper();
                                    }
                                });
                                mBindUnbindHelper.start();
                            } else {
                                MessageToaster.showShortText(DeviceInfoUtil.getString(R.string.honey_unbind_wx_tip));
                            }

                        }

                    } else {
                        if (mBindUnbindHelper != null) {
                            mBindUnbindHelper.reset();
                        }
                        // On success a new platform entry holding only bind_name is stored in
                        // mBindDataEntity, so the next tap on this row takes the unbind path
                        // without reloading the profile.
                        mBindUnbindHelper = new AccountBinder(AccountBinder.BindType.WEIXIN, HoneySettingActivity.this, new AccountBinder.BindListener() {
                            @Override
                            public void onError(int ec, String em) {
                                MessageToaster.showShortText(em);
                                resetBindHelper();
                            }

                            @Override
                            public void onFailure(Exception exp) {
                                MessageToaster.showShortText(exp.getMessage());
                                resetBindHelper();
                            }

                            @Override
                            public void onCancel() {
                                MessageToaster.showShortText(DeviceInfoUtil.getString(R.string.honey_request_already_canceled));
                                resetBindHelper();
                            }

                            @Override
                            public void onSuccess(AccountBinder.BindType type, String bind_name) {
                                MessageToaster.showShortText(DeviceInfoUtil.getString(R.string.honey_setting_bind_wx_success));
                                mWxType.setVisibility(View.VISIBLE);
                                mWxType.setText(bind_name);
                                UserProfileMy.DataEntity.BindDataEntity.BindDataPlatformEntity weixin = new UserProfileMy.DataEntity.BindDataEntity.BindDataPlatformEntity();
                                weixin.setName(bind_name);
                                mBindDataEntity.setWeixin(weixin);
                                resetBindHelper();
                            }
                        });
                        mBindUnbindHelper.start();
                    }
                }
            }
        });

        mMomoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Follows the same decision tree as the mWxLayout row, using the MOMO and
                // MOMO_UNBIND types, the momo entry and its own tip strings, but without the
                // fastClicked guard.
                if (mBindDataEntity != null) {
                    if (mBindDataEntity.getMomo() != null && !TextUtils.isEmpty(mBindDataEntity.getMomo().getName())) {
                        if (mBindDataEntity.getMomo().getIsRegisted() == 1) {
                            HalfAlertDialog dialog = HalfAlertDialog.create(HoneySettingActivity.this, DeviceInfoUtil.getString(R.string.honey_unbind_wx_tip1),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });

                            dialog.show();
                        } else {
                            if (mBindDataEntity.getPhone() != null && !TextUtils.isEmpty(mBindDataEntity.getPhone().getName())) {
                                if (mBindUnbindHelper != null) {
                                    mBindUnbindHelper.reset();
                                }
                                // On success the momo entry is set to null and the label hidden,
                                // so the next tap starts a bind.
                                mBindUnbindHelper = new AccountBinder(AccountBinder.BindType.MOMO_UNBIND, HoneySettingActivity.this, new AccountBinder.BindListener() {
                                    @Override
                                    public void onError(int ec, String em) {
                                        MessageToaster.showShortText(em);
                                        resetBindHelper();

                                    }

                                    @Override
                                    public void onFailure(Exception exp) {
                                        MessageToaster.showShortText(exp.getMessage());
                                        resetBindHelper();
                                    }

                                    @Override
                                    public void onCancel() {
                                        MessageToaster.showShortText(DeviceInfoUtil.getString(R.string.honey_request_already_canceled));
                                        resetBindHelper();
                                    }

                                    @Override
                                    public void onSuccess(AccountBinder.BindType type, String bind_name) {
                                        MessageToaster.showShortText(DeviceInfoUtil.getString(R.string.honey_unbind_momo_success));
                                        mMomoType.setVisibility(View.GONE);
                                        mMomoType.setText(bind_name);
                                        mBindDataEntity.setMomo(null);
                                        resetBindHelper();
                                    }
                                });
                                mBindUnbindHelper.start();
                            } else {
                                MessageToaster.showShortText(DeviceInfoUtil.getString(R.string.honey_unbind_momo_tip));
                            }
                        }
                    } else {
                        if (mBindUnbindHelper != null) {
                            mBindUnbindHelper.reset();
                        }
                        // On success the momo entry is replaced by one holding only bind_name,
                        // which switches the row to its unbind path.
                        mBindUnbindHelper = new AccountBinder(AccountBinder.BindType.MOMO, HoneySettingActivity.this, new AccountBinder.BindListener() {
                            @Override
                            public void onError(int ec, String em) {
                                MessageToaster.showShortText(em);
                                resetBindHelper();
                            }

                            @Override
                            public void onFailure(Exception exp) {
                                MessageToaster.showShortText(exp.getMessage());
                                resetBindHelper();
                            }

                            @Override
                            public void onCancel() {
                                MessageToaster.showShortText(DeviceInfoUtil.getString(R.string.honey_request_already_canceled));
                                resetBindHelper();
                            }

                            @Override
                            public void onSuccess(AccountBinder.BindType type, String bind_name) {
                                MessageToaster.showShortText(DeviceInfoUtil.getString(R.string.honey_setting_bind_momo_success));
                                mMomoType.setVisibility(View.VISIBLE);
                                mMomoType.setText(bind_name);
                                UserProfileMy.DataEntity.BindDataEntity.BindDataPlatformEntity momo = new UserProfileMy.DataEntity.BindDataEntity.BindDataPlatformEntity();
                                momo.setName(bind_name);
                                mBindDataEntity.setMomo(momo);
                                resetBindHelper();
                            }
                        });
                        mBindUnbindHelper.start();
                    }
                }
            }
        });

        mPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone row never builds an AccountBinder. Binding and rebinding go through
                // the bind screen opened with BIND_CODE, and onActivityResult applies the outcome.
                if (mBindDataEntity != null) {
                    if (mBindDataEntity.getPhone() != null && !TextUtils.isEmpty(mBindDataEntity.getPhone().getName())) {
                        // An isRegisted value of 1 only shows the info dialog. Any other value
                        // shows a two-button dialog whose second button opens the bind screen with
                        // bindUrl(false) and hasBinded true.
                        if (mBindDataEntity.getPhone().getIsRegisted() == 1) {
                            HalfAlertDialog dialog = HalfAlertDialog.create(HoneySettingActivity.this, DeviceInfoUtil.getString(R.string.honey_unbind_wx_tip1),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });

                            dialog.show();
                        } else {
                            // Only the second listener acts. Because setCanceledOnTouchOutside is
                            // true, a tap outside also dismisses the dialog.
                            HalfAlertDialog dialog = HalfAlertDialog.create(HoneySettingActivity.this, DeviceInfoUtil.getString(R.string.honey_unbind_phone_tip),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("hasBinded", true);
                                            UrlRouter.navigateForResult(thisActivity(), UrlRouter.bindUrl(false), BIND_CODE, bundle);
                                        }
                                    });
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        }

                    } else {
                        // No bound phone: the bind screen opens with bindUrl(true) and hasBinded
                        // false.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("hasBinded", false);
                        UrlRouter.navigateForResult(thisActivity(), UrlRouter.bindUrl(true), BIND_CODE, bundle);
                    }
                }
            }
        });

        // 关注保护开关
        mFollowProtectSwitchView.setOnSwitchStateChangeListener((isOn, fromUser) -> onFollowProtectChanged(this, isOn, fromUser));
    }

    /**
     * Sends the setting request only for changes the switch reports as fromUser. A change made in
     * code, such as setOn in initProfileData, sends nothing when the switch reports it as not from
     * the user. The method is static and takes the activity as a parameter, which the listener
     * lambda passes as this.
     */
    static void onFollowProtectChanged(HoneySettingActivity activity, boolean isOn, boolean fromUser) {
        if (fromUser) {
            activity.doFollowProtectRequest(isOn);
        }
    }

    /**
     * Resets the current binder but keeps the reference. Later, onActivityResult can still forward
     * results to this instance.
     */
    public void resetBindHelper() {
        if (mBindUnbindHelper != null) {
            mBindUnbindHelper.reset();
        }
    }

    /**
     * Returns true when this tap comes no more than minClickTime after the previous one. Every
     * call records its time, fast or not, so repeated quick taps keep the window sliding. Example
     * with 2000 ms: taps at 10000, 11500, 13000 and 15600 give false (gap 10000 from 0), true
     * (1500), true (1500) and false (2600). A gap of exactly 2000 counts as fast, because the test
     * is strict.
     */
    public boolean fastClicked() {
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) > minClickTime) {
            lastClickTime = curClickTime;
            return false;
        } else {
            lastClickTime = curClickTime;
            return true;
        }
    }

    @Override
    protected void initDatas() {
        initProfileData();
    }

    /**
     * Fills the views from UserManager's cached profile. With no profile, nothing is set and
     * mBindDataEntity stays null, which leaves the account rows inert. Labels are only ever made
     * visible here, never hidden, so rows without a name keep the visibility they had before.
     */
    private void initProfileData() {
        if (UserManager.getInstance().getProfile() != null) {
            mAvatar.setImageURI(Uri.parse(DeviceInfoUtil.getAlbumSmallUrl(UserManager.getInstance().getProfile().getAvatar())));
            mNickTv.setText(UserManager.getInstance().getProfile().getName());
            mIntroduceTv.setText(UserManager.getInstance().getProfile().getIntro());

            // A follow_protect value of 1 turns the switch on; any other value, such as 0, turns
            // it off.
            int follow_protect = UserManager.getInstance().getProfile().getFollow_protect();
            mFollowProtectSwitchView.setOn(follow_protect == 1 ? true : false);
            // Stored for the row handlers, which change this object in place after each bind or
            // unbind.
            mBindDataEntity = UserManager.getInstance().getProfile().getBind_data();

            if (mBindDataEntity != null) {
                if (mBindDataEntity.getWeixin() != null && !TextUtils.isEmpty(mBindDataEntity.getWeixin().getName())) {
                    mWxType.setVisibility(View.VISIBLE);
                    mWxType.setText(mBindDataEntity.getWeixin().getName());
                }

                if (mBindDataEntity.getMomo() != null && !TextUtils.isEmpty(mBindDataEntity.getMomo().getName())) {
                    mMomoType.setVisibility(View.VISIBLE);
                    mMomoType.setText(mBindDataEntity.getMomo().getName());
                }

                if (mBindDataEntity.getPhone() != null && !TextUtils.isEmpty(mBindDataEntity.getPhone().getName())) {
                    mPhoneType.setVisibility(View.VISIBLE);
                    mPhoneType.setText(mBindDataEntity.getPhone().getName());
                }
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_setting;
    }

    @Override
    protected void doLoadMore() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branch order matters. The image pick code is tested first. Next, a live binder whose
        // static AccountBinder.getType() is MOMO or MOMO_UNBIND receives the result whatever its
        // request code. Only after that are BIND_CODE, MODIFY_NICK and MODIFY_INTRODUCE tested.
        if (requestCode == HoneyPickImageActivity.ACT_RES_LOCAL_PHOTOS) {
            handleCropImageBackAction(resultCode, data);
        } else if (mBindUnbindHelper != null && AccountBinder.getType() == AccountBinder.BindType.MOMO) {
            mBindUnbindHelper.onActivityResult(requestCode, resultCode, data);
        } else if (mBindUnbindHelper != null && AccountBinder.getType() == AccountBinder.BindType.MOMO_UNBIND) {
            mBindUnbindHelper.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == BIND_CODE) {
            // The result is ignored unless it is RESULT_OK and carries all three extras. When
            // isbind is true, a new phone entry is stored with the returned number and shown; when
            // false, the label is hidden and the entry set to null. In both cases em is toasted
            // when non-empty.
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("phone") && data.hasExtra("em") && data.hasExtra("isbind")) {
                String bindPhone = data.getStringExtra("phone");
                String em = data.getStringExtra("em");
                boolean isbind = data.getBooleanExtra("isbind", false);
                if (isbind) {
                    mPhoneType.setVisibility(View.VISIBLE);
                    mPhoneType.setText(bindPhone);
                    UserProfileMy.DataEntity.BindDataEntity.BindDataPlatformEntity phone = new UserProfileMy.DataEntity.BindDataEntity.BindDataPlatformEntity();
                    phone.setName(bindPhone);
                    mBindDataEntity.setPhone(phone);
                } else {
                    mPhoneType.setVisibility(View.GONE);
                    mBindDataEntity.setPhone(null);
                }

                if (!TextUtils.isEmpty(em)) {
                    MessageToaster.showShortText(em);
                }
            }

        } else if (requestCode == MODIFY_NICK) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("nick")) {
                String nick = data.getStringExtra("nick");
                // The nick label changes only for a non-empty value that differs from the text
                // already shown; an empty nick is ignored.
                if (!TextUtils.isEmpty(nick) && !mNickTv.getText().toString().equals(nick)) {
                    mNickTv.setText(nick);

                }
            }

        } else if (requestCode == MODIFY_INTRODUCE) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("introduce")) {
                String introduce = data.getStringExtra("introduce");
                // Unlike the nick, an empty introduction is accepted and shown, because only null
                // is rejected here.
                if (introduce != null && !mIntroduceTv.getText().toString().equals(introduce)) {
                    mIntroduceTv.setText(introduce);

                }
            }

        }

    }

    /**
     * On RESULT_OK, only the first path of select_images_path is uploaded and any further paths
     * are ignored; a missing or empty list does nothing. Other result codes are matched against
     * the picker's error codes and toasted, and codes that match none of them show nothing.
     */
    private void handleCropImageBackAction(int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<String> pathList = data.getStringArrayListExtra("select_images_path");
                if (pathList != null && pathList.size() > 0) {
                    String file_path = pathList.get(0);
                    setAvatarPhotoAndUpload(file_path);
                }
            }
        } else {
            // crop error result codes
            if (resultCode == HoneyPickImageActivity.ACTIVITY_RESULT_SIZE_ERROR) {
                MessageToaster.showShortText(DeviceInfoUtil.getString(R.string.cropimage_error_size));
            } else if (resultCode == HoneyPickImageActivity.ACTIVITY_RESULT_CROP_ERROR) {
                MessageToaster.showShortText(DeviceInfoUtil.getString(R.string.cropimage_error_other));
            } else if (resultCode == HoneyPickImageActivity.ACTIVITY_RESULT_SAVE_ERROR) {
                MessageToaster.showShortText(DeviceInfoUtil.getString(R.string.cropimage_error_store));
            } else if (resultCode == HoneyPickImageActivity.ACTIVITY_RESULT_IMAGE_LOAD_ERROR) {
                MessageToaster.showShortText(DeviceInfoUtil.getString(R.string.cropimage_error_filenotfound));
            }
        }
    }

    private void setAvatarPhotoAndUpload(final String headimage_filename) {

        // A path that StringUtils.isEmpty rejects, or one whose file does not exist, returns
        // without showing the loading dialog or any message.
        if (StringUtils.isEmpty(headimage_filename)) return;

        final File tempFile = new File(headimage_filename);
        boolean isEx = tempFile.exists();
        if (isEx) {

            // The loading dialog is closed on each exit: after the update request succeeds, on bad
            // bounds, and in showAvatarUploadErrorDialog() for errors and exceptions.
            showDialog(new LoadingDialog(thisActivity()));
            Uri image = DeviceInfoUtil.getFileUri(tempFile);
            try {
                // The local file is shown as the avatar before any upload, and this preview stays
                // even if the upload fails.
                mAvatar.setImageURI(image);

                // With inJustDecodeBounds set, decodeFile reads only the image header to fill
                // outWidth and outHeight and allocates no pixels. A file that cannot be decoded
                // leaves both values non-positive and takes the else branch.
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(headimage_filename, options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    // The upload carries the file, its byte length and the decoded size. For
                    // example, a 1080 by 1080 image of 250000 bytes passes 250000, 1080 and 1080.
                    UploadPhotoAlbumRequest request = new UploadPhotoAlbumRequest(tempFile, tempFile.length(), options.outWidth, options.outHeight);
                    request.start(new SimpleApiCallback<UploadPhotoAlbum>() {
                        @Override
                        public void onSuccess(UploadPhotoAlbum bean) {
                            super.onSuccess(bean);

                            // Second step: the filename returned by the upload is passed as the
                            // first argument of a profile update whose other two arguments are
                            // null.
                            final String filename = bean.getData().getFilename();
                            UserProfileUpdateRequest request = new UserProfileUpdateRequest(filename, null, null);
                            request.holdBy(HoneySettingActivity.this).post(new ApiCallback<UseerProfileUpdate>() {
                                @Override
                                public void onSuccess(UseerProfileUpdate bean) {
                                    super.onSuccess(bean);
                                    MessageToaster.showShortText(DeviceInfoUtil.getString(R.string.honey_setting_modify_avatar_success));
                                    // After the update succeeds, the cached profile is refreshed
                                    // through UserManager and AvatarEvent posts the uploaded
                                    // filename on the event bus.
                                    UserManager.getInstance().refreshProfile();
                                    closeDialog();
                                    SystemEventPoster.postEvent(new AvatarEvent(filename));
                                }

                                @Override
                                public void onError(int ec, String em) {
                                    showAvatarUploadErrorDialog(headimage_filename);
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
                            // The dialog closes and AvatarEvent is posted only once the update
                            // succeeds; an update error leads to the retry dialog.
                        }

                        @Override
                        public void onError(int ec, String em) {
                            // An upload failure leads to the same retry dialog as an update
                            // failure, and a retry repeats both requests from the start.
                            showAvatarUploadErrorDialog(headimage_filename);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void onProgress(float v) {

                        }
                    });

                } else {

                    // Unreadable bounds: the dialog is closed and a toast shown, with no retry
                    // dialog.
                    closeDialog();
                    MessageToaster.showShortText(this.getString(R.string.sign_up_avatar_upload_failed_to_try));
                }
            } catch (Exception e) {
                // Catches only exceptions thrown synchronously in this block, from the preview,
                // the bounds decode or starting the request. Failures reported later arrive
                // through the callbacks' onError.
                showAvatarUploadErrorDialog(headimage_filename);
            }
        }
    }

    /**
     * Closes the loading dialog first so only the retry prompt is on screen. The first listener is
     * null, and the confirm listener re-runs setAvatarPhotoAndUpload with the same path.
     */
    private void showAvatarUploadErrorDialog(final String headimage_filename) {
        closeDialog();
        HalfAlertDialog dialog = HalfAlertDialog.create(thisActivity(), R.string.sign_up_avatar_upload_failed_to_try, null, v -> onAvatarUploadRetry(this, headimage_filename, v));
        showDialog(dialog);
    }

    /**
     * Ignores the tapped view and restarts the whole upload for the given path, including the
     * existence check and the loading dialog.
     */
    static void onAvatarUploadRetry(HoneySettingActivity activity, String headimage_filename, View v) {
        activity.setAvatarPhotoAndUpload(headimage_filename);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs whenever the screen closes through finish(), sign-out included. After the base finish
     * call it refreshes the cached profile and resets any live binder.
     */
    @Override
    public void finish() {
        super.finish();
        UserManager.getInstance().refreshProfile();
        if (mBindUnbindHelper != null) {
            mBindUnbindHelper.reset();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Sends the new switch value and shows the server's msg when one is present. A null bean, null
     * data or an empty msg shows nothing, and errors are passed only to the base callback.
     */
    private void doFollowProtectRequest(boolean isOn) {
        final UserProfileSettingRequest request = new UserProfileSettingRequest(isOn);
        request.holdBy(this).postTailSafe(new ApiCallback<UserProfileSettingData>() {

            @Override
            public void onSuccess(UserProfileSettingData bean) {
                super.onSuccess(bean);
                if (bean != null && bean.getData() != null) {
                    String msg = bean.getData().getMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        MessageToaster.showShortText(msg);
                    }
                }
            }

            @Override
            public void onError(int ec, String em) {
                super.onError(ec, em);
            }
        });
    }

}
