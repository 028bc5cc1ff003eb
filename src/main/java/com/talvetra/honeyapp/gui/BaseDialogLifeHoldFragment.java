/*
 * Gives a dialog fragment a LifeHolder that begins in onCreate and ends in onDestroy, and forwards
 * resume and pause to helper objects found by reflection. On the first onResume after onCreate,
 * the values of fields marked with FieldMarker are gathered into delegates. From then on, each
 * onResume and onPause calls the delegate methods marked with ResumeMarker or PauseMarker. The
 * resume counter and delegate list are reset in onCreate, so a recreated fragment collects its
 * fields again.
 */
package com.talvetra.honeyapp.gui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.view.FieldMarker;
import com.talvetra.framework.view.PauseMarker;
import com.talvetra.framework.view.ResumeMarker;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolder;
import com.talvetra.honeyapp.foundation.util.lifecycle.LifeHolderOwner;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BaseDialogLifeHoldFragment extends DialogFragment implements LifeHolderOwner{

    protected LifeHolder lifeHolder = new LifeHolder();

    @Override
    public LifeHolder getLifeHolder() {
        return lifeHolder;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // lifeBegin runs after the superclass onCreate, and lifeEnd runs after the superclass
        // onDestroy, so the holder spans the fragment from creation to destruction.
        lifeHolder.lifeBegin();
        resumeCount = 0;
        // Clearing here keeps delegates from an earlier creation out of the list, because
        // collectLifeControls only ever appends.
        delegates.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifeHolder.lifeEnd();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fields are read only while the count is zero. For resumes counted 0, 1 and 2, collection
        // happens once, at 0, so a marked field assigned after the first onResume is not picked up
        // until the next onCreate.
        if (resumeCount == 0) {
            collectLifeControls();
        }
        dispatchResume();
        resumeCount++;
    }

    @Override
    public void onPause() {
        // Delegates are paused before the superclass onPause, mirroring onResume, where they
        // resume after it.
        dispatchPause();
        super.onPause();
    }


    // Invokes every declared method of each delegate that carries ResumeMarker.
    private void dispatchResume() {
        for (Object o : delegates) {
            if (o != null) {
                // getDeclaredMethods covers only methods declared by the delegate's own class, not
                // inherited ones; each marked method is invoked with no arguments.
                Method[] ms = o.getClass().getDeclaredMethods();
                for (Method m : ms) {
                    if (m.getAnnotation(ResumeMarker.class) != null) {
                        try {
                            m.invoke(o);
                        } catch (IllegalAccessException e) {
                            TaggedLogger.getDefault().error("delegateResume fail", e);
                        } catch (InvocationTargetException e) {
                            TaggedLogger.getDefault().error("delegateResume fail", e);
                        }
                    }
                }
            }
        }
    }

    // Invokes every declared method of each delegate that carries PauseMarker.
    private void dispatchPause() {
        for (Object o : delegates) {
            if (o != null) {
                Method[] ms = o.getClass().getDeclaredMethods();
                for (Method m : ms) {
                    if (m.getAnnotation(PauseMarker.class) != null) {
                        try {
                            m.invoke(o);
                        } catch (IllegalAccessException e) {
                            TaggedLogger.getDefault().error("delegateResume fail", e);
                        } catch (InvocationTargetException e) {
                            TaggedLogger.getDefault().error("delegateResume fail", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds field values in the order getDeclaredFields returns them; null values can be stored
     * and are skipped when dispatching.
     */
    private List<Object> delegates = new ArrayList<>();

    /**
     * Counts onResume calls since the last onCreate; only the value zero matters, as the trigger
     * for field collection.
     */
    private int resumeCount = 0;

    // Gathers the values of this class's fields marked with FieldMarker as lifecycle delegates.
    private void collectLifeControls() {
        try {
            // this.getClass() is the runtime subclass, so only fields declared in that subclass
            // itself are scanned, not those of classes between it and this one.
            Field[] fields = this.getClass().getDeclaredFields();
            FieldMarker annotation;
            Object o;
            for (Field f : fields) {
                annotation = f.getAnnotation(FieldMarker.class);
                if (annotation != null) {
                    // setAccessible lets private marked fields be read.
                    f.setAccessible(true);
                    try {
                        o = f.get(this);
                        delegates.add(o);
                    } catch (IllegalAccessException e) {
                        TaggedLogger.getDefault().error("init lifeControl fail", e);
                    }
                }
            }
        } catch (Exception e) {
            TaggedLogger.getDefault().error("init lifeControl fail", e);
        }
    }
}
