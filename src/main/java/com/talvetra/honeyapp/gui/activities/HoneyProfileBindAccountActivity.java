/*
 * Runs a two-step phone binding flow as a pager of fragments and holds the values the steps share.
 * The adapter builds each step when first asked, from the position-to-class map, and caches it by
 * position so later lookups by index reach the same fragment. Moves between steps go through
 * goNext and goBack, and the back-press listener steps to the previous page while one exists.
 * currentIndex follows the selected page. The activity keeps the password and sign-up number for
 * the fragments, routes activity results to the last step, and resets or stops verification in
 * every cached fragment on clearAll and onDestroy.
 */
package com.talvetra.honeyapp.gui.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.talvetra.framework.base.FieldAnnotation;
import com.talvetra.framework.view.BaseHoneyActivity;
import com.talvetra.framework.view.BaseToolbarActivity;
import com.talvetra.framework.view.honeyview.HoneyViewPager;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivity;
import com.talvetra.honeyapp.gui.fragments.BaseBindUnbindPhoneFragment;
import com.talvetra.honeyapp.gui.fragments.BindByPhoneStep1Fragment;
import com.talvetra.honeyapp.gui.fragments.BindByPhoneStep2Fragment;
import com.talvetra.honeyapp.gui.fragments.BindByPhoneStep3Fragment;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class HoneyProfileBindAccountActivity extends BaseHoneyLifeHoldActivity {

    /**
     * Fragments created so far, keyed by page position. clearAll, onDestroy and onActivityResult
     * look them up by index, so the keys must stay equal to the positions.
     */
    LinkedHashMap<Integer, BaseBindUnbindPhoneFragment> mFragmentCache = new LinkedHashMap<>();

    HoneyViewPager mContainer;

    /**
     * Position-to-class map filled in the constructor. Its size, 2, marks the last step for
     * onActivityResult and agrees with PAGE_COUNT.
     */
    private HashMap<Integer, Class<? extends BaseBindUnbindPhoneFragment>> mFragmentList = new HashMap<>();

    @FieldAnnotation(name = "KEY_BIND_OR_UNBIND_URL")//默认未绑定
    boolean isBind;

    String mPsw;

    String mSignUpPhoneNum;

    /**
     * Page currently shown. goNext and goBack move relative to it, and onPageSelected keeps it in
     * step with the pager.
     */
    int currentIndex = 0;

    public HoneyProfileBindAccountActivity() {
        mFragmentList.put(0, BindByPhoneStep1Fragment.class);
        mFragmentList.put(1, BindByPhoneStep2Fragment.class);
    }

    @Override
    protected void initViews() {
        try {
            mContainer = (HoneyViewPager) findViewById(R.id.container_layout);
            mContainer.setAdapter(new BindFragmentPagerAdapter(getSupportFragmentManager()));
            // A limit of 2 covers both pages, so the pager keeps each step's fragment attached
            // while it is off screen.
            mContainer.setOffscreenPageLimit(2);
            mContainer.clearOnPageChangeListeners();
            mContainer.setCurrentItem(0);
            currentIndex = 0;
            mContainer.setEnableTouchScroll(false);
            // The back press returns goBack's result. It is true when a previous step exists and
            // the pager moved back, and false on the first step.
            addOverRideBackPressed(new BaseHoneyActivity.BackPressListener() {
                @Override
                public boolean onOverRideBackPressed(BaseToolbarActivity activity) {
                    return goBack();
                }
            });
        } catch (Exception e) {
            Log.i("tes", "" + e.getMessage());
        }
    }

    @Override
    protected void initEvents() {
        mContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                if (position == 2 && mFragmentCache.get(position) != null && mFragmentCache.get(position)
                        instanceof BindByPhoneStep3Fragment) {
                    ((BindByPhoneStep3Fragment) mFragmentCache.get(position)).loadPhone();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initDatas() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The default of false is replaced only when extras exist. A missing "hasBinded" key
            // also gives false.
            isBind = getIntent().getExtras().getBoolean("hasBinded");
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_profile_bind_account;
    }

    @Override
    protected void doLoadMore() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while the last step is shown and every step has been created.
        // With two steps that means currentIndex == 1 and two cache entries, so the lookup finds a
        // fragment.
        if (currentIndex == mFragmentList.size() - 1 && mFragmentCache.size() == mFragmentList.size()) {
            mFragmentCache.get(currentIndex).onActivityResult(requestCode, resultCode, data);
        }
    }

    public String getmSignUpPhoneNum() {
        return mSignUpPhoneNum;
    }

    public void setmSignUpPhoneNum(String mSignUpPhoneNum) {
        this.mSignUpPhoneNum = mSignUpPhoneNum;
    }


    public String getmPsw() {
        return mPsw;
    }

    public void setmPsw(String mPsw) {
        this.mPsw = mPsw;
    }

    /**
     * Empties the shared password and number, then resets verification in each cached fragment,
     * looked up by keys 0 to size-1.
     */
    public void clearAll() {
        mPsw = "";
        mSignUpPhoneNum = "";
        final int size = mFragmentCache.size();
        for (int i = 0; i < size; i++) {
            mFragmentCache.get(i).resetVerifyState();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public void goNext() {
        // Advances one page from currentIndex. The page-change listener then updates currentIndex
        // to the new position.
        mContainer.setCurrentItem(currentIndex + 1);
    }

    public boolean goBack() {
        if (currentIndex <= 0) {
            return false;
        } else {
            mContainer.setCurrentItem(currentIndex - 1);
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base teardown, stops verification in every cached fragment, using the same
        // position keys as clearAll.
        final int size = mFragmentCache.size();
        for (int i = 0; i < size; i++) {
            mFragmentCache.get(i).stopVerify();
        }
    }

    private class BindFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must agree with the size of mFragmentList, because getItem looks up the class by
         * position.
         */
        public static final int PAGE_COUNT = 2;

        public BindFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the cached fragment for position i, or instantiates the class mapped to i, gives
         * it the pager and caches it. For example, the first call with i = 1 builds
         * BindByPhoneStep2Fragment. If creation throws, the message is logged and null is
         * returned.
         */
        @Override
        public Fragment getItem(int i) {
            BaseBindUnbindPhoneFragment fragment = null;
            try {
                if (mFragmentCache.containsKey(i)) {
                    fragment = mFragmentCache.get(i);
                } else {
                    fragment = (BaseBindUnbindPhoneFragment) Fragment.instantiate(thisActivity(),
                            mFragmentList.get(i).getName());
                    fragment.setViewPager(mContainer);
                    mFragmentCache.put(i, fragment);
                }
            } catch (Exception e) {
                Log.i("tes", "" + e.getMessage());
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
