/*
 * Holds a brush's file references and turns them into resource names.
 */
package com.dorviria.mcamera.arcore.model.brush;

import android.text.TextUtils;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class BrushResource {
    String material;
    String texture;
    List<String> shader;
    int materialType;

    private String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    private String getTexture() {
        return texture;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }

    public List<String> getShader() {
        return shader;
    }

    public void setShader(List<String> shader) {
        this.shader = shader;
    }


    /**
     * Strips the root folder from material; for example, "/materials/a.mat" becomes "a.mat".
     */
    public String getEsMaterial() {
        return getFileNameExcludeRoot(material);
    }

    @Nullable
    public String getTextureResource() {
        String tempTexture=getTexture();
        // A null or empty texture yields null.
        if(TextUtils.isEmpty(tempTexture)) return null;
        // Every ".ktx" occurrence is removed; for example, "tex/wood.ktx" becomes "tex/wood".
        return tempTexture.replace(".ktx", "");
    }


    /**
     * Leading slashes are removed one at a time by recursion, then everything through the first
     * remaining slash is dropped: "a/b/c" gives "b/c", and a path with no slash comes back whole
     * because index -1 gives substring(0).
     */
    public String getFileNameExcludeRoot(String path) {
        int index = path.indexOf("/");
        if (index == 0) {
            String opath = path.substring(1, path.length());
            return getFileNameExcludeRoot(opath);
        } else {
            return path.substring(index + 1, path.length());
        }
    }

    public int getMaterialType() {
        return materialType;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }
}
