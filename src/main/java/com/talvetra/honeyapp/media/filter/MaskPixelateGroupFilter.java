/*
 * Passes frames straight through one NormalFilter until setMask is first called. That first call
 * rewires the group: the input goes into a blend filter directly and also through a pixellate
 * filter limited by the mask bitmap, and the blend filter becomes the group's output. Later
 * setMask calls only replace the mask.
 */
package com.talvetra.honeyapp.media.filter;

import android.graphics.Bitmap;

import project.android.imageprocessing.filter.FilterGroup;

public class MaskPixelateGroupFilter extends FilterGroup {

    private project.android.imageprocessing.a.MaskFilter pixelateMaskFilter;
    /**
     * Records whether the pixellate chain has been built, so the rewiring runs once.
     */
    private boolean maskApplied;
    private project.android.imageprocessing.filter.basic.NormalFilter inputFilter;
    project.android.imageprocessing.render.BlendFilter blendFilter;


    public MaskPixelateGroupFilter() {
        super();
        inputFilter = new project.android.imageprocessing.filter.basic.NormalFilter();
        inputFilter.addTarget(this);

        registerInitialFilter(inputFilter);
        registerTerminalFilter(inputFilter);

    }
    public void setMask(Bitmap bitmap){

        // Rewiring and mask replacement both happen while holding the group's lock object.
        synchronized (getLockObject()) {
            if(!maskApplied) {
                // The input filter stops feeding the group directly and loses its exit role, but
                // stays the group's entry.
                inputFilter.removeTarget(this);
                removeTerminalFilter(inputFilter);
                registerFilter(inputFilter);

                blendFilter = new project.android.imageprocessing.render.BlendFilter();
                blendFilter.addTarget(this);

                project.android.imageprocessing.b.d.PixellateFilter pixellateFilter = new project.android.imageprocessing.b.d.PixellateFilter(0.02F, 1.0F);
                pixelateMaskFilter = new project.android.imageprocessing.a.MaskFilter();
                inputFilter.addTarget(blendFilter);
                inputFilter.addTarget(pixellateFilter);
                pixellateFilter.addTarget(pixelateMaskFilter);
                pixelateMaskFilter.addTarget(blendFilter);
                // Blend slot 0 receives the untouched frame and slot 1 the pixellated frame
                // limited by the mask.
                blendFilter.registerFilterLocation(inputFilter, 0);
                blendFilter.registerFilterLocation(pixelateMaskFilter, 1);
                blendFilter.addTarget(this);
                registerTerminalFilter(blendFilter);

                maskApplied = true;

            }

            pixelateMaskFilter.setMask(bitmap);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The blend and input filters are destroyed here after super.destroy.
        if(blendFilter != null)
            blendFilter.destroy();
        if(inputFilter != null)
            inputFilter.destroy();
    }
}
