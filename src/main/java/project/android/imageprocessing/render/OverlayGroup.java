package project.android.imageprocessing.render;

import android.graphics.PointF;

import project.android.imageprocessing.filter.FilterGroup;
import project.android.imageprocessing.filter.basic.NormalFilter;

/**
 * Filter group that blends an OverlayFilter over the passed-through input.
 */
public class OverlayGroup extends FilterGroup {
    private OverlayFilter overlayFilter;
    private BlendFilter blendFilter;

    public OverlayGroup(OverlayFilter overlayFilter) {
        this.overlayFilter = overlayFilter;
        // use normal filter to pass through texture
        NormalFilter normalFilter = new NormalFilter();
        blendFilter = new BlendFilter();

        // The pass-through filter is registered at location 0 and the overlay at location 1. Both
        // feed the same blend filter.
        normalFilter.addTarget(blendFilter);
        this.overlayFilter.addTarget(blendFilter);
        blendFilter.registerFilterLocation(normalFilter, 0);
        blendFilter.registerFilterLocation(this.overlayFilter, 1);

        blendFilter.addTarget(this);

        // Both are initial filters, so the group's input reaches the pass-through and the overlay
        // alike. The blend's result becomes the group's output.
        registerInitialFilter(normalFilter);
        registerInitialFilter(this.overlayFilter);
        registerTerminalFilter(blendFilter);
    }

    /**
     * Passes the overlay's size, center point and angle to the overlay filter.
     *
     * @param width         overlay width
     * @param height        overlay height
     * @param translate     overlay's center point
     * @param rotateAtAngle rotation angle
     */
    public void positionOverlay(float width, float height, PointF translate, float rotateAtAngle) {
        if (overlayFilter != null) {
            overlayFilter.setOverlayPosition(width, height, translate, rotateAtAngle);
        }
    }

    @Override
    public String toString() {
        if (overlayFilter != null) {
            return overlayFilter.toString();
        } else {
            return super.toString();
        }
    }
}
