package com.talvetra.honeyapp.guide;

import android.app.Activity;
import android.view.View;

import tourguide.tourguide.TourGuide;

public class GuideTourGuide extends TourGuide {
    private int guideId;
    /**
     * True after a() and false after b(), so it follows only calls that go through these
     * overrides.
     */
    private boolean started = false;

    private GuideTourGuide(Activity activity, int id) {
        super(activity);
        this.guideId = id;
    }


    public static GuideTourGuide create(Activity activity, int id) {
        return (GuideTourGuide) new GuideTourGuide(activity, id).b(Technique.CLICK);
    }

    @Override
    protected void a() {
        super.a();
        this.started = true;
    }

    @Override
    public void b() {
        super.b();
        this.started = false;
    }

    public boolean isStarted() {
        return this.started;
    }

    // Intentionally does not attach to the target view.
    @Override
    public TourGuide a(View view) {
        return this;
    }


}
