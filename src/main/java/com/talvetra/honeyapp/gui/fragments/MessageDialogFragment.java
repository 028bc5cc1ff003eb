/*
 * Shows MessageFragment inside a full-screen dialog. The dialog window fills the screen from the
 * top on a black background. onCreateView inflates a container, pads it below the status bar and
 * places the message list in it as a child fragment. The child is told this dialog is its host, so
 * its back button dismisses the dialog.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;

public class MessageDialogFragment extends BaseDialogLifeHoldFragment{
    protected MessageFragment messageFragment;

    public static MessageDialogFragment newInstance(){
        Bundle bundle = new Bundle();

        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.honey_message_container, null);
        setupContent(view);

        return view;
    }

    private Dialog createDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.HoneyBlackDialogFragmentStyle);
        dialog.getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationSlowStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContentView());
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // TOP gravity together with MATCH_PARENT in both directions makes the window cover the
        // whole screen.
        wlp.gravity = Gravity.TOP;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        return dialog;
    }

    public View createContentView() {
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frameLayout.setBackgroundColor(Color.BLACK);

        return frameLayout;
    }

    /**
     * Creates the child once and reuses it; each call registers this dialog as its host again
     * through showDialog, which is what lets MessageFragment.closeHost dismiss it.
     */
    public MessageFragment getMessageFragment() {
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
        }
        messageFragment.showDialog(this);
        return messageFragment;
    }

    protected void setupContent(View view) {
        View containerLayout = view.findViewById(R.id.fragment_container);
        // Top padding equal to the status bar height keeps the list out from under the status bar
        // in this full-screen window.
        containerLayout.setPadding(0, DeviceInfoUtil.getStatusBarHeight(), 0, 0);

        // Uses replace rather than add, so a repeated setupContent leaves one fragment in the
        // container.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container,
                getMessageFragment()).commit();
    }


}
