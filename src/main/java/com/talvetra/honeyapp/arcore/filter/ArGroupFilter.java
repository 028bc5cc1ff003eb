/*
 * Assembles the AR render graph: each frame enters a pass-through filter that feeds the mask
 * filter, the brush filter and the blend filter, and the blend filter combines the three inputs
 * before handing the result to the group as its output. It also forwards AR tracking updates to
 * the session manager, routes motion events and recording-state changes from observables to both
 * camera filters, and looks up model and brush configs by name for them.
 */
package com.talvetra.honeyapp.arcore.filter;

import android.content.Context;
import android.text.TextUtils;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.talvetra.framework.utils.ObservableStates;
import com.talvetra.honeyapp.arcore.callback.ArEventListener;
import com.talvetra.honeyapp.arcore.control.ArMotionEventHub;
import com.talvetra.honeyapp.arcore.control.ArResourceManager;
import com.talvetra.honeyapp.arcore.control.ArSessionManager;
import com.talvetra.honeyapp.arcore.detection.TouchInput;
import com.talvetra.honeyapp.arcore.model.common.HoneyArModelConfig;
import com.talvetra.mdlog.MDLog;
import project.android.imageprocessing.filter.basic.NormalFilter;

import java.util.Observable;
import java.util.Observer;

public class ArGroupFilter extends project.android.imageprocessing.filter.FilterGroup implements ArEventListener, Observer {
    public static final String TAG = "ArGroupFilter";

    private boolean ready = false;
    public ArCameraFilter maskFilter;//叠加在比较靠后的地方
    public ArCameraFilter brushFilter;//叠加在比较靠后的地方
    private NormalFilter normalFilter;
    /**
     * Three inputs, matching the three locations registered in the constructor.
     */
    public ArBlendFilter blendFilter = new ArBlendFilter(3);

    protected Context context;
    /**
     * Last filter of the chain; replaceTerminalFilter appends after it and moves this reference
     * forward.
     */
    private project.android.imageprocessing.filter.BasicFilter terminalFilter;


    public ArGroupFilter(Context context) {
        this.context = context;
        maskFilter = new ArMaskFilter(context, false);
        brushFilter = new ArBrushFilter(context, false);
        normalFilter = new NormalFilter();
        // The raw frame goes to all three, so the blend receives the camera image directly
        // alongside each overlay.
        normalFilter.addTarget(maskFilter);
        normalFilter.addTarget(brushFilter);
        normalFilter.addTarget(blendFilter);

        maskFilter.addTarget(blendFilter);
        brushFilter.addTarget(blendFilter);
        // Location numbers select the blend input slot: camera frame 0, mask overlay 1, brush
        // overlay 2.
        blendFilter.registerFilterLocation(normalFilter, 0);
        blendFilter.registerFilterLocation(maskFilter, 1);
        blendFilter.registerFilterLocation(brushFilter, 2);
        blendFilter.setSegmentBody(false);
        // The blend output feeds the group itself so the combined frame leaves through the group's
        // own targets.
        blendFilter.addTarget(this);
        this.terminalFilter = blendFilter;
        this.registerInitialFilter(normalFilter);
        this.registerFilter(maskFilter);
        this.registerFilter(brushFilter);
        this.registerTerminalFilter(blendFilter);
    }

    /**
     * Appends filter after the current terminal: the old terminal stops feeding the group, feeds
     * filter instead, is demoted to an ordinary registered filter, and filter becomes the terminal
     * that feeds the group; repeated calls chain filters in call order.
     */
    private void replaceTerminalFilter(project.android.imageprocessing.filter.BasicFilter filter) {
        this.terminalFilter.removeTarget(this);
        this.terminalFilter.addTarget(filter);
        filter.parentFilter = this.terminalFilter;
        this.removeTerminalFilter(this.terminalFilter);
        this.registerFilter(this.terminalFilter);

        this.terminalFilter = filter;
        this.terminalFilter.addTarget(this);
        this.registerTerminalFilter(this.terminalFilter);
    }


    @Override
    public void onTrackingUpdate(Session session, Frame frame) {
        ArSessionManager.getInstance().onTrackingUpdate(session, frame);
    }


    public boolean setMaskModelByName(String name) {

        // Returns true once these checks pass, passing on whatever getModelConfig returns.
        if (maskFilter != null && !TextUtils.isEmpty(name) && maskFilter instanceof ArMaskFilter && ArResourceManager.getInstance() != null) {
            HoneyArModelConfig config = ArResourceManager.getInstance().getModelConfig(name);
            ((ArMaskFilter) maskFilter).setMaskModel(config);
            return true;
        }
        return false;
    }

    public boolean setBrushModelByName(String name) {
        if (brushFilter != null && ArResourceManager.getInstance() != null && !TextUtils.isEmpty(name) && brushFilter instanceof ArBrushFilter) {
            HoneyArModelConfig config = ArResourceManager.getInstance().getBrushConfig(name);
            // When no brush config exists under the name, the current brush model is kept and
            // false is returned.
            if (config != null) {
                ((ArBrushFilter) brushFilter).setBrushModel(config);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        MDLog.i("mediaRecord", "argroupDestory");
    }

    @Override
    public void update(Observable o, Object arg) {
        // Motion notifications are recognised by an argument whose string equals the hub's simple
        // class name; both filters receive the same event.
        if (arg != null && arg.toString().equals(ArMotionEventHub.class.getSimpleName())) {

            TouchInput event = ((ArMotionEventHub) o).getEvent();
            MDLog.i("debuggle_dev", "update motion " + event.getAction() + " , " + event.getInputType());
            maskFilter.dispatchArEvent(event);
            brushFilter.dispatchArEvent(event);


        }
        // The recording flag is read from the singleton state rather than from the notification
        // argument.
        if (o instanceof ObservableStates.RecordingState && "recording".equals(arg)) {
            brushFilter.setRecording(ObservableStates.RecordingState.getInstance().isRecording());
            maskFilter.setRecording(ObservableStates.RecordingState.getInstance().isRecording());
        }
    }
}
