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
        // "#00000000" has alpha 0, which makes it fully transparent. tourGuide must be set before
        // this chain, because the last call goes through the override below, which reads it.
        a(Color.parseColor("#00000000"))
                .a(false)
                .b(false)
                .a(Style.ROUNDED_RECTANGLE)
                .c(0)
                .a(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // do nothing
                    }
                });


    }

    @Override
    public Overlay a(final View.OnClickListener onClickListener) {
        // Every listener passed in is wrapped, so tourGuide.b() runs first even for a null
        // listener.
        View.OnClickListener extendedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (GuideOverlayBuilder.this.tourGuide != null) {
                    GuideOverlayBuilder.this.tourGuide.b();
                }
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        };
        return super.a(extendedListener);
    }
}
