/*
 * Tab bar with message, camera and profile buttons. Initialisation inflates the layout and caches
 * the three children. The caller then wires a click listener to each button and may load an image
 * into the profile button from a URL string. No click handling lives here; each listener is passed
 * straight to its button.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.talvetra.honeyapp.R;
import com.talvetra.molive.gui.common.view.MoliveImageView;

public class HoneyDiscoverTabView extends FrameLayout {

    ImageButton messageBtn;
    ImageButton cameraBtn;
    MoliveImageView profileBtn;

    public HoneyDiscoverTabView(Context context) {
        super(context);
        initView(context, null);
    }

    public HoneyDiscoverTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public HoneyDiscoverTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HoneyDiscoverTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Runs from every constructor, so the three button fields are set before any setter can be
     * called; attrs is not read.
     */
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.honey_layout_discover_tab, this);
        messageBtn = (ImageButton) findViewById(R.id.message_btn);
        cameraBtn = (ImageButton) findViewById(R.id.camera_btn);
        profileBtn = (MoliveImageView) findViewById(R.id.profile_btn);
    }

    /**
     * Replaces any listener set earlier on the message button; null removes it.
     */
    public void setmMessageBtnClickListener(OnClickListener mMessageBtnClickListener) {
        this.messageBtn.setOnClickListener(mMessageBtnClickListener);
    }

    public void setmCameraBtnClickListener(OnClickListener mCameraBtnClickListener) {
        this.cameraBtn.setOnClickListener(mCameraBtnClickListener);
    }


    public void setmProfileBtnClickListener(OnClickListener mProfileBtnClickListener) {
        this.profileBtn.setOnClickListener(mProfileBtnClickListener);
    }


    /**
     * The string is parsed and handed to the image view as is, with no empty check like the one in
     * the discover header's avatar setter.
     */
    public void setmProfileBtnSrc(String url){
            profileBtn.setImageURI(Uri.parse(url));
    }
}
