/*
 * Runs phone sign-in and a multi-step phone sign-up as pages of a view pager that cannot be
 * swiped. The activity stores the phone number, code, password and token that the page fragments
 * share between steps. The pager adapter creates each page's fragment on first request, using a
 * position-to-class table, and caches it by position; goNext and goBack move between pages. Back
 * presses step to the previous page until the first page is reached. An exit event on the bus
 * posts a start event and closes the activity, and finishing unregisters that subscriber and calls
 * onSignUpNext on each cached fragment.
 */
package com.talvetra.honeyapp.gui.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.talvetra.framework.view.BaseHoneyActivity;
import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.framework.view.honeyview.HoneyViewPager;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.data.InviteEventSubscriber;
import com.talvetra.honeyapp.data.bus.SystemEventPoster;
import com.talvetra.honeyapp.clip.ExitEvent;
import com.talvetra.honeyapp.clip.StartEvent;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivity;
import com.talvetra.honeyapp.gui.fragments.BaseSignByPhoneFragment;
import com.talvetra.honeyapp.gui.fragments.SignInByPhoneFragment;
import com.talvetra.honeyapp.gui.fragments.SignUpByPhoneStep1Fragment;
import com.talvetra.honeyapp.gui.fragments.SignUpByPhoneStep2Fragment;
import com.talvetra.honeyapp.gui.fragments.SignUpByPhoneStep3Fragment;
import com.talvetra.honeyapp.gui.fragments.SignUpByPhoneStep4Fragment;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class HoneySignInUpActivity extends BaseHoneyLifeHoldActivity {

    HoneyViewPager mContainer;
    /**
     * Mirrors the pager's selected page and is updated in onPageSelected; goNext, goBack and
     * onActivityResult all read it.
     */
    int currentIndex;
    String mSignUpPhoneNum;
    String mCode;
    String mPsw;
    String mToken;
    InviteEventSubscriber signInUpActivityEventSubscriber;
    /**
     * Filled by the adapter's getItem and keyed by page position. clearAll and finish read it with
     * keys 0 up to size minus one.
     */
    LinkedHashMap<Integer, BaseSignByPhoneFragment> mFragmentCache = new LinkedHashMap<Integer, BaseSignByPhoneFragment>();
    /**
     * Page fragment classes by position. Its size also marks the last page for onActivityResult:
     * four entries means index 3.
     */
    private HashMap<Integer, Class<? extends BaseSignByPhoneFragment>> mFragmentList = new HashMap<>();

    /**
     * The table must be filled before the adapter's first getItem call, and its keys 0..3 must
     * match PAGE_COUNT.
     */
    public HoneySignInUpActivity() {
        mFragmentList.put(0, SignInByPhoneFragment.class);
        mFragmentList.put(1, SignUpByPhoneStep1Fragment.class);
        mFragmentList.put(2, SignUpByPhoneStep2Fragment.class);
        mFragmentList.put(3, SignUpByPhoneStep4Fragment.class);
    }


    @Override
    protected void initViews() {
        mContainer = (HoneyViewPager) findViewById(R.id.container_layout);
        mContainer.setAdapter(new SignInUpPagerAdapter(getSupportFragmentManager()));
        // A limit of 5 is above the 4 pages, so each page stays attached once it is created and
        // keeps its state when the user steps back and forth.
        mContainer.setOffscreenPageLimit(5);
        // Clears listeners before the first selection; the page listener that tracks currentIndex
        // is added in initEvents.
        mContainer.clearOnPageChangeListeners();
        mContainer.setCurrentItem(0);
        currentIndex = 0;
        // With touch scrolling off, pages change only through goNext and goBack, so the steps are
        // taken in order.
        mContainer.setEnableTouchScroll(false);

        // goBack returns true when it moved back a page and false on the first page, which tells
        // the listener whether the back press was consumed.
        addOverRideBackPressed(new BaseHoneyActivity.BackPressListener() {
            @Override
            public boolean onOverRideBackPressed(BaseToolbarActivity activity) {
                return goBack();
            }
        });

    }

    @Override
    protected void initEvents() {
        signInUpActivityEventSubscriber = new InviteEventSubscriber(){
            @Override
            public void onEventMainThread(ExitEvent param) {
                SystemEventPoster.postEvent(new StartEvent());
                finish();
            }
        };
        signInUpActivityEventSubscriber.register();

        mContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page changes from goNext and goBack arrive here, and this keeps currentIndex in
                // step with the pager.
                currentIndex = position;

                if(position == 3 && mFragmentCache.get(position) != null &&
                        mFragmentCache.get(position) instanceof SignUpByPhoneStep3Fragment) {
                    SignUpByPhoneStep3Fragment fragment = (SignUpByPhoneStep3Fragment) mFragmentCache.get(position);
                    fragment.onEnterStep();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_sign;
    }

    @Override
    protected void doLoadMore() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result only on the last page and only once all four fragments exist, so the
        // get for currentIndex finds a fragment.
        if(currentIndex == mFragmentList.size()-1 && mFragmentCache.size() == mFragmentList.size()) {
            mFragmentCache.get(currentIndex).onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 验证手机号*/
    public String getmSignUpPhoneNum() {
        return mSignUpPhoneNum;
    }

    public void setmSignUpPhoneNum(String mSignUpPhoneNum) {
        this.mSignUpPhoneNum = mSignUpPhoneNum;
    }

    /** 验证填密码*/
    public String getmPsw() {
        return mPsw;
    }

    public void setmPsw(String mPsw) {
        this.mPsw = mPsw;
    }

    public void setToken(String token){
        this.mToken = token;
    }

    public String getToken(){
        return mToken;
    }

    public String getmCode(){
        return mCode;
    }

    public void setmCode(String mCode){
        this.mCode = mCode;
    }
    /**
     * Resets the stored strings to empty rather than null, then asks each cached fragment to reset
     * its verify state.
     */
    public void clearAll()
    {
        mPsw = "";
        mCode = "";
        mSignUpPhoneNum = "";
        int mSize = mFragmentCache.size();
        for(int i=0;i<mSize;i++)
        {
            mFragmentCache.get(i).resetVerifyState();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // After unregistering, later exit events no longer reach this finished activity.
        signInUpActivityEventSubscriber.unregister();
        int mSize = mFragmentCache.size();
        for(int i=0;i<mSize;i++)
        {
            mFragmentCache.get(i).onSignUpNext();
        }
    }

    public void goNext()
    {
        mContainer.setCurrentItem(currentIndex+1);
    }

    /**
     * For example, with currentIndex 2 the pager moves to page 1 and the method returns true; with
     * 0 nothing moves and it returns false.
     */
    public boolean goBack()
    {
        boolean result = false;
        if(currentIndex <= 0) {
            result = false;
        } else {
            mContainer.setCurrentItem(currentIndex - 1);
            result = true;
        }
        return result;
    }

    private class SignInUpPagerAdapter extends FragmentPagerAdapter {

        public SignInUpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseSignByPhoneFragment baseFragment ;
            if(mFragmentCache.containsKey(position)){
                baseFragment = mFragmentCache.get(position);
                baseFragment.setViewPager(mContainer);
            }else {
                baseFragment = (BaseSignByPhoneFragment) Fragment.instantiate(thisActivity(), mFragmentList.get(position).getName());
                baseFragment.setViewPager(mContainer);
                mFragmentCache.put(position,baseFragment);
            }
            return baseFragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        /**
         * Must match the number of entries in mFragmentList, because getItem looks up each
         * position there.
         */
        public static final int PAGE_COUNT = 4;
    }

    public HoneyViewPager getmContainer() {
        return mContainer;
    }
}
