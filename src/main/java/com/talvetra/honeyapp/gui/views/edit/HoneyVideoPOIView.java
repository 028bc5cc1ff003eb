/*
 * Wraps an AbsPoiView that plays an overlay animation describing a place for a video whose render
 * size is given by setRenderSize. setPoiInfo posts its work to the main thread and skips updates
 * that would redraw the same place. Otherwise it picks an overlay builder by the info's type code
 * and scales it by the render's short side over the screen's short side. An index of -2 shows the
 * selected place by name, while -1 or an empty list falls back to a plain hint overlay.
 * currentInfo, currentPoiIndex and currentCategory carry over between calls and decide the
 * skipping.
 */
package com.talvetra.honeyapp.gui.views.edit;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.framework.view.toast.Toaster;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.api.beans.PoiIndexFetch;
import com.talvetra.honeyapp.gui.poi.PoiPresenter.PoiDisplayInfo;
import com.talvetra.mdlog.MDLog;
import com.dorviria.surfaceanimation.gui.screen.overlay.InfoOverlay;
import com.dorviria.surfaceanimation.gui.screen.metrics.ScreenUtils;
import com.dorviria.surfaceanimation.gui.screen.view.AbsPoiView;

import java.util.List;

@SuppressWarnings("CanBeFinal")
public class HoneyVideoPOIView extends FrameLayout {


    /**
     * The only child that draws anything; visibility, clicks and animations are all routed to it.
     */
    AbsPoiView poiView;

    /**
     * Render size in px, 0 until setRenderSize runs; it sets both the overlay scale and, through
     * width > height, the landscape anchor.
     */
    int renderWidth;
    int renderHeight;
    /**
     * Null until the first setPoiInfo passes the skip check; it is compared by reference, so an
     * equal but distinct info counts as new.
     */
    PoiDisplayInfo currentInfo;
    /**
     * -2 marks a selected place shown by name and -1 marks none shown; it starts at 0.
     */
    int currentPoiIndex = 0;
    int currentCategory = 0;

    public HoneyVideoPOIView(Context context) {
        super(context);
        initView(context, null);
    }

    public HoneyVideoPOIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public HoneyVideoPOIView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HoneyVideoPOIView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attributeSet) {

        // Inflates the entrance layout into this view, so poi_view must be in that layout.
        inflate(context, R.layout.honey_view_video_poi_entrance, this);

        poiView = (AbsPoiView) findViewById(R.id.poi_view);


        // The view starts invisible through zero alpha until a caller shows it.
        setPoiVisible(false);
    }

    public void setRenderSize(int renderWidth, int renderHeight) {
        this.renderWidth = renderWidth;
        this.renderHeight = renderHeight;
    }


    /**
     * Only alpha changes, so the view keeps its layout and can still receive clicks while
     * invisible.
     */
    public void setPoiVisible(boolean visible) {
        if (visible) {
            poiView.setAlpha(1f);
        } else {
            poiView.setAlpha(0f);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The listener goes to poiView, so taps count only on its area and not on the rest of this
        // frame.
        poiView.setOnClickListener(l);
    }


    private void showPoiWithRatio(float ratio) {
        MDLog.i("HoneyVideoPOIView", "setPoiDisplayInfo ratio === " + ratio);

        // Anchor and overlay size follow the render's orientation and size, not the view's own
        // size.
        Point point = InfoOverlay.getAnchor(renderWidth > renderHeight);
        InfoOverlay poiEffect = InfoOverlay.createHint(getContext(), point, ratio, renderWidth, renderHeight);
        poiView.showAnimation(poiEffect, renderWidth, renderHeight);
    }

    /**
     * The check and all state updates run later on the main thread, so they see the state as it is
     * at that time, not at the time of the call.
     */
    public void setPoiInfo(PoiDisplayInfo info, boolean force) {
        MDLog.i("HoneyVideoPOIView", "setPoiDisplayInfo force === " + force);
        ThreadManager.getMainPoster().post(() -> {
            // skip when the same poi is already shown
            if (!(force || (currentInfo != info || currentPoiIndex != info.getPoiIndex() || currentPoiIndex == -2
                    || currentCategory != info.getPoiType())
                    && (info.getPoiIndex() != -2 || currentPoiIndex != -2 || currentInfo.getSelectedPoi() == null
                    || info.getSelectedPoi() == null
                    || !currentInfo.getSelectedPoi().getName().equals(info.getSelectedPoi().getName())))) {
                // The update goes ahead when forced, or when something changed (info object,
                // index, category, or the current index is -2). It is still skipped when both the
                // old and new index are -2, both selected places are set and their names match.
                // Example: two different infos, both at -2 and both naming the same place, are
                // skipped.
                return;
            }
            currentInfo = info;
            int screenWidth = ScreenUtils.getScreenWidth(getContext());
            int screenHeight = ScreenUtils.getScreenHeight(getContext());
            float ratio;
            // Portrait renders scale by width and landscape renders by height, over the screen's
            // short side. Example: a 720x1280 render on a 1080x2340 screen gives 720 / 1080 =
            // 0.667.
            if (renderHeight > renderWidth) {
                ratio = (float) renderWidth / Math.min(screenWidth, screenHeight);
            } else {
                ratio = (float) renderHeight / Math.min(screenWidth, screenHeight);
            }
            String displayName = getContext().getResources().getString(R.string.honey_video_control_hide_poi);
            // For -2 the name comes from the selected place and the list is not consulted.
            if (currentInfo.getPoiIndex() == -2) {
                currentPoiIndex = currentInfo.getPoiIndex();
                currentCategory = currentInfo.getPoiType();
                displayName = currentInfo.getSelectedPoi().getName();
            } else if (currentInfo != null && !currentInfo.getPoiList().isEmpty() && currentInfo.getPoiIndex() != -1) {
                currentPoiIndex = currentInfo.getPoiIndex();
                currentCategory = currentInfo.getPoiType();
                // The state is already updated at this point, so repeating the same info is
                // skipped and no overlay is shown for it.
                if (currentPoiIndex >= currentInfo.getPoiList().size()) {
                    Toaster.show(R.string.honey_error_poi_data);
                    return;
                }
                displayName = currentInfo.getPoiList()
                        .get(currentInfo.getPoiIndex()).getName();
            } else {
                // Both are set to -1 so the final else below shows the plain hint.
                currentPoiIndex = -1;
                currentCategory = -1;
                displayName = getContext().getResources().getString(R.string.honey_video_control_hide_poi);
            }
            if (currentInfo != null && currentCategory != -1 && currentPoiIndex != -1) {
                String date;
                // Type codes 15, 12 and 13 each pass the time text and the name to their own
                // builder.
                if (currentInfo.getPoiType() == 15) {
                    Point point = InfoOverlay.getAnchor(renderWidth > renderHeight);
                    date = currentInfo.getTimeText();
                    InfoOverlay poiEffect = InfoOverlay.createDateLocation(getContext(),
                            date, displayName, point, ratio, renderWidth, renderHeight);
                    poiView.showAnimation(poiEffect, renderWidth, renderHeight);
                } else if (currentInfo.getPoiType() == 12) {
                    Point point = InfoOverlay.getAnchor(renderWidth > renderHeight);
                    date = currentInfo.getTimeText();
                    InfoOverlay poiEffect = InfoOverlay.createBigDate(getContext(),
                            date, displayName, point, ratio, renderWidth, renderHeight);
                    poiView.showAnimation(poiEffect, renderWidth, renderHeight);
                } else if (currentInfo.getPoiType() == 13) {
                    Point point = InfoOverlay.getAnchor(renderWidth > renderHeight);
                    date = currentInfo.getTimeText();
                    InfoOverlay poiEffect = InfoOverlay.createTwoLines(getContext(),
                            date, displayName, point, ratio, renderWidth, renderHeight);
                    poiView.showAnimation(poiEffect, renderWidth, renderHeight);
                } else if (currentInfo.getPoiType() == 14) {
                    Point point = InfoOverlay.getAnchor(renderWidth > renderHeight);
                    currentInfo.getTimeText();
                    InfoOverlay poiEffect = InfoOverlay.createTwoLines(getContext(),
                            displayName, "", point, ratio, renderWidth, renderHeight);
                    poiView.showAnimation(poiEffect, renderWidth, renderHeight);
                } else if (currentInfo.getPoiType() == 16) {
                    Point point = InfoOverlay.getAnchor(renderWidth > renderHeight);
                    currentInfo.getTimeText();
                    InfoOverlay poiEffect = InfoOverlay.createTwoLines(getContext(),
                            displayName, currentInfo.getUserName(), point, ratio, renderWidth, renderHeight);
                    poiView.showAnimation(poiEffect, renderWidth, renderHeight);
                } else if (currentInfo.getPoiType() == 17) {
                    Point point = InfoOverlay.getAnchor(renderWidth > renderHeight);
                    // Without environment data this type falls back to the plain hint instead of a
                    // weather overlay.
                    if (currentInfo.getEnvironment() != null) {
                        int temperature = currentInfo.getEnvironment().getTemperature();
                        int weatherCode = currentInfo.getEnvironment().getWeatherCode();
                        InfoOverlay poiEffect = InfoOverlay.createWeather(getContext(),
                                displayName, temperature, weatherCode, point, ratio, renderWidth, renderHeight);
                        poiView.showAnimation(poiEffect, renderWidth, renderHeight);
                    } else {
                        showPoiWithRatio(ratio);
                    }
                } else if (currentInfo.getPoiType() == 20) {
                    Point point = InfoOverlay.getAnchor(renderWidth > renderHeight);
                    // A missing environment leaves speed at 0, which is shown. Integer.MIN_VALUE
                    // is the value that switches to the plain hint.
                    int speed = 0;
                    if (currentInfo.getEnvironment() != null) {
                        speed = currentInfo.getEnvironment().getSpeed();
                    }
                    if (speed == Integer.MIN_VALUE) {
                        showPoiWithRatio(ratio);
                    } else {
                        InfoOverlay poiEffect = InfoOverlay.createSpeed(getContext(),
                                displayName, speed, point, ratio, renderWidth, renderHeight);
                        poiView.showAnimation(poiEffect, renderWidth, renderHeight);
                    }
                } else if (currentInfo.getPoiType() == 10) {
                    Point point = InfoOverlay.getAnchor(renderWidth > renderHeight);
                    int speed = 0;
                    if (currentInfo.getEnvironment() != null) {
                        speed = currentInfo.getEnvironment().getSpeed();
                    }
                    if (speed == Integer.MIN_VALUE) {
                        showPoiWithRatio(ratio);
                    } else {
                        InfoOverlay poiEffect = InfoOverlay.createSpeedEnglish(getContext(),
                                displayName, speed, point, ratio, renderWidth, renderHeight);
                        poiView.showAnimation(poiEffect, renderWidth, renderHeight);
                    }
                } else if (currentInfo.getPoiType() == 21) {
                    Point point = InfoOverlay.getAnchor(renderWidth > renderHeight);
                    int altitude = 0;
                    if (currentInfo.getEnvironment() != null) {
                        altitude = currentInfo.getEnvironment().getAltitude();
                    }
                    if (altitude == Integer.MIN_VALUE) {
                        showPoiWithRatio(ratio);
                    } else {
                        InfoOverlay poiEffect = InfoOverlay.createAltitude(getContext(),
                                displayName, altitude, point, ratio, renderWidth, renderHeight);
                        poiView.showAnimation(poiEffect, renderWidth, renderHeight);
                    }
                } else if (currentInfo.getPoiType() == 11) {
                    Point point = InfoOverlay.getAnchor(renderWidth > renderHeight);
                    int altitude = 0;
                    if (currentInfo.getEnvironment() != null) {
                        altitude = currentInfo.getEnvironment().getAltitude();
                    }
                    if (altitude == Integer.MIN_VALUE) {
                        showPoiWithRatio(ratio);
                    } else {
                        InfoOverlay poiEffect = InfoOverlay.createAltitudeEnglish(getContext(),
                                displayName, altitude, point, ratio, renderWidth, renderHeight);
                        poiView.showAnimation(poiEffect, renderWidth, renderHeight);
                    }
                } else {
                    // Any other type code shows the time, the name and the user name.
                    Point point = InfoOverlay.getAnchor(renderWidth > renderHeight);
                    date = currentInfo.getTimeText();
                    InfoOverlay poiEffect = InfoOverlay.createUserInfo(getContext(),
                            date, displayName, currentInfo.getUserName(), point, ratio, renderWidth, renderHeight);
                    poiView.showAnimation(poiEffect, renderWidth, renderHeight);
                }
            } else {
                // Reached when no place is chosen (index or category -1), so only the hint overlay
                // plays.
                showPoiWithRatio(ratio);
            }
        });
    }

    /**
     * A callback that receives the view and the place entities loaded for it.
     */
    public interface PoiCallback {
        void onPoiLoaded(View poiView, List<PoiIndexFetch.DataEntity.PoiEntity> poiEntities);
    }
}
