/*
 * Final sign-up screen, where the user enters a nickname and picks an avatar before the account is
 * created. Picking an image opens the image picker; the result arrives in onFragmentResult and
 * uploadAvatar uploads it, storing the filename the server returns in avatarFilename.
 * updateNextButtonState enables the next button only when the nickname text and avatarFilename are
 * both non-empty. On click, RegCreateRequest sends them with the password, phone and token read
 * from the hosting HoneySignInUpActivity. A successful registration logs the user in, clears the
 * activity's sign-up data and posts an ExitEvent.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.IdRes;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvetra.framework.view.feedback.LayoutToaster;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.RegCreateRequest;
import com.talvetra.honeyapp.api.UploadPhotoIndexRequest;
import com.talvetra.honeyapp.api.beans.UploadPhotoIndex;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.ExitEvent;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.gui.activities.HoneyPickImageActivity;
import com.talvetra.honeyapp.gui.activities.HoneySignInUpActivity;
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

public class SignUpByPhoneStep4Fragment extends BaseSignByPhoneFragment {
    /**
     * Nickname field wrapper; its error text is set when the trimmed nickname is empty and set to
     * an empty string when it is not.
     */
    TextInputLayout nickInputLayout;

    MoliveImageView avatarView;

    RadioGroup sexRadioGroup;

    ImageButton nextButton;

    TextView agreementText;

    /**
     * Holds the filename from the upload response, not the local path. Only a successful upload
     * writes a non-empty value; starting an upload, an upload error, an exception or
     * resetVerifyState empty it. It starts as null, which TextUtils.isEmpty also treats as empty.
     */
    String avatarFilename;
    /**
     * The radio group listener is the only code that reassigns this, and RegCreateRequest sends it
     * as it stands.
     */
    String gender = "";//注册流程性别默认为空值

    @Override
    protected int getLayoutId() {
        return R.layout.honey_fragment_sign_up_step_4_phone;
    }

    @Override
    protected void setupViews(View contentView) {
        super.setupViews(contentView);
        this.nickInputLayout = (TextInputLayout) findViewById(R.id.profile_textinputlayout);
        this.avatarView = (MoliveImageView) findViewById(R.id.profile_img);
        this.sexRadioGroup = (RadioGroup) findViewById(R.id.sex_choose_radiogroup);
        this.nextButton = (ImageButton) findViewById(R.id.final_btn);
        this.agreementText = (TextView) findViewById(R.id.hani_paper);

        // Two font-colored segments, each followed by two spaces. The first %s takes the
        // click-to-read text and the second the agreement title, and Html.fromHtml turns the font
        // tags into styled spans.
        String richTextTemplate = "<font color='#929292' >%s  </font><font color='#F83099' >%s  </font>";
        String fullContent = String.format(richTextTemplate,getResources().getString(R.string.honey_sign_up_click_to_read)
                ,getResources().getString(R.string.honey_sign_up_user_agreement));
        CharSequence info = Html.fromHtml(fullContent);
        agreementText.setText(info);
        // Starts disabled because there is no nickname and no uploaded avatar yet; only
        // updateNextButtonState enables it later.
        nextButton.setEnabled(false);
    }

    @Override
    protected void initDatas() {
        // Runs 300 ms later through the nickname view's queue. The EditText is made focusable,
        // including in touch mode, before DeviceInfoUtil.showSoftInput is asked to open the
        // keyboard for it.
        nickInputLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                nickInputLayout.getEditText().setFocusable(true);
                nickInputLayout.getEditText().setFocusableInTouchMode(true);
                DeviceInfoUtil.showSoftInput(getActivity(), nickInputLayout.getEditText());
            }
        }, 300);
    }

    @Override
    protected void initViews() {
        super.initViews();

        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
                // Without a pager the back click does nothing; otherwise the pager scrolls
                // smoothly to page index 2 and the keyboard is hidden.
                if (getViewPager() != null) {
                    getViewPager().setCurrentItem(2, true);
                    hideKeyboard();
                }
           }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimmed before the check, so a spaces-only nickname shows the error here.
                // updateNextButtonState tests the untrimmed text, so that same input still enables
                // the button.
                String nick = nickInputLayout.getEditText().getText().toString().trim();
                if (TextUtils.isEmpty(nick)) {
                    nickInputLayout.setError(getString(R.string.honey_nick_set_error_tips));
                } else {
                    nickInputLayout.setError("");
                    // The button can stay enabled while avatarFilename is empty: a new upload
                    // empties it at start, and the button state is refreshed only in onFinish.
                    // This check stops a submit during that window.
                    if (TextUtils.isEmpty(avatarFilename)) {
                        MessageToaster.showResourceShort(R.string.honey_avator_set_error_tips);
                    } else {
                        // The three values come from the hosting activity, so this fragment must
                        // sit in a HoneySignInUpActivity; any other host makes the cast throw
                        // ClassCastException.
                        final String pw = ((HoneySignInUpActivity) getActivity()).getmPsw();
                        final String phone = ((HoneySignInUpActivity) getActivity()).getmSignUpPhoneNum();
                        final String token = ((HoneySignInUpActivity) getActivity()).getToken();
                        // Only onSuccess is overridden, so every other outcome of the request is
                        // left to ApiCallback's own behavior.
                        new RegCreateRequest(pw, nick, gender, phone, avatarFilename, token).holdBy(SignUpByPhoneStep4Fragment.this).post(new ApiCallback<UserLogin>() {

                            @Override
                            public void onSuccess(UserLogin bean) {
                                super.onSuccess(bean);
                                // The login with the response data happens before the activity's
                                // sign-up state is cleared and the ExitEvent is posted.
                                UserManager.getInstance().login(bean.getData());
                                ((HoneySignInUpActivity) getActivity()).clearAll();
                                SystemEventPoster.postEvent(new ExitEvent());
                                hideKeyboard();
                            }
                        });
                    }
                }

            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items come from the honey_choose_phote array. Index 0 opens the picker with
                // true, index 1 with false, and any other index does nothing.
                ListAlertDialog dialog = new ListAlertDialog(getActivity(),getResources().getStringArray(R.array.honey_choose_phote));
                dialog.setCentered(true);
                dialog.setItemSelectedListener(new OnValueChangedListener() {
                    @Override
                    public void onValueChanged(int index) {
                        if (index == 0) {
                            IntentLauncher.openImagePicker(getActivity(), true);
                        } else if (1 == index) {
                            IntentLauncher.openImagePicker(getActivity(), false);
                        }
                    }
                });
                showDialog(dialog);
            }
        });

        // Each checked change overwrites gender; it is read only when the next button submits.
        sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                if (checkedId == R.id.radio_man) {
                    gender = "";
                } else {
                    gender = "";
                }
            }
        });

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks one of two policy pages by the default locale's language and opens it
                // through UrlRouter's web view route.
                Locale locale = Locale.getDefault();
                String url = "";
                if (locale.getLanguage().endsWith("")) {
                    url = "https://m.app.example/static/h5/privatepolicy.htm";
                } else {
                    url = "https://m.app.example/static/h5/privatepolicy_en.htm";
                }

                UrlRouter.navigate(UrlRouter.webviewUrl(url));
            }
        });

        // Every edit re-runs updateNextButtonState, so clearing the nickname disables the button
        // at once.
        nickInputLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateNextButtonState();
            }
        });
    }

    @Override
    public void onTokenReceived(String token) {
        // Nothing to do really.
    }

    /**
     * Returns the screen to its empty state. Clearing the nickname text fires the text watcher,
     * which disables the next button because both inputs are now empty.
     */
    @Override
    public void resetVerifyState() {
        avatarFilename = "";
        avatarView.setImageResource(R.drawable.honey_icon_sign_select);
        nickInputLayout.getEditText().setText("");
    }


    @Override
    public void onFailure(int errorNum, String errorMsg) {

    }

    /**
     * Enabled only if both the raw nickname text and avatarFilename are non-empty; for example,
     * nickname "a" with avatarFilename null or "" leaves the button disabled.
     */
    private void updateNextButtonState() {
        if (TextUtils.isEmpty(nickInputLayout.getEditText().getText().toString()) || TextUtils.isEmpty(avatarFilename)) {
            nextButton.setEnabled(false);
        }else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    protected int getControlOffset() {
        return DeviceInfoUtil.dipToPx(46);
    }

    @Override
    public void onSignUpNext() {
        hideKeyboard();
    }

    @Override
    protected void doLoadMore() {

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; only the local-photos request code is handled
        // here.
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == HoneyPickImageActivity.ACT_RES_LOCAL_PHOTOS) {
            handleImagePicked(resultCode, data);
        }
    }

    /**
     * On RESULT_OK only the first path in "select_images_path" is uploaded and any others are
     * ignored; a null intent or an empty list does nothing. Each picker error code shows its own
     * message, and any other result code is ignored.
     */
    private void handleImagePicked(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<String> pathList = data.getStringArrayListExtra("select_images_path");
                if (pathList != null && pathList.size() > 0) {
                    String file_path = pathList.get(0);
                    uploadAvatar(file_path);
                }
            }
        } else if (resultCode == HoneyPickImageActivity.ACTIVITY_RESULT_SIZE_ERROR) {
            MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.cropimage_error_size));
        } else if (resultCode == HoneyPickImageActivity.ACTIVITY_RESULT_CROP_ERROR) {
            LayoutToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.cropimage_error_other));
        } else if (resultCode == HoneyPickImageActivity.ACTIVITY_RESULT_SAVE_ERROR) {
            MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.cropimage_error_store));
        } else if (resultCode == HoneyPickImageActivity.ACTIVITY_RESULT_IMAGE_LOAD_ERROR) {
            MessageToaster.showShortText(DeviceInfoUtil.getStringRes(R.string.cropimage_error_filenotfound));
        }
    }

    @Override
    protected View getResendCodeView() {
        return null;
    }

    @Override
    protected void onNationalCodeSelected(String code) {

    }

    /**
     * Does nothing unless the path is non-empty and the file exists. Otherwise a loading dialog is
     * shown and then closed on success, on an upload error, on a failed bounds decode or on an
     * exception.
     */
    private void uploadAvatar(final String headimage_filename) {
        if (!StringUtils.isEmpty(headimage_filename)) {//上传文件
            boolean isEx = false;
            final File tempFile = new File(headimage_filename);

            if (tempFile != null && tempFile.exists()) {
                isEx = true;
            }

            if (isEx) {//上传文件
                LoadingDialog loadingDialog = new LoadingDialog(getActivity());
                showDialog(loadingDialog);

                Uri image = DeviceInfoUtil.getFileUri(tempFile);
                try {
                    // The preview is set before the upload, so after a failure the picked image
                    // stays visible while avatarFilename is empty.
                    avatarView.setImageURI(image);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds, decodeFile reads only the image size into outWidth
                    // and outHeight without building a bitmap; a file it cannot decode leaves them
                    // non-positive and takes the else branch.
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeFile(headimage_filename, options);

                    if (options.outWidth > 0 && options.outHeight > 0) {
                        // Emptied before the request, so the previous filename cannot be submitted
                        // while this upload runs.
                        avatarFilename = "";
                        // Sends the file together with its byte length and the decoded pixel width
                        // and height.
                        new UploadPhotoIndexRequest(tempFile, tempFile.length(),options.outWidth, options.outHeight).holdBy(this)
                                .post(new ApiCallback<UploadPhotoIndex>() {

                                    @Override
                                    public void onSuccess(UploadPhotoIndex bean) {
                                        super.onSuccess(bean);
                                        closeDialog();
                                        String picStr = bean.getData().getFilename();
                                        // This server filename, not the local path, is what
                                        // RegCreateRequest later sends.
                                        avatarFilename = picStr;
                                    }

                                    @Override
                                    public void onError(int ec, String em) {
                                        avatarFilename = "";
                                        // The failure dialog offers a retry with the same local
                                        // path.
                                        showUploadFailedDialog(headimage_filename);
                                    }

                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        avatarFilename = "";
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        // Refreshes the button when the request finishes, using
                                        // whatever avatarFilename holds at that moment.
                                        updateNextButtonState();
                                    }
                                });

                    } else {
                        closeDialog();
                        MessageToaster.showShortText(getString(R.string.sign_up_avatar_upload_failed_to_try));
                    }

                } catch (Exception e) {
                    // Any exception from the preview, the decode or the request setup is handled
                    // like an upload error: the filename is emptied and the retry dialog is shown.
                    avatarFilename = "";
                    showUploadFailedDialog(headimage_filename);
                }
            }
        }
    }

    private void showUploadFailedDialog(final String headimage_filename) {
        // Closes the open dialog first. The confirm action closes the alert and calls uploadAvatar
        // again with the same path, so a retry repeats the whole flow, including the loading
        // dialog.
        closeDialog();
        HalfAlertDialog dialog = HalfAlertDialog.create(getActivity()
                , R.string.sign_up_avatar_upload_failed_to_try
                , null
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog();
                        uploadAvatar(headimage_filename);
                    }
                }
        );
        showDialog(dialog);
    }
}
