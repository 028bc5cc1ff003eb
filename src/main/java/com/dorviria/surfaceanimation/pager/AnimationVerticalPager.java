/*
 * Vertical pager that, during init, gets a three-page SurfacePagerAdapter and an
 * AnimationPageListener. Text updates for a page are queued on a Handler bound to the looper of
 * the thread that built the view. Each message is keyed by page position. Its callback sets the
 * text and animates that page's effect. On success it calls the page holder's release; on false or
 * an exception it tries again after one second.
 */
package com.dorviria.surfaceanimation.pager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;

import com.dorviria.surfaceanimation.gui.screen.base.PagerSupportSurfaceView;
import com.dorviria.surfaceanimation.gui.screen.effect.DualTextEffectGroup;

/**
 * 封装了 VerticalViewPager，用于记录 effectGroup
 */
public class AnimationVerticalPager extends VerticalViewPager {

    /**
     * Has no initializer, so the value assigned in init(), which runs inside the superclass
     * constructor, survives this class's field initialization.
     */
    protected SurfacePagerAdapter adapter;

    public AnimationVerticalPager(Context context) {
        super(context);
    }

    public AnimationVerticalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from the VerticalViewPager constructors. super.init() runs first so the transformer
     * and the scroll-state listener are in place before the adapter is set.
     */
    @Override
    protected void init() {
        super.init();
        adapter = new SurfacePagerAdapter(getContext());
        OnPageChangeListener animationPageChangeListener = new AnimationPageListener(getContext(), adapter, this);

        setAdapter(adapter);
        addOnPageChangeListener(animationPageChangeListener);
    }

    /**
     * Returns null when the position has no holder. The resulting NullPointerException is caught.
     */
    public DualTextEffectGroup getEffect(int position) {
        DualTextEffectGroup effect = null;
        try {
            SurfacePagerAdapter.PageHolder holder = adapter.getHolder(position);
            effect = holder.getEffect();
        } catch (Exception e){
        }
        return effect;
    }

    /**
     * The adapter already returns null outside 0 to 2. The catch also covers a null adapter.
     */
    public SurfacePagerAdapter.PageHolder getHolder(int position) {
        SurfacePagerAdapter.PageHolder holder = null;
        try {
            holder = adapter.getHolder(position);
        } catch (Exception e){
        }
        return holder;
    }

    /**
     * Calls release on the surface view of each of the adapter's three pages, in index order.
     */
    public void startAll() {
        for(int i = 0; i < adapter.getCount(); i++) {
            SurfacePagerAdapter.PageHolder holder = adapter.getHolder(i);
            PagerSupportSurfaceView surfaceView = holder.getSurfaceView();
            surfaceView.release();
        }
    }

    /**
     * The page position doubles as the message's what, so removeMessages drops any pending or
     * delayed update for that page first. Two quick calls for page 1 leave only the newer text
     * queued.
     */
    public void updateEffectText(int position, String textUp, String textDown) {
        Message msg = handler.obtainMessage();
        msg.what = position;
        msg.obj = new Pair(textUp, textDown);
        handler.removeMessages(msg.what);
        handler.sendMessage(msg);
    }

    /**
     * A false result or any exception, such as a null effect, requeues the same text pair after
     * 1000 ms. This repeats until it succeeds or a newer update for that position replaces it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                String current = System.currentTimeMillis() + "";
                current.substring(current.length() - 6, current.length() - 3);

                Pair pair = (Pair) msg.obj;
                int position = msg.what;
                if (getEffect(position).setTextAndAnimate((String) pair.first, (String) pair.second)) {
                    getHolder(position).release();
                } else {
                    handler.removeMessages(msg.what);
                    Message newMsg = handler.obtainMessage();
                    newMsg.what = msg.what;
                    newMsg.obj = msg.obj;
                    handler.sendMessageDelayed(newMsg, 1000);
                }
            } catch (Exception e) {
                handler.removeMessages(msg.what);
                Message newMsg = handler.obtainMessage();
                newMsg.what = msg.what;
                newMsg.obj = msg.obj;
                handler.sendMessageDelayed(newMsg, 1000);
            }
            return false;
        }
    });
}
