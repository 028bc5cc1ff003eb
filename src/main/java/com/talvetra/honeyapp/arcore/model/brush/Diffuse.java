package com.talvetra.honeyapp.arcore.model.brush;

/**
 * The colouring of a brush stroke, from the "diffuse" object of the brush manifest: one texture,
 * several textures or a colour, by its "type". DiffuseDeserializer fills it.
 */
public class Diffuse {
    String texture;
    String[] textures;
    float[] color;

    public void setTexture(String texture) {
        this.texture = texture;
    }

    public void setTextures(String[] textures) {
        this.textures = textures;
    }

    public void setColor(float[] color) {
        this.color = color;
    }
}
