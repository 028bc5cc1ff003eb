package com.talvetra.honeyapp.guide;

import android.app.Activity;
import android.view.View;

import tourguide.tourguide.TourGuide;

public class GuideTourGuide extends TourGuide {
    private int guideId;
    /**
     * True after setupView() and false after cleanUp(), so it follows only calls that go through these
     * overrides.
     */
    private boolean started = false;

    private GuideTourGuide(Activity activity, int id) {
        super(activity);
        this.guideId = id;
    }


    public static GuideTourGuide create(Activity activity, int id) {
        return (GuideTourGuide) new GuideTourGuide(activity, id).with(Technique.CLICK);
    }

    @Override
    protected void setupView() {
        super.setupView();
        this.started = true;
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        this.started = false;
    }

    public boolean isStarted() {
        return this.started;
    }

    // Intentionally does not attach to the target view.
    @Override
    public TourGuide playOn(View view) {
        return this;
    }


}
