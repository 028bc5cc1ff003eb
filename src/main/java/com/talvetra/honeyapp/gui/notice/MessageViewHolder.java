/*
 * Binds one notice message to a row. The row shows the avatar, the title, HTML content built from
 * an optional bold @name, the escaped message text and a grey relative time, and a cover image.
 * For follow messages the cover is hidden, and a follow or unfollow button is chosen from the
 * style value in the prm JSON nested inside the message's image goto. The unfollow button can
 * launch that goto, turning the buttons over at once and switching them back on failure. Taps on
 * the cover, the avatar and the info area open the message's gotos. bindWithListener sets the
 * click listener after bind, and the handlers read that field only when tapped.
 */
package com.talvetra.honeyapp.gui.notice;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.profile.ProfileIndexApi;
import com.talvetra.honeyapp.callback.GotoCallback;
import com.talvetra.honeyapp.foundation.util.DateFormatter;
import com.talvetra.honeyapp.gotohandler.GotoLauncher;
import com.talvetra.honeyapp.gui.holder.BaseViewHolder;
import com.talvetra.honeyapp.gui.message.MessageAdapter;
import com.talvetra.honeyapp.router.UrlRouter;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.gui.common.view.EmoteTextView;
import com.talvetra.molive.gui.common.view.MoliveImageView;
import com.talvetra.molive.im.packethandler.cmsg.HACommonMessage;

import java.util.Date;

import org.json.JSONObject;

public class MessageViewHolder extends BaseViewHolder<HACommonMessage> {

    FrameLayout itemLayout;
    EmoteTextView nameText, contentText;
    ImageButton followButton,unfollowButton;
    MoliveImageView headerImage;
    MoliveImageView coverImage;
    LinearLayout infoLayout;

    /**
     * Read at tap time, so it can be assigned after bind has installed the handlers.
     */
    MessageAdapter.MessageClickListener listener;


    public MessageViewHolder(View itemView) {
        super(itemView);
        itemLayout = (FrameLayout) itemView.findViewById(R.id.item_layout);
        nameText = (EmoteTextView) itemView.findViewById(R.id.name);
        contentText = (EmoteTextView) itemView.findViewById(R.id.content);
        headerImage = (MoliveImageView) itemView.findViewById(R.id.header_image);
        coverImage = (MoliveImageView) itemView.findViewById(R.id.history_video_cover);
        followButton = (ImageButton) itemView.findViewById(R.id.followed_btn);
        unfollowButton = (ImageButton) itemView.findViewById(R.id.unfollow_btn);
        infoLayout = (LinearLayout) itemView.findViewById(R.id.info_layout);
    }


    // Returns the leading digits that follow "remoteid=" in the url.
    private String parseRemoteId(String url){
        if(TextUtils.isEmpty(url)){
            return "";
        }
        // For example, "a?remoteid=123&x" splits into "a?" and "123&x", which yields "123". A url
        // without the marker yields "", and only the text after the first occurrence is used.
        String remoteArray[] = url.split("remoteid=");
        String leftUrl="";
        int len = remoteArray.length;
        if(len>=2){
            leftUrl = remoteArray[1];
        }
        StringBuffer buffer = new StringBuffer();
        // Digits are collected until the first non-digit character, which ends the id.
        for(char c: leftUrl.toCharArray()){
            if(c>='0'&&c<='9'){
                buffer.append(c);
            }else {
                return buffer.toString();
            }
        }
        return buffer.toString();
    }



    @Override
    public void bind(final HACommonMessage haCommonMessage, int position) {
        // Any exception while binding is swallowed. The row is then left only partly updated.
        try{
            headerImage.setImageURI(Uri.parse(DeviceInfoUtil.getAlbumSmallUrl(haCommonMessage.getAvatar())));
            nameText.setText(haCommonMessage.getTitle());
            String newMessageInfo = "";
            if (!TextUtils.isEmpty(haCommonMessage.getAt_name())) {
                // The name is HTML-encoded, so its characters appear as text rather than being
                // read as markup by Html.fromHtml.
                newMessageInfo = "<font color='#ffffff'><b>@" + TextUtils.htmlEncode(haCommonMessage.getAt_name()) + ":</b></font>";
            }
            // The relative time runs from the message's timestamp in seconds to the current time,
            // also in seconds.
            Date before = DateFormatter.fromSeconds(haCommonMessage.getTimestamp());
            Date after = DateFormatter.fromSeconds(System.currentTimeMillis() / 1000);
            String message = haCommonMessage.getMessage();
            // A null message shows the literal text "null".
            newMessageInfo = newMessageInfo + (message == null ? "null" : TextUtils.htmlEncode(message));
            newMessageInfo = newMessageInfo + "<font color='#a8a8a8'><b> " + DateFormatter.formatInterval(before, after) + "</b></font>";
            contentText.setText(Html.fromHtml(newMessageInfo));
            coverImage.setImageURI(Uri.parse(DeviceInfoUtil.getVideoSmallUrl(haCommonMessage.getImage())));
            // The type is matched without regard to case.
            if ("follow".equalsIgnoreCase(haCommonMessage.getType())) {
                coverImage.setVisibility(View.GONE);
                // An image goto that is empty or not valid JSON takes the branch that shows the
                // unfollow button with no handler.
                if (!TextUtils.isEmpty(haCommonMessage.getImage_goto()) && DeviceInfoUtil.isValidJson(haCommonMessage.getImage_goto())) {
                    JSONObject jsonObject = new JSONObject(haCommonMessage.getImage_goto());
                    JSONObject mJson = jsonObject.optJSONObject("m");

                    // Holders are reused, so listeners from an earlier row are cleared and the
                    // unfollow button is shown by default until prm is read.
                    followButton.setOnClickListener(null);
                    unfollowButton.setOnClickListener(null);
                    followButton.setVisibility(View.GONE);
                    unfollowButton.setVisibility(View.VISIBLE);
                    if (mJson != null) {
                        String prmJsonStr = mJson.optString("prm");
                        if (!TextUtils.isEmpty(prmJsonStr) && DeviceInfoUtil.isValidJson(prmJsonStr)) {
                            JSONObject mPrmJson = new JSONObject(prmJsonStr);
                            String userUrl = mPrmJson.optString("url");
                            String remoteid = parseRemoteId(userUrl);
                            // A profile index request for the parsed remote id is started on every
                            // bind of a follow message.
                            ProfileIndexApi profileIndexApi = new ProfileIndexApi(remoteid,"");
                            profileIndexApi.loadProfileIndex(remoteid);
                            // Only a style of 2 counts as not followed. Any other value, including
                            // a missing one, which gives 0, shows the follow button.
                            boolean isFollowed = mPrmJson.optInt("style") != 2;
                            if (isFollowed) {
                                followButton.setVisibility(View.VISIBLE);
                                unfollowButton.setVisibility(View.GONE);
                            } else {
                                followButton.setVisibility(View.GONE);
                                unfollowButton.setVisibility(View.VISIBLE);
                                unfollowButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Kept so that a failed launch can put back the unmodified
                                        // goto.
                                        final String previousGoto = haCommonMessage.getImage_goto();
                                        if (listener != null) {
                                            // Mark the message as followed before notifying the listener
                                            String style = haCommonMessage.getImage_goto();
                                            // The pattern matches the backslash-escaped form
                                            // \"style\":\"2\" as it appears inside the nested prm
                                            // string, and other spellings are left unchanged. This
                                            // rewrite happens only when a listener is set.
                                            style = style.replace("\\\"style\\\":\\\"2\\\"", "\\\"style\\\":\\\"1\\\"");
                                            haCommonMessage.setImage_goto(style);
                                            listener.onMessageClick(haCommonMessage,position);
                                        }
                                        // The buttons are turned over before the goto reports a
                                        // result.
                                        followButton.setVisibility(View.VISIBLE);
                                        unfollowButton.setVisibility(View.GONE);
                                        String action = haCommonMessage.getImage_goto();
                                        // On success the user's following state is set to 1 for
                                        // the message's momoid. On failure the previous goto and
                                        // the unfollow button are restored.
                                        GotoLauncher.launch(action, itemLayout.getContext(), new GotoCallback() {
                                            @Override
                                            public void onSuccess(String res) {
                                                UserManager.getInstance().updateFollowing(haCommonMessage.getMomoid(),1);
                                            }

                                            @Override
                                            public void onFailure(Exception e) {
                                                haCommonMessage.setImage_goto(previousGoto);
                                                followButton.setVisibility(View.GONE);
                                                unfollowButton.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                });

                            }
                        }
                    }
                } else {
                    // The goto here is empty or invalid, so the unfollow button is shown with its
                    // click handler removed.
                    unfollowButton.setOnClickListener(null);
                    followButton.setVisibility(View.GONE);
                    unfollowButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Rows of any other type show the cover and hide both buttons.
                coverImage.setVisibility(View.VISIBLE);
                followButton.setVisibility(View.GONE);
                unfollowButton.setVisibility(View.GONE);
            }
            // The cover and avatar open their own gotos through GotoLauncher, without a result
            // callback.
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String action = haCommonMessage.getImage_goto();
                    GotoLauncher.launch(action, itemLayout.getContext());
                }
            });
            headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String action = haCommonMessage.getAvatar_goto();
                    GotoLauncher.launch(action, itemLayout.getContext());
                }
            });

            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the notice's goto is the router URL that its notification views, or a goto
                    String action = haCommonMessage.getMsg_goto();
                    UrlRouter.handleGoto(action);
                }
            });
        }catch (Exception e){
        }

    }

    /**
     * Bind runs first and the listener is set afterwards, which works because the handlers read
     * the field only when tapped.
     */
    public void bindWithListener(HACommonMessage haCommonMessage, int position, MessageAdapter.MessageClickListener listener) {
        bind(haCommonMessage, position);
        this.listener  = listener;
    }
}
