/*
 * Model description with helpers that build file paths under a root given by the caller. Each
 * helper starts from getAndroidModelRelativePath, which joins the root and androidModelPath with a
 * slash, and then appends a file named after getModelName with a .mdl or .seq ending.
 * getAnimationRelativePaths uses the animation ids from a DefaultPlaceAction when one supplies
 * them and falls back to the model name otherwise.
 */
package com.dorviria.mcamera.arcore.model.model;

import com.dorviria.mcamera.arcore.model.action.Action;
import com.dorviria.mcamera.arcore.model.action.DefaultPlaceAction;
import com.dorviria.mcamera.arcore.model.common.AbsMetaData;
import com.dorviria.mcamera.arcore.model.common.Title;

import java.util.ArrayList;
import java.util.List;

public class ModelMetaData extends AbsMetaData{
    String identifier;
    /**
     * getAnimationRelativePaths scans this list for DefaultPlaceAction entries.
     */
    List<Action> actions;
    String androidModelPath;
    int maxNumberOfVirtualObjectAllowed;
    float[] scale;
    int showsDetectedPlane;
    Title title;
    Title subTitle;
    @Override
    public String getId() {
        return identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public List<Action> getActions() {
        return actions;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

    public int getShowsDetectedPlane() {
        return showsDetectedPlane;
    }

    public void setShowsDetectedPlane(int showsDetectedPlane) {
        this.showsDetectedPlane = showsDetectedPlane;
    }

    /**
     * Example: root "assets" and androidModelPath "models/cat" give "assets/models/cat".
     */
    public String getAndroidModelRelativePath(String   path){
        return  path+"/"+androidModelPath;
    }


    public String getModelItemRelativePath(String   path){
        String mdl= getAndroidModelRelativePath(  path)+"/"+getModelName()+".mdl";
        return  mdl;
    }


    public List<String> getAnimationRelativePaths(String   path){
        List<String> animationIds=null;
        // When several DefaultPlaceAction entries exist, the last one wins because the loop keeps
        // overwriting animationIds.
        for (Action action : actions) {
            if(action instanceof DefaultPlaceAction){
                animationIds=((DefaultPlaceAction) action).getAnimations();
            }
        }
        // With no DefaultPlaceAction, or one whose getAnimations returned null, a single id equal
        // to the model name is used.
        if(animationIds==null){
            animationIds = new ArrayList<>();
            animationIds.add(getModelName());
        }
        List<String> result = new ArrayList<>();
        for (String animationId : animationIds) {
            // Example: root "assets", androidModelPath "models/cat" and ids ["idle", "walk"] give
            // "assets/models/cat/idle.seq" and "assets/models/cat/walk.seq".
            result.add(getAndroidModelRelativePath(  path)+"/"+animationId+".seq");
        }
        return result;
    }

    /**
     * Single-file variant that always uses the model name and ignores any animation ids in
     * actions.
     */
    public String getAnimationRelativePath(String   path){
        String seq= getAndroidModelRelativePath(  path)+"/"+getModelName()+".seq";
        return  seq;
    }

    public String getModelName() {
        // The substring starts at the index of the last slash and runs to the end of
        // androidModelPath.
        int index = androidModelPath.lastIndexOf("/");
        return  androidModelPath.substring(index ,                 androidModelPath.length());
    }

    public void setAndroidModelPath(String androidModelPath) {
        this.androidModelPath = androidModelPath;
    }

    public int getMaxNumberOfVirtualObjectAllowed() {
        return maxNumberOfVirtualObjectAllowed;
    }

    public void setMaxNumberOfVirtualObjectAllowed(int maxNumberOfVirtualObjectAllowed) {
        this.maxNumberOfVirtualObjectAllowed = maxNumberOfVirtualObjectAllowed;
    }

    public float[] getScale() {
        return scale;
    }

    public void setScale(float[] scale) {
        this.scale = scale;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public Title getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(Title subTitle) {
        this.subTitle = subTitle;
    }
}
