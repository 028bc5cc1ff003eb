/*
 * A full-screen dialog for the video control layout with no window animation and no title. Touches
 * outside it do not cancel it. onCreateView looks up the small video button, but nothing here
 * attaches a listener to it.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;

public class FullMaskDialogFragment extends BaseDialogLifeHoldFragment {

    private ImageView smallVideoButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because setStyle takes effect only before the dialog is
        // created.
        setStyle(STYLE_NORMAL, R.style.HoneyFullDialogAnimationNone);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.honey_video_full_control_layout,null);
        // The title feature is removed while building the view, before the framework attaches the
        // content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps are ignored, so only a back press or code can close the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        smallVideoButton = (ImageView) view.findViewById(R.id.small_video_btn);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);

    }
}
