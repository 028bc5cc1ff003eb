/*
 * Brush description read from JSON by Gson, made of an identifier, a material and texture
 * resource, diffuse settings, a list of shapes and a Base placement rule. The annotated fields
 * take their values from the JSON keys androidBrushResource and shapes, and the other fields match
 * their own names. getId exposes the identifier so a brush can be handled through AbsMetaData.
 */
package com.talvetra.honeyapp.arcore.model.brush;

import com.google.gson.annotations.SerializedName;
import com.talvetra.honeyapp.arcore.model.common.AbsMetaData;
import com.talvetra.honeyapp.arcore.model.common.Base;

import java.util.List;

public class BrushMetaData extends AbsMetaData {


    /**
     * Returned by both getIdentifier and getId, so the two always agree.
     */
    String identifier;
    /**
     * 画笔材质纹理
     */
    @SerializedName("androidBrushResource")
    BrushResource brushResource;
    Diffuse diffuse;
    /**
     * 画笔图案
     */
    @SerializedName("shapes")
    List<Shape> shapes;
    Base base;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public BrushResource getBrushResource() {
        return brushResource;
    }

    public void setBrushResource(BrushResource brushResource) {
        this.brushResource = brushResource;
    }

    public Diffuse getDiffuse() {
        return diffuse;
    }

    public void setDiffuse(Diffuse diffuse) {
        this.diffuse = diffuse;
    }

    public List<Shape> getShapes() {
        return shapes;
    }

    public void setShapes(List<Shape> shapes) {
        this.shapes = shapes;
    }

    @Override
    public String getId() {
        return identifier;
    }
    public Base getBase() {
        return base;
    }

    public void setBase(Base base) {
        this.base = base;
    }
}
