/*
 * Turns a progress fraction into a value by interpolating between keyframes, each a time point
 * paired with a value, and passes the result to a ValueListener. Callers add keyframes and set a
 * duration, then call setProgress. The interpolator shapes the step between the two keyframes
 * around the current time, and the last keyframe's value holds after it.
 */
package com.talvetra.honeyapp.animation;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class KeyframeAnimator {
    /**
     * The current time is duration * progress, compared against the keyframe keys; the default of
     * 0 pins that time at 0.
     */
    private int duration; // ms
    // frame ,值
    private LinkedHashMap<Integer ,Float> keyframes = new LinkedHashMap<>();
    private ValueListener listener;
    private Interpolator interpolator;

    public KeyframeAnimator(ValueListener listener,Interpolator interpolator)
    {
        this.listener = listener;
        this.interpolator = interpolator;
    }

    public void setListener(ValueListener listener)
    {
        this.listener = listener;
    }

    public KeyframeAnimator(ValueListener listener)
    {
        this(listener,new LinearInterpolator());
    }
    public KeyframeAnimator()
    {
        this(null,new LinearInterpolator());
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public void addKeyframe(int frame,float value)
    {
        keyframes.put(frame ,value);
    }

    /**
     * 设置动画到某个位置
     *
     * @param progress 0-1
     */
    public void setProgress(float progress) {
        // Without a listener the call does nothing.
        if(listener !=null)
        {
            int frontFrame=-1;
            int frameBehind=-1;
            float frontValue=-1;
            float behindValue=-1;

            ArrayList<Integer> keys  = new ArrayList<>(keyframes.keySet());


            for(int i=0;i<keyframes.size();++i)
            {
                // Keys at or before the current time update the front keyframe. The first key past
                // that time becomes the behind keyframe and ends the scan.
                if(keys.get(i) <= duration * progress){
                    frontFrame = keys.get(i);
                    frontValue = keyframes.get(frontFrame);
                }
                if(keys.get(i) > duration * progress){
                    frameBehind = keys.get(i);
                    behindValue = keyframes.get((frameBehind));
                    break;
                }
            }

            // Stays 0 when the time falls before the first keyframe or no keyframes exist.
            float value = 0;
            if(frontFrame >=0 && frameBehind>=0)
            {
                // With keys 0→0 and 1000→1, duration 2000 and progress 0.25, the time is 500 and p
                // is 0.5; a linear interpolator then gives a value of 0.5.
                float p = ((duration * progress) - frontFrame) / (frameBehind - frontFrame);
                float pp = interpolator.getInterpolation(p);
                value = (behindValue - frontValue) * pp + frontValue;
            }
            else if(frontFrame >=0 && frameBehind<0)
            {
                // 已过最后一个关键帧，保持其值
                value = frontValue;
            }

            listener.onValueChanged(value);
        }
    }
}
