/*
 * Shows an unmatched contact's name. Its invite button sends the contact's encrypted phone number
 * to the invite API and then opens the SMS composer with the text the server returns. bind stores
 * the current contact in a field that the click handler reads at click time, so a click acts on
 * whichever contact was bound last. A loading dialog stays on the current activity while the
 * request runs.
 */
package com.talvetra.honeyapp.gui.holder.contact;

import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talvetra.honeyapp.AppManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.ContactsDealInvite;
import com.talvetra.honeyapp.api.ContactsDealInviteRequest;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.foundation.util.AesCipher;
import com.talvetra.honeyapp.foundation.util.ContactUtil;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.talvetra.molive.gui.common.view.dialog.LoadingDialog;

public class ContactInviteViewHolder extends BaseViewHolder<ContactItem> {


    /**
     * Set only by bind, and only for ContactBean items, so it holds the last such item bound to
     * this holder.
     */
    ContactUtil.ContactBean contact;

    MoliveImageView avatarView;
    EmoteTextView nameView;
    TextView inviteButton;

    /**
     * Lifecycle owner given at construction, which every invite request from this holder is held
     * by.
     */
    LifeHolderOwner lifecycle;

    public ContactInviteViewHolder(View itemView, final LifeHolderOwner lifecycle) {
        super(itemView);

        this.lifecycle = lifecycle;

        nameView = (EmoteTextView) itemView.findViewById(R.id.name_tv);
        inviteButton = (TextView) itemView.findViewById(R.id.invite_btn);

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final LoadingDialog dialog = new LoadingDialog(AppManager.getInstance().getCurrentActivity());
                dialog.show();
                // iv is the first 16 characters of the hashed IMEI. If that hash is null, empty or
                // at most 16 characters long, iv is null. For example, a 32-character hash gives
                // its first 16 characters, while a hash of exactly 16 characters gives null.
                String iv = (DeviceInfoUtil.getHashedImei() == null || TextUtils.isEmpty(DeviceInfoUtil
                        .getHashedImei()) || DeviceInfoUtil.getHashedImei()
                        .length() <= 16) ? null : DeviceInfoUtil.getHashedImei()
                        .substring(0, 16);

                // The phone number is encrypted before it is sent to the invite API.
                final AesCipher aes = new AesCipher(
                        StringUtils.hash(UserManager.getInstance()
                                .getUserId() + DeviceInfoUtil.getHoneyUserAgent()), 256, iv);

                // The plaintext joins mobile and country code as mobile + ":+" + code, so mobile
                // 5551234 with code 1 becomes 5551234:+1.
                final String aesString = aes
                        .encrypt(contact.getMobile()
                                + ":+" + contact.getCountryCode());

                // The same iv, which may be null, is sent with the ciphertext.
                new ContactsDealInviteRequest(aesString, iv)
                        .holdBy(ContactInviteViewHolder.this.lifecycle)
                        .post(new ApiCallback<ContactsDealInvite>() {
                            @Override
                            public void onSuccess(ContactsDealInvite bean) {
                                super.onSuccess(bean);


                                // The number is rebuilt in the other order, "+" then code then
                                // mobile (for example +15551234). If it is not a global phone
                                // number, no SMS screen opens and only the dialog is dismissed.
                                if (PhoneNumberUtils.isGlobalPhoneNumber("+" + contact.getCountryCode() + contact.getMobile())) {
                                    Intent intent = new Intent (Intent.ACTION_SENDTO,
                                            Uri.parse ("smsto:+"+ contact.getCountryCode() + contact.getMobile()));
                                    // 添加需要发送的内容
                                    intent.putExtra ("sms_body", bean.getData().getText());
                                    AppManager.getInstance().getCurrentActivity().startActivity(intent);
                                }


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
                                // The dialog created at the click is dismissed only here, not in
                                // onSuccess or onError.
                                dialog.dismiss();
                            }
                        });

            }
        });
    }

    @Override
    public void bind(ContactItem item, int pos) {

        // Other item types are ignored, leaving the previous contact and name in place.
        if (!(item instanceof ContactUtil.ContactBean)) {
            return;
        }

        contact = (ContactUtil.ContactBean) item;

        nameView.setText(contact.getName());
    }


}
