/*
 * A View that keeps named Screen objects in a key-sorted map and animates them. A background
 * thread posts invalidations about FRAME_RATE times per second. Each onDraw first lets every
 * running screen update its own DataHolder in renderDataMap, then renders the screens that are not
 * hidden from those holders. The refreshing flag keeps startDrawing from launching a second thread
 * while one runs. The paused, destroyed and inited flags gate the loop, and attach, detach, pause
 * and resume tie it to the view and screen lifecycle.
 */
package com.dorviria.surfaceanimation.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dorviria.surfaceanimation.gui.screen.base.DataHolder;
import com.dorviria.surfaceanimation.gui.screen.base.Screen;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class AnimationView extends View{
    /**
     * Gives a frame budget of 1000/60 = 16 ms after integer division.
     */
    public static final int FRAME_RATE = 60;
    Thread drawThread = null;
    private volatile boolean destroyed = false;
    private volatile boolean paused = false;
    /**
     * True while a draw thread is meant to be running. It is cleared when the loop exits or the
     * view detaches, so startDrawing can launch a fresh thread.
     */
    private boolean refreshing= false;
    protected Map<String, Screen> screens = new TreeMap<>();
    protected ConcurrentHashMap<String, DataHolder> renderDataMap = new ConcurrentHashMap<>();
    private boolean inited = false;
    private boolean showEnd =true;
    private Set<String> hiddenKeys = new HashSet<>();

    public void setInited(boolean inited){
        this.inited = inited;
    }

    public AnimationView(Context context) {
        super(context);
        init(context, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Interrupting ends the loop at its next sleep, and clearing refreshing lets a later
        // attach start a new thread.
        super.onDetachedFromWindow();
        if(drawThread!=null){
            drawThread.interrupt();
            drawThread = null;
            setRefresh(false);
        }
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // One running screen is enough to start the shared draw thread, so the loop stops after
        // the first match.
        for(Screen screen : screens.values()){
            if(screen.isRunning()){
                startDrawing();
                break;
            }
        }
    }

    public AnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public AnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    public synchronized void setRefresh(Boolean refresh){
        this.refreshing = refresh;
    }
    protected void init(Context context, AttributeSet attrs) {
        setDrawingCacheEnabled(true);
    }
    /**
     * A null screen is ignored. Reusing a key replaces the earlier screen and also removes that
     * key from hiddenKeys.
     */
    public void addScreen(String key, Screen view){
        if(view != null) {
            screens.put(key, view);
            hiddenKeys.remove(key);
            view.setAnimationView(this);
            if (view.isRunning()) {
                startDrawing();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long currTime = System.currentTimeMillis();
        // Updates run before rendering, so each frame draws data computed for the same timestamp.
        updateScreens(currTime);
        if(canvas != null){
            try{
                drawScreens(canvas);
            }catch (Exception e){
            }
        }
    }



    public void reorderToFront() {
        final ViewGroup parent = (ViewGroup) getParent();
        if(parent != null){
            final int index = parent.indexOfChild(this);
            // While the parent is attached, removing and re-adding runs onDetachedFromWindow,
            // which stops and clears drawThread, and onAttachedToWindow, which starts drawing
            // again while a screen runs; the view returns to the same child index.
            parent.removeView(this);
            parent.addView(this,index);
        }
        for(Screen screen : screens.values()){
            screen.reset();
        }
    }

    protected void drawScreens(Canvas canvas) {
        if(screens != null){
            for (Map.Entry<String, Screen> entry : screens.entrySet()) {
                final Screen view = entry.getValue();
                String key = entry.getKey();
                // Visibility is checked by the map key, but render data is looked up by the
                // screen's own getKey().
                if (view != null && !hiddenKeys.contains(key)) {
                    try {
                        DataHolder data = renderDataMap.get(view.getKey());
                        if (data != null) {
                            view.renderData(canvas, data);
                        }
                    } catch (Exception e) {
                        Log.e("", String.valueOf(e.getMessage()), e);
                    }
                }
            }
        }

    }

    private void updateScreens(long currTime) {
        if(screens != null){
            for (final Screen view : screens.values()) {
                if (view != null && view.isRunning()) {
                    try {
                        // Reuse the screen's existing render data, creating it on first use
                        DataHolder renderData = new DataHolder<>();
                        DataHolder newData = renderDataMap.putIfAbsent(view.getKey(), renderData);
                        if(newData!=null){
                            renderData = newData;
                        }
                        // After the previous step the key is already present, so this call returns
                        // the stored holder and renderData stays the instance held in the map.
                        renderData = renderDataMap.putIfAbsent(view.getKey(), renderData);
                        view.update(renderData, currTime);
                    } catch (Exception e) {
                        Log.e("", String.valueOf(e.getMessage()));
                    }
                }
            }
        }

    }
    private boolean hasScreens(){
        return screens != null;
    }
    public synchronized void startDrawing(){
        // startDrawing is synchronized and calls the synchronized setRefresh on the same monitor,
        // which is allowed because Java locks are reentrant.
        if( hasScreens() && !paused && !refreshing ) {
            setRefresh(true);
            // A previous thread may still exist after refreshing was cleared, so it is interrupted
            // before the field is replaced.
            if(drawThread != null && !drawThread.isInterrupted()){
                drawThread.interrupt();
            }
            drawThread = getDrawThread();
            drawThread.start();
        }
    }
    public void requestRedraw(){
        postInvalidate();
    }

    // Requests a redraw about FRAME_RATE times per second until paused or destroyed
    private Thread getDrawThread(){
        return new  Thread(new Runnable() {
            @Override
            public void run() {
                // Once paused, the loop ends and clears refreshing, so a later startDrawing can
                // create a new thread.
                while(hasScreens() && !paused){
                    if(destroyed){
                        return;
                    }
                    try{
                        if(!inited){
                            // Until setInited(true) is called, the thread polls every 50 ms and
                            // requests no frames.
                            Thread.sleep(50);
                            continue;
                        }
                        long startTime = System.currentTimeMillis();
                        requestRedraw();
                        // Subtracts the time spent posting from the 16 ms budget. For example, 3
                        // ms spent posting leaves a 13 ms sleep, and an overrun of 16 ms or more
                        // skips the sleep.
                        long remainDelayTime  = 1000/FRAME_RATE - (System.currentTimeMillis() - startTime);
                        if(remainDelayTime > 0) Thread.sleep(remainDelayTime);
                    }catch (InterruptedException e){
                        // An interrupt during a sleep ends the loop cleanly through the
                        // setRefresh(false) below.
                        break;
                    }catch (Exception e){
                    }
                }
                setRefresh(false);
            }
        });
    }
    /**
     * Only sets the flag and stops the screens. The draw thread notices the flag at its next loop
     * check.
     */
    public void pause(){
        paused = true;
        if(screens != null){
            for(Screen screen : screens.values()){
                screen.stop();
            }
        }
    }
    public void resume(){
        paused = false;
        if(screens != null){
            for(Screen screen : screens.values()){
                screen.start();
            }
        }
    }
    public void destroy(){
        for (final Screen view : screens.values()) {
            view.prepare();
        }
        if(renderDataMap !=null){
            // Clearing the holders makes updateScreens create fresh ones the next time it runs.
            renderDataMap.clear();
        }
        if(drawThread != null && !drawThread.isInterrupted()){
            drawThread.interrupt();
            // destroyed is set only when a live thread was found and interrupted.
            destroyed = true;
        }
    }

    public void setShowEnd(boolean showEnd){
        this.showEnd = showEnd;
    }

    public void setHiddenKeys(Set<String> keys){
        // The given set is stored as is, so later addScreen calls remove keys from the caller's
        // own set object.
        this.hiddenKeys = keys;
    }
}
