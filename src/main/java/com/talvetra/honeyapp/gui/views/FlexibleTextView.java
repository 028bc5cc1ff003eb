/*
 * Caption box with a resize handle, placed inside a FrameLayout. A first tap on the text makes it
 * active and shows the handle. While active, dragging the text shifts the whole view by its left
 * margin, and dragging the handle changes the text's width within the bounds set by setMinLength
 * and setMaxLength. disableEditing hides the handle and returns to idle. touchDownX is shared by
 * both touch listeners as the start point of the current drag.
 */
package com.talvetra.honeyapp.gui.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.honeyapp.R;

public class FlexibleTextView extends RelativeLayout {


    TextView textView;

    ImageView imageView;


    /**
     * Exclusive width bounds in pixels for handle resizing. Both start at 0, so no width passes
     * until they are set.
     */
    int maxLength;

    int minLength;

    /**
     * Holds STATE_IDLE or STATE_ACTIVE; it is public, so callers can read or write it directly.
     */
    public int state = STATE_IDLE;

    public static final int STATE_IDLE = 0;

    public static final int STATE_ACTIVE = 1;

    public FlexibleTextView(Context context) {
        super(context);
        initViews();
    }

    public FlexibleTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FlexibleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    public FlexibleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    float touchDownX;

    public void initViews() {
        // Inflated without a parent and added with wrap-content size, so the layout root's own
        // params are replaced.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.flexible_view_layout, null, false);
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(root, params);
        imageView = (ImageView) root.findViewById(R.id.image_view);
        textView = (TextView) root.findViewById(R.id.text_view);
        imageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float currentX = event.getX();


                    RelativeLayout.LayoutParams paramsCurrent = (LayoutParams) textView.getLayoutParams();
                    if (paramsCurrent == null) {
                        paramsCurrent = new LayoutParams(textView.getWidth(), textView.getHeight());
                    }
                    // Each move adds the whole distance from the down point, not the step since
                    // the last move: a down at 10 followed by moves at 30 and then 40 adds 20 and
                    // then 30. The float sum is truncated to int.
                    paramsCurrent.width += (currentX - touchDownX);

                    if (paramsCurrent.width < maxLength && paramsCurrent.width > minLength) {
                        textView.setLayoutParams(paramsCurrent);
                    }


                }
                return true;
            }
        });
        textView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // While idle, only a tap's UP counts: it shows the handle and makes the view
                // active. Dragging works only in the active state. disableEditing resets the
                // state to idle.
                if (event.getAction() == MotionEvent.ACTION_DOWN && state != STATE_IDLE) {
                    touchDownX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && state != STATE_IDLE) {
                    float currentX = event.getX();


                    // The cast requires the parent to be a FrameLayout. Every move grows the left
                    // margin by the distance from the down point.
                    FrameLayout.LayoutParams paramsCurrent = (FrameLayout.LayoutParams) getLayoutParams();
                    if (paramsCurrent == null) {
                        paramsCurrent = new FrameLayout.LayoutParams(getWidth(), getHeight());
                    }
                    paramsCurrent.leftMargin += (currentX - touchDownX);

                    FlexibleTextView.this.setLayoutParams(paramsCurrent);


                } else if (event.getAction() == MotionEvent.ACTION_UP && state == STATE_IDLE) {
                    // A tap while idle only activates the view; dragging needs a new down after
                    // this.
                    enableEditing();
                    state = STATE_ACTIVE;
                }
                return true;
            }
        });

    }


    /**
     * Shows the handle and the active background but leaves state alone; the touch handler sets it
     * to active.
     */
    public void enableEditing() {
        imageView.setVisibility(View.VISIBLE);

        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.flexible_text_view_bg_able));
    }

    public void disableEditing() {
        state = STATE_IDLE;
        imageView.setVisibility(View.GONE);
        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.flexible_text_view_bg_disable));
    }

    /**
     * Null or empty text shows a fixed placeholder caption instead.
     */
    public void setText(String text){
        if(TextUtils.isEmpty(text)){
            textView.setText("这里是字幕");
        }else{
            textView.setText(text);
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }
}
