package com.talvetra.honeyapp.gui.fragments;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.data.LiveEventSubscriber;
import com.talvetra.honeyapp.clip.AvatarEvent;
import com.talvetra.honeyapp.db.HoneyImMsgDAO;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldFragment;
import com.talvetra.honeyapp.gui.activities.HoneyHomeActivity;
import com.talvetra.honeyapp.gui.views.HoneySpecialToolbar;
import com.talvetra.honeyapp.statistic.event.EventReporter;

/**
 * Toolbar host that opens the message, profile and search dialogs through the middle-button
 * callbacks.
 */
public class HoneyHomeBlankFragment extends BaseHoneyLifeHoldFragment implements View
        .OnTouchListener, HoneySpecialToolbar.MiddleCallback{

    MessageDialogFragment messageDialog;
    MyProfileDialogFragment profileDialog;
    SearchDialogFragment searchDialog;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.honey_fragment_test;
    }

    @Override
    protected void setupViews(View v) {
        v.setOnTouchListener(this);
        messageDialog = MessageDialogFragment.newInstance();
        profileDialog = MyProfileDialogFragment.newInstance();
        searchDialog = SearchDialogFragment.newInstance();
        messageDialog.getMessageFragment().setListener(new MessageFragment.DismissListener() {
            @Override
            public void onClose() {
                // The dialog can close after the activity is gone. Otherwise the toolbar badge
                // shows the unread count.
                if (getActivity() != null && !getActivity().isFinishing()){
                    int num = HoneyImMsgDAO.getmInstance().getNewComingMsgNum();
                    ((HoneyHomeActivity)getActivity()).getmHoneySpecialToolbar().setMiddleIndex
                            (num);
                }
            }
        });
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void initViews() {
        ((HoneyHomeActivity) getActivity()).getmHoneySpecialToolbar().setImiddlMethod(this);
        // Registered here and unregistered in onDestroy.
        avatarSubscriber.register();
    }

    @Override
    protected void doLoadMore() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false passes the touch on.
        return false;
    }

    // Re-enables the profile dialog after a short delay to ignore repeated taps.
    Handler delayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            canShowProfile = true;
        }
    };
    @Override
    public void showProfileDialog() {
        if (canShowProfile){
            canShowProfile = false;
            try{
                if(!profileDialog.isAdded()) {
                    profileDialog.showDialog(getChildFragmentManager());
                    ((HoneyHomeActivity) getActivity()).pausePreview();
                    // For 500 ms after opening, further taps are ignored.
                    delayHandler.sendEmptyMessageDelayed(0, 500);
                }
            }catch (Exception e){
                // The flag is reset on failure too, so a failed show does not block the profile
                // for good.
                delayHandler.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    @Override
    public void showContent() {
        try {
            // A failed show is reported instead of thrown.
            messageDialog.show(getChildFragmentManager(), "msg");
        }catch (Exception e){
            EventReporter.getInstance().reportError(e);
        }
    }

    @Override
    public void onMessagesLoaded() {

    }

    LiveEventSubscriber avatarSubscriber = new LiveEventSubscriber() {
        @Override
        public void onEventMainThread(AvatarEvent mAvatarEvent) {
            ((HoneyHomeActivity) getActivity()).getmHoneySpecialToolbar().setAvatarImage(Uri
                    .parse(DeviceInfoUtil.getAlbumSmallUrl(mAvatarEvent.getAvatarId())));
        }
    };
    boolean canShowProfile = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
        avatarSubscriber.unregister();
    }
}
