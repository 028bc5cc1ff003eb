/*
 * Renders a positive integer as a leading image followed by one digit image per decimal digit,
 * reusing child ImageViews across calls. setGiftCount hides every child, then shows the leading
 * image and fills one child per digit, most significant first, creating children only as the
 * number grows. countDigits and getDigitAt split the number, and setDigitImage maps each digit to
 * its drawable. Children created for a longer earlier number are kept and stay hidden.
 */
package com.talvetra.molive.gui.common.view.gift.effect;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;

public class LiveGiftCountView extends LinearLayout {
    public LiveGiftCountView(Context context) {
        super(context);
        init();
    }

    /**
     * Leading image taken from the inflated layout; it is shown whenever the count is positive.
     */
    private ImageView countImage;

    public LiveGiftCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveGiftCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiveGiftCountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setGiftCount(int giftCount){
        // Captured before any view is added, so children created in the loop below don't change
        // it; it decides which positions still need a new ImageView.
        int childCount = getChildCount();
        for(int i=0;i<childCount;i++){
            View v = getChildAt(i);
            v.setVisibility(GONE);
        }
        // A zero or negative count leaves every child hidden, including the leading image.
        if(giftCount>0){
            countImage.setVisibility(VISIBLE);
            int needViewCount=countDigits(giftCount);
            for(int i=1;i<=needViewCount;i++){
                // Position needViewCount - i reads digits from the left: for 405 (three digits),
                // i=1 reads the hundreds place and gets 4, i=2 gets 0 and i=3 gets 5.
                int setVal = getDigitAt(giftCount,needViewCount-i);
                // Digit i always goes into child i, so child 0 never holds a digit; a new
                // ImageView is added only when index i does not exist yet.
                if(i>=childCount){
                    ImageView iv = new ImageView(DeviceInfoUtil.getAppContext());
                    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    addView(iv, i, lp);
                }
                // The cast relies on every child from index 1 up being an ImageView.
                setDigitImage(setVal, (ImageView) getChildAt(i));
            }

        }
    }

    private void init() {
        inflateLayout();
        setupListeners();
        setupAnimations();
    }

    private void inflateLayout() {
        // Inflating with this view as parent attaches the layout's children directly, before any
        // digit views are added.
        inflate(DeviceInfoUtil.getAppContext(), R.layout.hani_live_gift_count_view, this);
        countImage = ((ImageView) findViewById(R.id.gift_count_x_iv));
    }

    private void setupListeners() {

    }

    private void setupAnimations() {
    }


    /**
     * Makes the view visible first, undoing the GONE set in setGiftCount; a null view yields false
     * with nothing changed.
     */
    private boolean setDigitImage(int num, ImageView iv) {
        boolean success = false;
        // Make sure nothing caused this digit to be invisible
        if (iv != null) {
            iv.setVisibility(VISIBLE);
        } else {
            return false;
        }

        // setting digit image
        if (num >= 0 && num <= 10 && iv != null) {
            switch (num) {
                case 0:
                    iv.setImageResource(R.drawable.hani_live_combo_0);
                    break;
                case 1:
                    iv.setImageResource(R.drawable.hani_live_combo_1);
                    break;
                case 2:
                    iv.setImageResource(R.drawable.hani_live_combo_2);
                    break;
                case 3:
                    iv.setImageResource(R.drawable.hani_live_combo_3);
                    break;
                case 4:
                    iv.setImageResource(R.drawable.hani_live_combo_4);
                    break;
                case 5:
                    iv.setImageResource(R.drawable.hani_live_combo_5);
                    break;
                case 6:
                    iv.setImageResource(R.drawable.hani_live_combo_6);
                    break;
                case 7:
                    iv.setImageResource(R.drawable.hani_live_combo_7);
                    break;
                case 8:
                    iv.setImageResource(R.drawable.hani_live_combo_8);
                    break;
                case 9:
                    iv.setImageResource(R.drawable.hani_live_combo_9);
                    break;
                default:
                    break;
            }
            success = true;
        }

        return success;
    }

    /**
     * Builds 10^viewCount by repeated multiplication, divides by it and keeps the last digit:
     * getDigitAt(405, 1) gives 10, then 405 / 10 = 40, then 40 % 10 = 0.
     */
    private int getDigitAt(int giftCount, int viewCount) {
        int viewCountPow = 1;
        for(int i=0;i<viewCount;i++){
            viewCountPow = viewCountPow*10;
        }
        int showNum = giftCount;
        showNum = showNum / viewCountPow;
        showNum = showNum % 10;
        return showNum;
    }

    private int countDigits(int giftCount) {
        int digits = 0;
        if (giftCount > 0) {
            int base = 1;
            int i = 1;
            // Multiplies base by 10 until it exceeds the count, so i ends as the digit count: for
            // 405, base 10 passes (i=2), 100 passes (i=3), 1000 stops the loop, giving 3; for 9
            // the first test fails and i stays 1.
            for (i = 1; giftCount >= (base = base * 10); i++) ;
            digits = i;
        }
        return digits;
    }

}
