/*
 * Shows a full-screen black dialog that hosts MyProfileNewFragment as a child fragment.
 * onCreateDialog builds the window with a black FrameLayout as its first content. DialogFragment
 * then sets the view returned by onCreateView as the dialog's content, and that view holds the
 * child container. The child receives this dialog as its container, so its close button can
 * dismiss the dialog. On dismiss the cached child is dropped, and when the view is destroyed a
 * HoneyHomeActivity host resumes its preview.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.activities.HoneyHomeActivity;

public class MyProfileDialogFragment extends DialogFragment {


    MyProfileNewFragment profileFragment;

    /**
     * The arguments bundle is empty; the factory only gives the fragment a non-null argument set.
     */
    public static MyProfileDialogFragment newInstance() {
        Bundle args = new Bundle();
        MyProfileDialogFragment fragment = new MyProfileDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }


    private Dialog createDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.HoneyBlackDialogFragmentStyle);
        dialog.getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationSlowStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(createContentView());
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Top gravity with MATCH_PARENT width and height makes the window fill the screen from the
        // top edge.
        lp.gravity = Gravity.TOP;

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // A dim amount of 1 fully blacks out whatever lies behind the dialog; it is applied in
        // onStart, once the dialog's window exists.
        windowParams.dimAmount = 1f;
        window.setAttributes(windowParams);
    }

    public View createContentView() {
        FrameLayout frameLayout = new FrameLayout(getActivity());
        // The height is the screen height plus the navigation bar height, so the black background
        // also reaches the area behind the navigation bar.
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfoUtil.getScreenHeight() + DeviceInfoUtil.getNavigationBarHeight(getContext())));
        frameLayout.setBackgroundColor(Color.BLACK);
        return frameLayout;
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.honey_profile_fragment_container, null);

        attachProfileFragment(v);

        return v;
    }

    /**
     * The child is created lazily and reused until onDismiss clears it. The container is set again
     * on every call so the child always points at this dialog.
     */
    private MyProfileNewFragment getProfileFragment() {
        if (profileFragment == null) {
            profileFragment = new MyProfileNewFragment();
        }
        profileFragment.setContainer(this);
        return profileFragment;
    }

    private void attachProfileFragment(View v) {
        // replace rather than add, so creating the view again leaves only one profile fragment in
        // the container.
        getChildFragmentManager().beginTransaction().replace(R.id.profile_fragment_container, getProfileFragment()).commit();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dropping the reference means the next showing builds a fresh profile fragment.
        profileFragment = null;
    }

    public void showDialog(FragmentManager manager) {
        // Always uses the same tag, so callers do not choose one.
        super.show(manager, "MyProfileFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only a HoneyHomeActivity host gets resumePreview; other hosts are left alone.
        if (getActivity() instanceof HoneyHomeActivity) {
            ((HoneyHomeActivity) getActivity()).resumePreview();
        }
    }
}
