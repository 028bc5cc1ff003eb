/*
 * Sets up a tourguide Overlay with a fully transparent colour, clicks allowed both on the overlay
 * and through the hole, a rounded-rectangle hole with no padding, and a no-op click listener.
 * Because the constructor's listener passes through the override below, a tap on the overlay by
 * default only triggers tourGuide.cleanUp().
 */
package com.talvetra.honeyapp.guide;

import android.graphics.Color;
import android.view.View;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.TourGuide;

public class GuideOverlayBuilder extends Overlay {

    private TourGuide tourGuide;

    private View.OnClickListener overlayClickListener;

    public GuideOverlayBuilder(TourGuide tourGuide) {

        this.tourGuide = tourGuide;
        setBackgroundColor(Color.parseColor("#00000000"))
                .disableClick(false)
                .disableClickThroughHole(false)
                .setStyle(Style.ROUNDED_RECTANGLE)
                .setHolePadding(0)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // do nothing
                    }
                });


    }

    @Override
    public Overlay setOnClickListener(final View.OnClickListener onClickListener) {
        // Every listener passed in is wrapped, so tourGuide.cleanUp() runs first even for a null
        // listener.
        View.OnClickListener extendedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The null check keeps a builder made with a null TourGuide from throwing, and the
                // caller's listener still runs.
                if (GuideOverlayBuilder.this.tourGuide != null) {
                    GuideOverlayBuilder.this.tourGuide.cleanUp();
                }
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        };
        return super.setOnClickListener(extendedListener);
    }
}
