/*
 * Shows a toolbar section inflated from honey_left_page_toolbar, with a two-way page switch, a go
 * button and a close button, and reports their events to one HoneySpecialToolbar.LeftCallback.
 * Checked-change handlers record the selected option in two flags, and the click handlers read
 * these flags to report a repeated tap on that option. As a ViewPager.OnPageChangeListener it
 * fades and slides its controls out while the pager leaves page 0, and it hides them on pages 1
 * and 2.
 */
package com.talvetra.honeyapp.gui.views.newtoolbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.HoneySpecialToolbar;

public class HoneyLeftPageSubView extends FrameLayout implements ViewPager.OnPageChangeListener {

    @Bind(R.id.switch_layout)
    FrameLayout switchLayout;
    @Bind(R.id.followed_page)
    RadioButton followedBtn;
    @Bind(R.id.suggested_page)
    RadioButton suggestedBtn;
    @Bind(R.id.go_btn)
    ImageButton goBtn;
    @Bind(R.id.close_btn)
    ImageButton closeBtn;


    /**
     * Receives every event. While it is null, clicks are ignored and checked changes do not update
     * the two flags.
     */
    private HoneySpecialToolbar.LeftCallback listener;
    private int currentPage = 0;

    /**
     * At most one of these two flags is true. Both start false and change only when an option
     * becomes checked while a listener is set.
     */
    private boolean followedChecked = false;
    private boolean suggestedChecked = false;


    @OnClick(R.id.go_btn)
    void rightBtnClick(View v){
        if(null != listener){
            listener.onGoBtnClick();
        }
    }

    @OnClick(R.id.close_btn)
    void leftBtnClick(View v){
        if(null != listener){
            listener.onCloseBtnClick();
        }
    }

    @OnCheckedChanged(R.id.followed_page)
    void followedBtnCheckedChanged(CompoundButton buttonView, boolean isChecked){
        // RadioButton reports both checking and unchecking, so only the newly checked side is
        // handled and the other button's uncheck event is ignored.
        if(null != listener && isChecked) {
            followedChecked = true;
            suggestedChecked = false;
            listener.onFollowedPageSelected();
        }
    }

    @OnCheckedChanged(R.id.suggested_page)
    void suggestBtnCheckedChanged(CompoundButton buttonView, boolean isChecked){
        if(null != listener && isChecked) {
            suggestedChecked = true;
            followedChecked = false;
            listener.onSuggestedPageSelected();
        }
    }

    //已选中时再次点击
    @OnClick(R.id.suggested_page)
    void onSuggestBtnClicked(){
        // Reports a re-click only after suggestBtnCheckedChanged has marked this option as
        // selected.
        if(suggestedChecked && null != listener){
            listener.onSuggestedPageReclicked();
        }
    }

    //已选中时再次点击
    @OnClick(R.id.followed_page)
    void onFollowBtnClicked(){
        if(followedChecked && null != listener){
            listener.onFollowedPageReclicked();
        }
    }


    public HoneyLeftPageSubView(@NonNull Context context) {
        super(context);
        initView();
    }

    public HoneyLeftPageSubView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HoneyLeftPageSubView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HoneyLeftPageSubView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView(){
        inflate(getContext(), R.layout.honey_left_page_toolbar, this);
        ButterKnife.bind(this);
    }


    public void onShow() {

    }




    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;


        // Example: at position 0 with positionOffset 0.5, each control gets alpha 0.5,
        // switchLayout shifts left by half its width and both buttons shift right by half their
        // width. Above 0.99 the controls are set to GONE.
        if(position == 0) {
            //alpha
            switchLayout.setAlpha(1 - positionOffset);
            switchLayout.setVisibility(positionOffset > 0.99f ? View.GONE : View.VISIBLE);
            switchLayout.setTranslationX(switchLayout.getWidth() * (1 - positionOffset) - switchLayout.getWidth());


            //alpha
            goBtn.setAlpha(1 - positionOffset);
            goBtn.setVisibility(positionOffset > 0.99f ? View.GONE : View.VISIBLE);
            goBtn.setTranslationX(goBtn.getWidth() - goBtn.getWidth() * (1 - positionOffset));


            closeBtn.setAlpha(1 - positionOffset);
            closeBtn.setVisibility(positionOffset > 0.99f ? View.GONE : View.VISIBLE);
            closeBtn.setTranslationX(closeBtn.getWidth() - closeBtn.getWidth() * (1 - positionOffset));
        }

        // Positions above 2 change nothing, so the controls keep their last state.
        if(position == 1 || position == 2) {
            switchLayout.setVisibility(View.GONE);
            goBtn.setVisibility(View.GONE);
            closeBtn.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /** The toolbar registers its three parts together; this part listens to no event. */
    public void register() {
    }

    public void unregister() {
    }

    public void setIleftMethod(HoneySpecialToolbar.LeftCallback l){
        listener = l;
    }

    /**
     * Page 1 checks the followed option and any other value checks the suggested one. Checking
     * fires the checked-change handler, so the listener must be set first, or the flags stay unset
     * and no selection is reported.
     */
    public void setDefaultSwitchPage(int page){
        if(page == 1) {
            followedBtn.setChecked(true);
        }else{
            suggestedBtn.setChecked(true);
        }
    }

    public void onHide() {

    }


    /**
     * 用指定的透明度(0-255)和颜色的RGB部分组成新的颜色值
     * @param color
     * @param percent
     * @return
     */
    private int argbWithAlpha(int color, int percent){
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        return Color.argb(percent, red, green, blue);
    }


    /**
     * INVISIBLE keeps the views' layout space. The close button is left as it is, and later page
     * scrolls at positions 0 to 2 overwrite these visibilities.
     */
    public void setSwitchVisible(boolean isVisible) {
        if(isVisible){
            switchLayout.setVisibility(VISIBLE);
            goBtn.setVisibility(VISIBLE);
        }else{
            switchLayout.setVisibility(INVISIBLE);
            goBtn.setVisibility(INVISIBLE);
        }
    }
}
