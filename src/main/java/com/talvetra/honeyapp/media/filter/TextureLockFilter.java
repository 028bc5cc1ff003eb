/*
 * Filter that can freeze its output. While locked, it re-sends the texture it last rendered to
 * each target instead of drawing the new input. While unlocked, it renders each input normally.
 * onValueChanged locks only when the value is exactly 1.0 and unlocks for any other value.
 */
package com.talvetra.honeyapp.media.filter;

import com.talvetra.honeyapp.animation.ValueListener;

import project.android.imageprocessing.filter.BasicFilter;

public class TextureLockFilter extends BasicFilter implements ValueListener, TextureLockable {

    private boolean textureLocked = false;
    @Override
    public boolean isTextureLocked() {
        return textureLocked;
    }

    @Override
    public void setTextureLocked(boolean lock) {
        textureLocked = lock;
    }

    @Override
    public void newTextureReady(int texture, project.android.imageprocessing.source.TextureSource source, boolean newData) {

        // New data marks the filter dirty even while locked, so the next unlocked frame redraws.
        if(newData)
            markAsDirty();

        if(textureLocked){
            for(project.android.imageprocessing.renderer.TextureInput target : targets){
                // If the filter is locked before any frame has been rendered, there is no
                // framebuffer and targets receive nothing.
                if(target != null && glFrameBuffer !=null){
                    target.newTextureReady(glFrameBuffer.getTexture()[0], this,newData);
                }
            }
        }else {
            texture_in = texture;
            // The output adopts the source's size before drawing, and the source's render buffer
            // is unlocked only after drawing.
            setWidth(source.getWidth());
            setHeight(source.getHeight());

            onDrawFrame();
            source.unlockRenderBuffer();
        }
    }

    @Override
    public void onValueChanged(float value) {
        // The comparison is exact, so 0.999 counts as unlocked. The setter runs only when the
        // state actually changes.
        boolean needToOn = (value == 1.0f);
        if(isTextureLocked() != needToOn) {
            setTextureLocked(value == 1.0F);
        }
    }
}
