/*
 * Implements the view-facing side of the SDK by delegating to helper objects: an id manager built
 * at construction, and view, asset and font managers built in initialize. The view, goal and asset
 * helpers capture the editor module set at that moment, so setEditorModule must run before
 * initialize. Most delegating methods dereference a manager directly, so they need initialize to
 * have run with an application present. loadGoals prepares goal data by hashing element ids and
 * mapping each goal id to its valid experiments.
 */
package com.optimizely;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyGoal;
import com.optimizely.assets.AssetManager;
import com.optimizely.core.DeviceUtils;
import com.optimizely.fonts.FontLoader;
import com.optimizely.fonts.FontsManager;
import com.optimizely.tracking.ChangeHistory;
import com.optimizely.tracking.GoalHandler;
import com.optimizely.tracking.ViewManager;
import com.optimizely.tracking.ViewVisibility;
import com.optimizely.tracking.ids.IdManager;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class OptimizelyViewModule implements ViewModule {
    Optimizely optimizely;
    Context context;
    @Nullable private EditorBridge editorModule;
    /**
     * Process-wide instance from sharedInstance; it is created without a context.
     */
    static OptimizelyViewModule sharedInstance;
    ViewManager views;
    IdManager idManager;
    AssetManager assets;
    FontsManager fontsManager;

    private OptimizelyViewModule(@NonNull Optimizely optimizely) {
        this.optimizely = optimizely;
        this.idManager = new IdManager(optimizely, this);
    }

    OptimizelyViewModule(@NonNull Context context, @NonNull Optimizely optimizely) {
        // Reuses the private constructor so the id manager is built the same way, then stores the
        // context.
        this(optimizely);
        this.context = context;
    }

    @NonNull
    static synchronized OptimizelyViewModule sharedInstance(@NonNull Optimizely optimizely) {
        if (null == sharedInstance) {
            sharedInstance = new OptimizelyViewModule(optimizely);
        }
        optimizely.setViewModule(sharedInstance);
        return sharedInstance;
    }

    public void setOptimizely(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    @Override
    public void sendFonts() {
        fontsManager.sendFonts();
    }

    @Override
    public void trackViewGoal(@Nullable String viewName) {
        // Null names are ignored here, whereas handleViewGoal passes its argument through
        // unchecked.
        if (viewName != null) {
            views.getViewGoalHandler().handleViewGoal(viewName);
        }
    }

    @Override
    public void sendViewToSocket(String viewId, boolean includeLayout) {
        views.sendViewToSocket(viewId, includeLayout);
    }

    @Override
    public View rootView(Activity activity) {
        return ViewVisibility.rootView(activity);
    }

    @Override
    public boolean isViewOnScreen(View view, Optimizely optimizely) {
        return ViewVisibility.isViewOnScreen(view, optimizely);
    }

    @Override
    public Rect getViewBoundsOnScreen(View view, boolean relativeToRootView, Optimizely optimizely) {
        return ViewVisibility.getViewBoundsOnScreen(view, relativeToRootView, optimizely);
    }

    @Override
    public View.OnTouchListener getOnTouchListener(View view, Optimizely optimizely) {
        return GoalHandler.findTouchListener(view, optimizely);
    }

    @Override
    public boolean isNormalModeTouchHandler(View.OnTouchListener listener) {
        // Only a GoalHandler.GoalTapTouchListener counts as the normal-mode handler; any other
        // listener, or null, gives false.
        return listener instanceof GoalHandler.GoalTapTouchListener;
    }

    @Override
    public void setEditorModule(@Nullable EditorBridge editorModule) {
        this.editorModule = editorModule;
    }

    @Override
    public void initialize(OkHttpClient client) {
        // Without an application none of the three managers is created, leaving views, assets and
        // fontsManager null.
        if (optimizely.getApplication() != null) {
            // ViewManager, GoalHandler and AssetManager receive this module's editorModule field,
            // while FontsManager below takes the editor module held by Optimizely.
            this.views = new ViewManager(
                    this.optimizely.getApplication(), this.optimizely, this, this.editorModule,
                    new GoalHandler(this.optimizely, this, this.editorModule), new ChangeHistory(this)
            );
            this.assets = new AssetManager(this.optimizely, this, this.editorModule, client);
            this.fontsManager = new FontsManager(this.optimizely, this.optimizely.getEditorModule(), new FontLoader(this.optimizely));
        }
    }

    @Override
    public void setOptimizelyId(@NonNull String idName, View view) {
        if (idManager != null) {
            idManager.setOptimizelyId(idName, view);
        }
    }

    @Override
    @Nullable
    public Activity getForegroundActivity() {
        // Goes through getViews(), so it needs initialize to have created the view manager.
        return getViews().getForegroundActivity();
    }

    @Override
    public void setForegroundActivity(Activity activity) {
        views.setForegroundActivity(activity);
    }

    @Override
    public void stopViewModule() {
        // noop
    }

    @Override
    public void handleViewGoal(String viewName) {
        views.getViewGoalHandler().handleViewGoal(viewName);
    }

    @Override
    public void resetViewChangeHistory() {
        views.resetViewChangeHistory();
    }

    @Override
    public void updateCurrentRootView(Activity activity) {
        views.updateCurrentRootView(activity);
    }

    @Override
    public View getCurrentRootView() {
        return views.getCurrentRootView();
    }

    @Override
    public void sendToEditor(EditorBridge editor) {
        assets.sendToEditor(editor);
    }

    @Override
    public void sendViewHierarchy(View view, Optimizely optimizely, ViewModule viewModule, EditorBridge editorModule) {
        ViewVisibility.sendViewHierarchy(view, optimizely, viewModule, editorModule);
    }

    @Override
    public boolean isAssetCached(Map change) {
        return assets.isAssetCached(change);
    }

    @Override
    public void prepareAssets(Map change) {
        assets.prepareAssets(change);
    }

    @Override
    public String getAssetName(View view) {
        return getAssets().getAssetName(view);
    }

    @Override
    public void loadGoals(List<OptimizelyGoal> goals, Map<String, OptimizelyExperiment> experiments, Map<String, Set<String>> goalIdsToExperimentIds) {
        IdManager idManager = getIdManager();

        // Goals missing either experiment ids or element ids are skipped entirely and get no entry
        // in goalIdsToExperimentIds.
        for (OptimizelyGoal goal : goals) {
            Set<String> experimentsIds = new HashSet<>();
            List<String> allExpIds = goal.getExperimentIds();
            List<String> targetViews = goal.getElementIds();

            if (allExpIds != null && targetViews != null) {
                // Element ids are replaced in place: tap goals use the id manager's hashId, view
                // goals use DeviceUtils.hash, and other goal types keep their ids.
                if (GoalHandler.GoalType.MOBILE_TAP.getValue().equals(goal.getType())) {
                    List<String> md5Ids = new ArrayList<>(goal.getElementIds().size());
                    for (String id : goal.getElementIds()) {
                        md5Ids.add(idManager.hashId(id));
                    }
                    goal.setElementIds(md5Ids);
                } else if (GoalHandler.GoalType.MOBILE_VIEW.getValue().equals(goal.getType())) {
                    List<String> md5Ids = new ArrayList<>(goal.getElementIds().size());
                    for (String id : goal.getElementIds()) {
                        md5Ids.add(DeviceUtils.hash(id));
                    }
                    goal.setElementIds(md5Ids);
                }

                // Only experiment ids present in experiments are kept; a goal whose ids are all
                // unknown still maps to an empty set.
                for (String expId : allExpIds) {
                    // Check that experiment ID is valid
                    if (experiments.containsKey(expId)) {
                        experimentsIds.add(expId);
                    }
                }

                Long goalId = goal.getId();
                // The key is the decimal form of the id, so 42 becomes "42". A goal without an id
                // adds nothing, and a repeated id replaces the earlier entry.
                if (goalId != null) {
                    goalIdsToExperimentIds.put(Long.toString(goalId.longValue()), experimentsIds);
                }
            }
        }
    }

    @Override
    public String getOptimizelyId(View view) {
        return getIdManager().getOptimizelyId(view);
    }

    @NonNull
    public FontsManager getFontsManager() {
        // Created in initialize; null before then.
        return fontsManager;
    }

    @Override
    public Map<String, Object> getFont(TextView textView) {
        return getFontsManager().getFont(textView);
    }

    @NonNull
    public ViewManager getViews() {
        return views;
    }

    @NonNull
    public IdManager getIdManager() {
        // Built in the constructor, so it exists even before initialize.
        return idManager;
    }

    @NonNull
    public AssetManager getAssets() {
        return assets;
    }

    @Override
    public void setViewProperty(String viewId, String property, JSONObject value) {
        views.setViewProperty(viewId, property, value);
    }
}
