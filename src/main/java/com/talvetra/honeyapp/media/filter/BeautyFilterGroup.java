/*
 * Builds a filter group that sends frames either through one AR filter or through a chain of face
 * warp, skin smoothing and switchable beauty effect, chosen in the constructor. Only the filters
 * for the chosen mode are created. setArMode then links that mode's chain to the group itself and
 * registers its first and last filters as the group's entry and exit. Face data from setMMCVInfo
 * reaches the warp, skin and effect filters only when not in AR mode, and AR tracking updates from
 * onTrackingUpdate reach the AR filter only in AR mode.
 */
package com.talvetra.honeyapp.media.filter;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.talvetra.framework.utils.RefHelper;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.arcore.filter.ArGroupFilter;
import com.talvetra.honeyapp.arcore.callback.ArEventListener;
import com.talvetra.honeyapp.media.filter.blend.TemporalBlendGroupFilter;
import com.talvetra.mdlog.MDLog;
import com.dorviria.mcamera.mask.FaceWarpFilter;
import com.dorviria.mcamera.mask.SkinChooseFilter;
import com.welnotec.FaceDetectInterface;
import com.welnotec.MMCVInfo;

import project.android.imageprocessing.filter.FilterGroup;

public class BeautyFilterGroup extends FilterGroup implements ArEventListener,FaceDetectInterface {
    RefHelper refHelper = new RefHelper(this);

    /**
     * Current mode, rewritten by every setArMode call and read by setMMCVInfo and onTrackingUpdate
     * to decide which filters receive data.
     */
    private boolean isAr = false;

    public ArGroupFilter arFilter;
    SkinChooseFilter skinFilter;
    FaceWarpFilter faceWarpFilter;
    EffectSwitchFilter beautyFilter;
    TemporalBlendGroupFilter styleFilter;
    public BeautyFilterGroup(boolean isAr){
        super();
        this.isAr = isAr;

        // The other mode's fields stay null, so the null checks in setArMode skip wiring for
        // filters that were never built.
        if(isAr){
            arFilter = new ArGroupFilter (DeviceInfoUtil.getAppContext());
        }else {
            skinFilter = new SkinChooseFilter(false, 0.4f, SkinChooseFilter.SKIN_TYPE_SMOOTH_8_0);
            faceWarpFilter = new FaceWarpFilter();
            beautyFilter = new EffectSwitchFilter(DeviceInfoUtil.getAppContext(),720,1280);
            styleFilter = new TemporalBlendGroupFilter();
        }
        setArMode(isAr);
    }


    /**
     * Leaving AR mode detaches the AR filter from its targets and strips its entry and exit roles
     * before the face chain is linked and registered. Entering AR mode undoes the face chain's
     * links and roles, then makes the AR filter the whole chain.
     */
    public void setArMode(boolean isAR){
        this.isAr = isAR;
        if(!isAR){
            if(arFilter!=null){
                arFilter.clearTarget();
                removeInitialFilter(arFilter);
                removeTerminalFilter(arFilter);

                // The AR filter is kept among the group's registered filters, only without its
                // entry or exit role.
                registerFilter(arFilter);
            }

            if(faceWarpFilter!=null &&skinFilter!=null &&beautyFilter !=null){
                faceWarpFilter.addTarget(skinFilter);
                skinFilter.addTarget(beautyFilter);
                // The last filter targets the group itself so the chain's output leaves through
                // the group's own targets.
                beautyFilter.addTarget(this);

                registerInitialFilter(faceWarpFilter);
                registerFilter(skinFilter);
                registerTerminalFilter(beautyFilter);
            }
        }else{
            // All three links are cleared so no face filter keeps feeding the group while the AR
            // filter is attached.
            if(faceWarpFilter!=null &&skinFilter!=null &&beautyFilter !=null){
                faceWarpFilter.clearTarget();
                skinFilter.clearTarget();
                beautyFilter.clearTarget();

                removeInitialFilter(faceWarpFilter);
                removeTerminalFilter(beautyFilter);

                //deactive filters
                registerFilter(faceWarpFilter);
                registerFilter(beautyFilter);
            }
            if(arFilter != null){
                attachArFilter();
            }

        }



    }

    /**
     * The AR filter serves as both entry and exit, forming a one-filter chain whose output goes to
     * the group.
     */
    private void attachArFilter() {
        arFilter.addTarget(this);
        registerInitialFilter(arFilter);
        registerTerminalFilter(arFilter);

    }


    @Override
    public void setMMCVInfo(MMCVInfo mmcvInfo) {
        if(!isAr) {
            if (faceWarpFilter != null)
                faceWarpFilter.setMMCVInfo(mmcvInfo);
            if (skinFilter!= null)
                skinFilter.setMMCVInfo(mmcvInfo);
            if (beautyFilter != null)
                beautyFilter.setMMCVInfo(mmcvInfo);
        }
    }

    public void setSkinSmoothType(int type){
        if(beautyFilter!= null)
        beautyFilter.setEffectType(type);
    }

    public void setSkinLevel(float val){
        if(skinFilter!= null)
            skinFilter.setSkinLevel(val);
    }

    @Override
    public void onTrackingUpdate(Session session, Frame frame) {
        // Tracking data is ignored outside AR mode, even if an AR filter exists.
        if(isAr)
            if(arFilter != null)
                arFilter.onTrackingUpdate(session,frame);

    }

    @Override
    public synchronized void destroy() {

        super.destroy();

        MDLog.i("mediaRecord","groupDestory");

    }
}
