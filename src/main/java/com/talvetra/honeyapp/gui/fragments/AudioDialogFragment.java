/*
 * Bottom-sheet dialog with an add-music button and a slider that balances the video's sound
 * against the music. The host activity must implement OnAudioDialogItemClickListener, or the
 * dialog dismisses itself in onCreate. The slider value is kept in a static field shared by all
 * instances and restored on each open, until dispatchPause resets it. Each change sends the value
 * as the video volume and one minus the value as the music volume.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.talvetra.framework.view.feedback.LayoutToaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;
import com.talvetra.honeyapp.gui.views.musicview.VolumeBalanceView;

public class AudioDialogFragment extends BaseDialogLifeHoldFragment {
    //  view
    private Button addMusicButton;
    private VolumeBalanceView volumeBalanceView;
    private final String tag="AudioDialogFragment";
    /**
     * Static, so the slider position carries over to the next dialog instance; 0.5 gives video and
     * music the same level.
     */
    private static float lastVolume = 0.5f;

    /**
     * Creates the dialog with an empty arguments bundle.
     */
    public static AudioDialogFragment dispatchResume() {
        Bundle bundle = new Bundle();
        AudioDialogFragment fragment = new AudioDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //校验调用类是否实现了接口OnAudioDialogItemClickListener
        if (!(getActivity() instanceof OnAudioDialogItemClickListener)) {
            LayoutToaster.showShortText("Activity未实现OnAudioDialogItemClickListener");
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }

    //创建布局和实例并准备显示
    private Dialog createDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.HoneyBottomDialog);
        // The window animation and the no-title feature are set before the content is added.
        dialog.getWindow().getAttributes().windowAnimations = R.style.HoneyFullDialogAnimationStyle;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContentView());
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Placed at the bottom of the screen and stretched to full width.
        params.gravity = Gravity.BOTTOM; // 显示在底部
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        return dialog;
    }

    //创建布局View视图
    private View createContentView() {
        // Inflated with no parent; the dialog's setContentView attaches it.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.honey_fragment_audio, null);
        bindViews(contentView);
        setListeners();
        initData();
        setupExtra();
        return contentView;
    }

    //  初始化view
    private void bindViews(View contentView) {
        addMusicButton = (Button) contentView.findViewById(R.id.btn_add_music);
        volumeBalanceView = (VolumeBalanceView) contentView.findViewById(R.id.vi_progress);
        // Puts the slider back at the last value chosen.
        volumeBalanceView.setmProgress(lastVolume);
    }

    /**
     * set listeners
     */
    private void setListeners() {
        addMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((OnAudioDialogItemClickListener) getActivity()).onAddMusicClick();
                // The dialog closes after it has told the activity.
                dismiss();
            }
        });

        volumeBalanceView.setUpdateProgress(new VolumeBalanceView.VolumeChangeListener() {
            @Override
            public void onProgress(float result) {
                Log.i("sample.dev","mAudioProgressView setUpdateProgress:"+result);
                lastVolume = result;
                // The two volumes always add up to 1: a value of 0.3 sends video 0.3 and music
                // 0.7.
                float videoVolume=result;
                float  musicVolume=1.0f-result;
                ((OnAudioDialogItemClickListener)getActivity()).onVolumeChanged(videoVolume,musicVolume);
            }
        });

    }

    //  extra prepared
    private void setupExtra() {
    }

    //显示fragment
    public void showDialog(FragmentManager manager) {
        // Shown under the fixed tag "AudioDialogFragment".
        super.show(manager, tag);
    }

    private void initData() {

    }

    //暂停，可能要释放资源
    public void dispatchPause() {
        // Runs only while the slider reference is set, so a second call does nothing; it drops the
        // listener and the view, and resets the shared value so the next dialog starts at 0.5.
        if (volumeBalanceView != null) {
            volumeBalanceView.clearListener();
            volumeBalanceView=null;
            lastVolume = 0.5f;
        }
    }

    /**
     * Callbacks the host activity must provide: one for the add-music tap and one for each volume
     * change.
     */
    public interface OnAudioDialogItemClickListener {
        /**
         * 添加音乐
         */
        public void onAddMusicClick();

        /**
         * 音量大小改变
         */
        public void onVolumeChanged(float videoVolume,float musicVolume);
    }
}
