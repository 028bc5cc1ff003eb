/*
 * Material and texture locations for a brush, with helpers that turn the stored paths into lookup
 * names. The material path loses its first folder, and the texture path loses a trailing .ktx. The
 * raw getters are private, so callers reach those values only through the helpers.
 */
package com.talvetra.honeyapp.arcore.model.brush;

import android.text.TextUtils;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class BrushResource {
    int materialType;
    String material;
    String texture;
    List<String> shader;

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
     * Expects a non-null material; for example, "brush/glow.mat" gives "glow.mat".
     */
    public String getEsMaterial() {
        return getFileNameExcludeRoot(material);
    }

    @Nullable
    public String getTextureResource() {
        String textureRelativePath = getTexture();
        // A null or empty texture path yields null rather than an empty name.
        if (TextUtils.isEmpty(textureRelativePath)) {
            return null;
        }
        // Only a trailing ".ktx" extension is removed, e.g. "t/a.ktx" becomes "t/a".
        textureRelativePath = textureRelativePath.replaceAll("\\.ktx$", "");
        return textureRelativePath;
    }

    /**
     * Strips leading slashes one per recursive call, then drops everything up to the first
     * remaining slash. With no slash, indexOf returns -1 and the whole string comes back. For
     * example, "/a/b/c" becomes "b/c".
     */
    public String getFileNameExcludeRoot(String string) {
        int i = string.indexOf("/");
        if (i == 0) {
            return getFileNameExcludeRoot(string.substring(1, string.length()));
        } else {
            return string.substring(i + 1, string.length());
        }
    }

    public int getMaterialType() {
        return materialType;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }
}
