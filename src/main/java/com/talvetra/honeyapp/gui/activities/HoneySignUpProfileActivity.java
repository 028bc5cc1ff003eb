/*
 * Collects a nickname, avatar and sex for a new account and finishes registration through the
 * Weixin register request. The sign-up type and a JSON entity come in as fields. Type 4 parses the
 * entity and pre-fills the nick, avatar URL and sex, and a negative type closes the screen at
 * once. An avatar counts for registration only after it is uploaded, which stores a display URL
 * and a file id. A picked and cropped image is uploaded directly. A pre-filled remote avatar is
 * first downloaded to a temp file and then uploaded, and that upload starts the registration. The
 * done button stays disabled until a nickname and an avatar URL both exist, and a keyboard watcher
 * shifts the controls up while the soft keyboard shows.
 */
package com.talvetra.honeyapp.gui.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.IdRes;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talvetra.framework.base.FieldAnnotation;
import com.talvetra.framework.view.feedback.LayoutToaster;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.account.AccountLogin;
import com.talvetra.honeyapp.api.UploadPhotoIndexRequest;
import com.talvetra.honeyapp.api.WeixinRegisterRequest;
import com.talvetra.honeyapp.api.beans.AccountLoginWRegisterStatus;
import com.talvetra.honeyapp.api.beans.UploadPhotoIndex;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.api.beans.UserWxRegister;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.CallRequest;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.StartEvent;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivity;
import com.talvetra.honeyapp.gui.views.comment.SoftKeyboardWatcher;
import com.talvetra.honeyapp.router.IntentLauncher;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.adapter.SimpleTextWatcher;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.talvetra.molive.gui.common.view.dialog.HalfAlertDialog;
import com.talvetra.molive.gui.common.view.dialog.ListAlertDialog;
import com.talvetra.molive.gui.common.view.dialog.LoadingDialog;
import com.talvetra.molive.gui.common.view.dialog.OnValueChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class HoneySignUpProfileActivity extends BaseHoneyLifeHoldActivity {

    //微信进入
    @FieldAnnotation(name = "KEY_SIGN_UP_PROFILE_ACTION")
    private int SIGN_UP_TYPE = -1 ;

    @FieldAnnotation(name = "KEY_SIGN_UP_PROFILE_NEED_SEX")
    private String jsonStr;
    //widgets
    MoliveImageView mAvatar;
    TextInputLayout mUserName;
    RadioGroup mSexGroup;
    String mSex;
    ImageButton mNextBtn;
    TextView mHaniPaper;
    LinearLayout mControlView;
    /**
     * Gates the done button. It holds either the pre-filled remote avatar URL or the small URL
     * from a finished upload.
     */
    String mAvatarUrl;
    /**
     * Set only by a successful upload. The done click uses it to choose between registering now
     * and downloading the remote avatar first.
     */
    String mAvatarId;
    SoftKeyboardWatcher honeyTextTraceInputListener;
    /**
     * Records whether the controls are shifted, so each shown and hidden callback pair applies the
     * shift and the reset once.
     */
    boolean showSideOfKeyboard;

    //wechat
    private AccountLoginWRegisterStatus.DataEntity wxEntity;

    @Override
    protected void initViews() {
        mUserName = (TextInputLayout) findViewById(R.id.profile_textinputlayout);
        mAvatar = (MoliveImageView) findViewById(R.id.profile_img);
        mSexGroup = (RadioGroup) findViewById(R.id.sex_choose_radiogroup);
        mNextBtn = (ImageButton) findViewById(R.id.final_btn);
        mHaniPaper = (TextView) findViewById(R.id.hani_paper);
        // Two placeholders are filled in, the first in gray and the second in pink, and
        // Html.fromHtml turns the markup into styled text.
        String temp = "<font color='#929292' >%s  </font><font color='#F83099' >%s  </font>";
        String tmpPaper = String.format(temp,new CharSequence[]{"点击阅读 ",
                "哈你用户协议"});
        CharSequence htmlPaper = Html.fromHtml(tmpPaper);
        mHaniPaper.setText(htmlPaper);
        mControlView = (LinearLayout) findViewById(R.id.control_view);
        // Stays disabled until updateDoneBtnStatus finds both a nickname and an avatar URL.
        mNextBtn.setEnabled(false);
    }

    @Override
    protected void initEvents() {
        honeyTextTraceInputListener = new SoftKeyboardWatcher(thisActivity(), new SoftKeyboardWatcher.SoftKeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardSize) {
                if (!showSideOfKeyboard) {
                    // Moves the controls up by a fixed 110 dp in pixels, whatever keyboardSize is
                    // reported.
                    mControlView.setTranslationY(0 - getTransLationYPix());
                    showSideOfKeyboard = true;
                }
            }

            @Override
            public void onKeyboardHidden(int keyboardSize) {
                if (showSideOfKeyboard) {
                    showSideOfKeyboard = false;
                    mControlView.setTranslationY(0);
                }
            }
        });
        honeyTextTraceInputListener.attach();

        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = mUserName.getEditText().getText().toString();
                // An empty nickname shows the error and stops there; a valid one clears the error
                // before the avatar is checked.
                if(TextUtils.isEmpty(userName))
                {
                    mUserName.setError(getString(R.string.honey_nick_set_error_tips));
                }else{
                    mUserName.setError("");
                    if(TextUtils.isEmpty(mAvatarUrl))
                    {
                        Toast.makeText(getBaseContext(),getString(R.string.honey_avator_set_error_tips),Toast.LENGTH_SHORT).show();
                    }else
                    {
                        // An uploaded avatar id means registration can start now. Without one, a
                        // pre-filled remote avatar is downloaded, and its upload then registers.
                        // If there is neither, the click does nothing.
                        if(!TextUtils.isEmpty(mAvatarId)){
                            startRegisterWx();
                        }else if(wxEntity != null && !TextUtils.isEmpty(wxEntity.getAvatar())) downloadImage(mAvatarUrl);
                    }
                }
            }
        });

        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListAlertDialog listAlertDialog = null;
                // Index 0 and index 1 open the image picker with true and false; the third item,
                // or any other index, does nothing.
                listAlertDialog = new ListAlertDialog(thisActivity(), new String[]{"相机拍照", "相册选择", "取消"});
                listAlertDialog.setCentered(true);
                listAlertDialog.setItemSelectedListener(new OnValueChangedListener() {
                    @Override
                    public void onValueChanged(int i) {
                        if (i == 0) {
                            IntentLauncher.openImagePicker(thisActivity(), true);
                        } else if (1 == i) {
                            IntentLauncher.openImagePicker(thisActivity(), false);
                        }
                    }
                });
                showDialog(listAlertDialog);
            }
        });

        mSexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any checked id other than radio_man sets "F".
                if(checkedId == R.id.radio_man)
                {
                    mSex = "M";
                }else
                {
                    mSex = "F";
                }
            }
        });

        mHaniPaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Locale locale = Locale.getDefault();
                String url;
                // A language code ending in "zh" selects the first policy page; every other locale
                // gets the second.
                if(locale.getLanguage().endsWith("zh")){
                    url = "https://m.app-policy.example/static/h5/privatepolicy.htm";
                }else {
                    url = "https://m.app-policy.example/static/h5/privatepolicy_en.htm";
                }
                UrlRouter.navigate(UrlRouter.webviewUrl(url));
            }
        });

        mUserName.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Re-checks the done button after every edit, because the nickname is one of its
                // two conditions.
                updateDoneBtnStatus();
            }
        });
    }

    /**
     * For example, nickname "a" with a null avatar URL leaves the button disabled; an empty
     * nickname does the same even with an avatar.
     */
    private void updateDoneBtnStatus() {
        if (TextUtils.isEmpty(mUserName.getEditText().getText().toString())
                || TextUtils.isEmpty(mAvatarUrl)) {
            mNextBtn.setEnabled(false);
        } else {
            mNextBtn.setEnabled(true);
        }
    }

    @Override
    protected void initDatas() {
        // A negative type closes the screen. Other values fall through the switch, and only 4 does
        // any setup before the final button check.
        if (SIGN_UP_TYPE < 0) {
            finish();
        } else {
            switch (SIGN_UP_TYPE) {
                case 4:
                    if (!TextUtils.isEmpty(jsonStr)) {
                        Gson gson = new Gson();
                        // Gson maps the JSON onto the entity. A null avatar leaves the image as it
                        // is, but mAvatarUrl becomes null, so the button stays disabled until the
                        // user uploads a picture.
                        wxEntity = gson.fromJson(jsonStr, AccountLoginWRegisterStatus.DataEntity.class);
                        mUserName.getEditText().setText(wxEntity.getNick());
                        if (wxEntity.getAvatar() != null) mAvatar.setImageURI(Uri.parse(wxEntity.getAvatar()));
                        mAvatarUrl = wxEntity.getAvatar();
                        mSex = wxEntity.getSex();
                        updateDoneBtnStatus();
                    }
                    break;
            }

            updateDoneBtnStatus();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_sign_profile;
    }

    @Override
    protected void doLoadMore() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the picker's request code is handled; its result goes on to the crop handler.
            case HoneyPickImageActivity.ACT_RES_LOCAL_PHOTOS: {
                handleCropImageBackAction(resultCode, data);
            }
            break;
        }
    }

    private void handleCropImageBackAction(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                // Only the first returned path is used, and a missing or empty list is ignored
                // without any message.
                ArrayList<String> paths = data.getStringArrayListExtra("select_images_path");
                if (paths != null && paths.size() > 0) {
                    String file_path = paths.get(0);
                    setAvatarPhotoAndUpload(file_path, AvatarUploadType.CLIP_UPLOAD);
                }
            }
        } else if (resultCode == HoneyPickImageActivity.ACTIVITY_RESULT_SIZE_ERROR) {
            MessageToaster.showShortText(com.talvetra.honeyapp.DeviceInfoUtil.getStringRes(R.string.cropimage_error_size));
        } else if (resultCode == HoneyPickImageActivity.ACTIVITY_RESULT_CROP_ERROR) {
            MessageToaster.showShortText(com.talvetra.honeyapp.DeviceInfoUtil.getStringRes(R.string.cropimage_error_other));
        } else if (resultCode == HoneyPickImageActivity.ACTIVITY_RESULT_SAVE_ERROR) {
            MessageToaster.showShortText(com.talvetra.honeyapp.DeviceInfoUtil.getStringRes(R.string.cropimage_error_store));
        } else if (resultCode == HoneyPickImageActivity.ACTIVITY_RESULT_IMAGE_LOAD_ERROR) {
            MessageToaster.showShortText(com.talvetra.honeyapp.DeviceInfoUtil.getStringRes(R.string.cropimage_error_filenotfound));
        }
    }

    public void startRegisterWx(){
        // Does nothing unless the type is 4 and the entity was parsed, since the request needs the
        // entity's tmpid.
        if (SIGN_UP_TYPE == 4 && wxEntity != null) {
            WeixinRegisterRequest weixinRegisterRequest = new WeixinRegisterRequest(wxEntity.getTmpid(), mSex,
                    mUserName.getEditText().getText().toString(), mAvatarId);
            weixinRegisterRequest.post(new ApiCallback<UserWxRegister>() {
                @Override
                public void onSuccess(UserWxRegister bean) {
                    super.onSuccess(bean);
                    // On ec 0 the order is: close the dialog, notify the login listener, log the
                    // user in, post a start event, then finish. A non-zero ec shows nothing here,
                    // and onFinish still closes the loading dialog.
                    if (bean.getEc() == 0) {
                        UserLogin.DataEntity dataEntity = bean.getData();
                        closeDialog();
                        if (AccountLogin.getListener() != null)
                            AccountLogin.getListener().onSuccess();
                        UserManager.getInstance().login(dataEntity);
                        SystemEventPoster.postEvent(new StartEvent());
                        finish();
                    }
                }

                @Override
                public void onError(int ec, String em) {
                    super.onError(ec, em);
                    closeDialog();
                    // Shows the message returned by the server. The dialog is closed again in
                    // onFinish, so closeDialog can run more than once.
                    LayoutToaster.showShortText(em);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    closeDialog();
                }
            });

        }

    }


    public void downloadImage(String avatarUrl) {
        // Rejects values that do not match the web URL pattern before any request is made.
        if (!Patterns.WEB_URL.matcher(avatarUrl).matches())
        {
            MessageToaster.showShortText(getString(R.string.sign_up_avatar_upload_failed_to_try_errno));
            return;
        }
        // Naming the file after the current time in milliseconds under the temp directory gives
        // each download its own file.
        String mDestFileName = StorageDirs.getTempDir() + "/" + System.currentTimeMillis() + ".jpg";
        CallRequest.fetchCall(avatarUrl,new com.zhy.http.okhttp.callback.FileCallBack(new File(mDestFileName)) {
            @Override
            public void inProgress(float v) {

            }

            @Override
            public void onError(okhttp3.Call call, Exception e) {
                MessageToaster.showShortText(getString(R.string.sign_up_avatar_upload_failed_to_try));
            }

            @Override
            public void onError(okhttp3.Response response, okhttp3.Call call, Exception e) {
                MessageToaster.showShortText(getString(R.string.sign_up_avatar_upload_failed_to_try));
            }

            @Override
            public void onResponse(okhttp3.Response response, File file) {
                // The downloaded file goes through the normal upload, tagged DOWNLOAD_UPLOAD so
                // that a successful upload also starts registration.
                setAvatarPhotoAndUpload(file.getAbsolutePath(),AvatarUploadType.DOWNLOAD_UPLOAD);
            }
        });

    }


    /**
     * Shows the image and uploads it. An empty path or a missing file returns quietly, without a
     * loading dialog or any message.
     */
    final void setAvatarPhotoAndUpload(final String headimage_filename, final AvatarUploadType type) {
        if (StringUtils.isEmpty(headimage_filename)) {
            return;
        }
        final File tempFile = new File(headimage_filename);
        if (tempFile.exists()) {
            showDialog(new LoadingDialog(thisActivity()));
            Uri image = DeviceInfoUtil.getFileUri(tempFile);
            try {

                mAvatar.setImageURI(image);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode reads the width and height without loading the pixels. A
                // file that cannot be decoded leaves the sizes non-positive, and the else branch
                // handles that.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(headimage_filename, options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    final UploadPhotoIndexRequest request = new UploadPhotoIndexRequest(tempFile, tempFile.length(), options.outWidth, options.outHeight);
                    request.post(new ApiCallback<UploadPhotoIndex>(){

                        @Override
                        public void onSuccess(UploadPhotoIndex bean) {
                            super.onSuccess(bean);
                            closeDialog();
                            // The returned filename serves both as the id sent at registration and
                            // as the source of the small display URL.
                            mAvatarUrl = DeviceInfoUtil.getAlbumSmallUrl(bean.getData().getFilename());
                            mAvatarId = bean.getData().getFilename();
                            updateDoneBtnStatus();
                            // Only the download path moves straight on to registration; a cropped
                            // upload waits for the user to tap done.
                            if (type == AvatarUploadType.DOWNLOAD_UPLOAD) {
                                startRegisterWx();
                            }
                        }

                        @Override
                        public void onError(int ec, String em) {
                            closeDialog();
                            // offer to retry the upload with the same file
                            HalfAlertDialog alertDialog = HalfAlertDialog.create(thisActivity(),
                                    R.string.sign_up_avatar_upload_failed_to_try, v -> closeDialog(),
                                    v -> {
                                        closeDialog();
                                        // The retry calls this method again with the same path and
                                        // type, so after a download a retried success still starts
                                        // registration.
                                        setAvatarPhotoAndUpload(headimage_filename, type);
                                    });
                            alertDialog.show();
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
                } else {
                    closeDialog();
                    MessageToaster.showShortText(getString(R.string.sign_up_avatar_upload_failed_to_try));
                }
            } catch (Exception e) {
                closeDialog();
                HalfAlertDialog alertDialog = HalfAlertDialog.create(thisActivity(), R.string.sign_up_avatar_upload_failed_to_try, v -> closeDialog(), v -> {
                    closeDialog();
                    setAvatarPhotoAndUpload(headimage_filename, type);
                });
                alertDialog.show();
            }
        }
    }

    protected int getTransLationYPix() {
        // 110 dp converted to pixels for the current screen density, used as the upward shift
        // while the keyboard is shown.
        return DeviceInfoUtil.dipToPx(110.0F);
    }

    /**
     * Tells setAvatarPhotoAndUpload whether a successful upload should go on to registration
     * (DOWNLOAD_UPLOAD) or only update the form (CLIP_UPLOAD).
     */
    public enum AvatarUploadType {
        CLIP_UPLOAD,
        DOWNLOAD_UPLOAD,
    }
}
