/*
 * Brush description read through Gson: SerializedName maps the JSON keys androidBrushResource and
 * shapes onto these fields, and the remaining fields use their own names as keys.
 */
package com.dorviria.mcamera.arcore.model.brush;

import com.google.gson.annotations.SerializedName;
import com.dorviria.mcamera.arcore.model.common.AbsMetaData;
import com.dorviria.mcamera.arcore.model.common.Base;

import java.util.List;

public class BrushMetaData extends AbsMetaData{
    String identifier;
    @SerializedName("androidBrushResource")
    BrushResource brushResource;
    Diffuse diffuse;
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


    /**
     * Identity for AbsMetaData is the identifier field, so getId and getIdentifier return the same
     * value.
     */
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
