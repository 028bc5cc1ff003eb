/*
 * Model description whose methods build resource paths from a caller-given prefix and
 * androidModelPath: the model folder, the .mdl file and the .seq animation files. The model name
 * is the last segment of androidModelPath and names both the .mdl file and the default animation.
 * Animation names come from a DefaultPlaceAction in actions when one is present.
 */
package com.talvetra.honeyapp.arcore.model.model;

import com.talvetra.honeyapp.arcore.model.action.Action;
import com.talvetra.honeyapp.arcore.model.action.DefaultPlaceAction;
import com.talvetra.honeyapp.arcore.model.common.AbsMetaData;
import com.talvetra.honeyapp.arcore.model.common.Title;

import java.util.ArrayList;
import java.util.List;

public class ModelMetaData extends AbsMetaData {
    String identifier;
    /**
     * 动画动作
     */
    List<Action> actions;
    /**
     * 是否显示检测到的平面
     */
    int showsDetectedPlane;
    /**
     * 模型相对路径
     */
    String androidModelPath;
    /**
     * 支持的最大数量
     */
    int maxNumberOfVirtualObjectAllowed;
    float[] scale;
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

    public String getAndroidModelRelativePath(String prefix) {
        // For example, prefix "p" with androidModelPath "models/bee" gives "p/models/bee".
        return prefix + "/" + androidModelPath;
    }

    public String getModelItemRelativePath(String prefix) {
        // Continuing the example, this gives "p/models/bee/bee.mdl".
        String modelItemPath = getAndroidModelRelativePath(prefix) + "/" + getModelName() + ".mdl";
        return modelItemPath;
    }

    public List<String> getAnimationRelativePaths(String prefix) {

        List<String> animationPaths = null;
        // actions must be non-null; when there are several DefaultPlaceAction entries, the last
        // one supplies the list.
        for (Action action : actions) {
            if (action instanceof DefaultPlaceAction) {
                animationPaths = ((DefaultPlaceAction) action).getAnimations();
            }
        }
        // Without a DefaultPlaceAction, or when it returns no list, the only animation used is the
        // model name.
        if (animationPaths == null) {
            animationPaths = new ArrayList<>();
            animationPaths.add(getModelName());
        }
        List<String> res = new ArrayList<>();
        for (String animationPath : animationPaths) {
            // For example, animation "idle" becomes "p/models/bee/idle.seq"; the fallback gives
            // the single entry "p/models/bee/bee.seq".
            animationPath = getAndroidModelRelativePath(prefix) + "/" + animationPath + ".seq";
            res.add(animationPath);
        }
        return res;
    }

    public String getAnimationRelativePath(String prefix) {
        // Gives the same path as the fallback entry of getAnimationRelativePaths, without looking
        // at actions.
        String modelItemPath = getAndroidModelRelativePath(prefix) + "/" + getModelName() + ".seq";
        return modelItemPath;
    }


    public String getModelName() {
        // lastIndexOf returns -1 when there is no slash, so the whole path becomes the name; a
        // trailing slash yields an empty name.
        int last = androidModelPath.lastIndexOf("/");
        String name = androidModelPath.substring(last + 1, androidModelPath.length());

        return name;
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
