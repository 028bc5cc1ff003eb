/*
 * A toolbar frame with left, middle and right parts that follows a ViewPager. As the pager's
 * page-change listener, it forwards each scroll, selection and scroll-state event to all three
 * parts in that order. It records whether the pager is moving, and while it is, it takes touches
 * away from its children. A full-screen flag keeps the left part hidden during scrolling. The
 * other public methods hand callbacks, counts, images and page choices to the matching part, and
 * all of them depend on the binding done in init.
 */
package com.talvetra.honeyapp.gui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.views.newtoolbar.HoneyLeftPageSubView;
import com.talvetra.honeyapp.gui.views.newtoolbar.HoneyMiddlePageSubView;
import com.talvetra.honeyapp.gui.views.newtoolbar.HoneyRightPageSubContainer;

public class HoneySpecialToolbar extends FrameLayout implements ViewPager.OnPageChangeListener {

    //left part
    @Bind(R.id.left_page_view) HoneyLeftPageSubView leftLayout;

    //middle part
    @Bind(R.id.middle_page_view) HoneyMiddlePageSubView middleLayout;

    //right part
    @Bind(R.id.right_page_view) HoneyRightPageSubContainer rightLayout;

    //whole layout
    @Bind(R.id.toolbar_layout) FrameLayout toolbarLayou;

    @Bind(R.id.toolbarWrapper) FrameLayout toolbarWrapper;

    private boolean scrolling = false;

    /**
     * Set by setFlagForFullScreen and read on every scroll event.
     */
    private boolean forceHidden;

    public HoneySpecialToolbar(@NonNull Context context) {
        super(context);
        init(context,null);
    }

    public HoneySpecialToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public HoneySpecialToolbar(@NonNull Context context, @Nullable AttributeSet attrs, @android.support.annotation.AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HoneySpecialToolbar(@NonNull Context context, @Nullable AttributeSet attrs, @android.support.annotation.AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attributeSet ){
        View v = inflate(context, R.layout.honey_layout_special_toolbar_2, this);
        ButterKnife.bind(v);
    }

    /**
     * Unregisters both side parts and refreshes the middle part's sending view; collapseSides
     * registers only the two sides again.
     */
    public void resetLayouts(){
        leftLayout.unregister();
        middleLayout.refreshSendingView();
        rightLayout.unregister();
    }

    public void collapseSides(){
        leftLayout.register();
        rightLayout.register();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // isShown also checks ancestors, so if an ancestor is hidden, this call repeats on every
        // scroll event.
        if(!isShown()) setVisibility(VISIBLE);
        // Applied again on every scroll event, so a flag change made between events takes effect
        // on the next one.
        if (forceHidden) {
            leftLayout.setVisibility(GONE);
        } else {
            leftLayout.setVisibility(VISIBLE);
        }
        leftLayout.onPageScrolled(position, positionOffset, positionOffsetPixels);
        middleLayout.onPageScrolled(position, positionOffset, positionOffsetPixels);
        rightLayout.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        leftLayout.onPageSelected(position);
        middleLayout.onPageSelected(position);
        rightLayout.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging and settling both count as scrolling, which the touch intercept below uses.
        scrolling = (state != ViewPager.SCROLL_STATE_IDLE);
        leftLayout.onPageScrollStateChanged(state);
        middleLayout.onPageScrollStateChanged(state);
        rightLayout.onPageScrollStateChanged(state);
    }

    // touches are kept from the children while the pager scrolls
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the rest of the gesture to this view's onTouchEvent; once the pager
        // is idle, the default interception applies.
        if(scrolling) return true;
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Keeps the red, green and blue channels of startColor and replaces its alpha. For example,
     * 0xFF336699 with alpha 128 gives 0x80336699.
     */
    private int withAlpha(int startColor, int alpha) {
        int r = Color.red(startColor);
        int b = Color.blue(startColor);
        int g = Color.green(startColor);
        return Color.argb(alpha, r, g, b);
    }

    public void setIleftMethod(LeftCallback cb){
        leftLayout.setIleftMethod(cb);
    }

    public void setImiddlMethod(MiddleCallback cb){
        middleLayout.setImiddlMethod(cb);
    }

    public void setIrightMethod(RightCallback cb){
        rightLayout.setIrightMethod(cb);
    }

    /**
     * The number goes to the middle part as its unread count.
     */
    public void setMiddleIndex(int num) {
        middleLayout.setUnreadCount(num);
    }

    public void setLeftShown(boolean show){
        leftLayout.setSwitchVisible(show);
    }

    public void setAvatarImage(Uri imageUri){
        middleLayout.setAvatarImage(imageUri);
    }

    public void setDefaultSwitchPage(int page){
        leftLayout.setDefaultSwitchPage(page);
    }

    /**
     * Setting the flag hides nothing at once; the left part disappears on the next onPageScrolled.
     * Clearing the flag shows both the toolbar and the left part immediately.
     */
    public void setFlagForFullScreen(boolean force_hidden){
        forceHidden = force_hidden;
        if(!forceHidden){
            this.setVisibility(VISIBLE);
            leftLayout.setVisibility(VISIBLE);
        }
    }

    // define callbacks

    public interface MiddleCallback {
        public void showProfileDialog();

        public void showContent();

        public void onMessagesLoaded();
    }

    public interface LeftCallback {
        public void onGoBtnClick();

        public void onCloseBtnClick();

        public void onFollowedPageSelected();

        public void onSuggestedPageSelected();

        public void onFollowedPageReclicked();

        public void onSuggestedPageReclicked();
    }

    public interface RightCallback {
        public void onMessagesLoaded();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

}
