/*
 * Drives a preset filter chain inside a face-detection group, switching between two wirings under
 * the group lock. loadStickerTexture wires a lookup stage, loaded from the chosen preset's
 * texture, into a StickerAdjustFilter. attachFilterChain replaces that with skin smoothing
 * followed by a split group that blends two preset filter groups. setStickerPosition keeps the
 * current and next presets in the split and sets the split position, and newTextureReady can
 * freeze the output on the last rendered frame.
 */
package com.talvetra.honeyapp.media.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.talvetra.honeyapp.animation.ValueListener;
import com.dorviria.hanimedia.filter.ProcessingFilter;
import com.dorviria.mcamera.mask.FaceDetectGroupFilter;
import com.dorviria.mcamera.mask.StickerAdjustFilter;
import com.welnotec.MMCVInfo;

import java.util.List;

public class StickerFilter extends FaceDetectGroupFilter implements ValueListener {
    List<FilterChainBuilder> stickers;

    private project.android.imageprocessing.b.f.SkinSmoothFilter skinFilter;
    private StickerAdjustFilter stickerAdjustFilter;
    private project.android.imageprocessing.b.c.SplitFilterGroup textureBlendFilter;
    private ProcessingFilter lookupFilter;

    private int currentIndex = 0;

    private project.android.imageprocessing.filter.BasicFilter currentTexture;
    private project.android.imageprocessing.filter.BasicFilter nextTexture;
    private boolean enabled;

    private boolean textureLocked = false;

    private Context context;

    public StickerFilter(Context context, int initialStickerIndex) {
        this.context = context;
        stickers = FilterManager.getInstance().getPresetFilters(this.context);
        loadStickerTexture(initialStickerIndex);
    }

    public void loadStickerTexture(int index) {
        synchronized (getLockObject()) {
            // enabled means the skin chain is attached; it is cut before the lookup wiring is
            // added.
            if (enabled) {//disable当前
                //断开滤镜链
                removeInitialFilter(skinFilter);
                skinFilter.removeTarget(textureBlendFilter);
                textureBlendFilter.removeTarget(stickerAdjustFilter);
            }

            if (lookupFilter == null) {
                lookupFilter = new ProcessingFilter();
            }
            if (stickerAdjustFilter == null) {
                stickerAdjustFilter = new StickerAdjustFilter(context);
            }

            // The preset list is read again here, and an index outside it makes List.get throw.
            // inScaled false decodes the file at its stored pixel size, with no density scaling.
            String path = FilterManager.getInstance().getPresetFilters(context).get(index).getProcessUnits().get(0).getTexturePath1();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = false;

            registerInitialFilter(lookupFilter);
            lookupFilter.setLookupBitmap(BitmapFactory.decodeFile(path, opt));
            lookupFilter.addTarget(stickerAdjustFilter);
            stickerAdjustFilter.addTarget(this);
            registerTerminalFilter(stickerAdjustFilter);

            // Marks the lookup wiring as active, so the next attachFilterChain call swaps it out.
            enabled = false;
        }
    }

    public void attachFilterChain() {
        synchronized (getLockObject()) {
            if (!enabled) {
                removeInitialFilter(lookupFilter);
                lookupFilter.removeTarget(stickerAdjustFilter);
                // Built only once; the split starts at position 0.0, with presets 0 and 1 as its
                // two sides.
                if (textureBlendFilter == null) {
                    textureBlendFilter = new project.android.imageprocessing.b.c.SplitFilterGroup(
                            FilterManager.getInstance().createPresetFilterGroup(0, context),
                            FilterManager.getInstance().createPresetFilterGroup(1, context));
                    textureBlendFilter.setSplitPosition(0.0f);
                }

                if (skinFilter == null) {
                    skinFilter = new project.android.imageprocessing.b.f.SkinSmoothFilter();
                }

                registerInitialFilter(skinFilter);
                skinFilter.addTarget(textureBlendFilter);
                textureBlendFilter.addTarget(stickerAdjustFilter);
                stickerAdjustFilter.addTarget(this);
                registerTerminalFilter(stickerAdjustFilter);

                enabled = true;
            }
        }
    }

    /**
     * Needs attachFilterChain to have run first, since skinFilter and textureBlendFilter are
     * created there.
     */
    public void setSkinLevel(float level) {
        synchronized (getLockObject()) {
            skinFilter.setSkinLevel(level);
        }
    }

    public void setStickerPosition(int index, boolean mirrored, float positionReal) {
        if (index < 0)
            return;
        // Moving to a new index promotes the prepared next preset. When current and next then
        // match, or both are still null on the first call, both are rebuilt for the new index.
        if (currentIndex != index)
            currentTexture = nextTexture;

        currentIndex = index;

        if (currentTexture == nextTexture) {
            currentTexture = FilterManager.getInstance().createPresetFilterGroup(index, context);

            // The next preset wraps at the end, e.g. with 5 presets index 4 pairs with preset 0,
            // and index 2 with preset 3.
            if (index >= stickers.size() - 1) {
                nextTexture = FilterManager.getInstance().createPresetFilterGroup(0, context);
            } else {
                nextTexture = FilterManager.getInstance().createPresetFilterGroup(index + 1, context);
            }
        }
        textureBlendFilter.replaceFilters(nextTexture, currentTexture);
        // Mirrored input flips the split, e.g. positionReal 0.3 becomes 0.7.
        if (mirrored) {
            textureBlendFilter.setSplitPosition(1.0f - positionReal);
        } else {
            textureBlendFilter.setSplitPosition(positionReal);
        }
    }

    @Override
    public void onValueChanged(float value) {
    }

    public void selectSticker(int index) {
        // Mirrored with position 0, so the split is set to 1.0.
        setStickerPosition(index, true, 0);
    }

    public void setMixLevel(float value) {
        // Inverted split, e.g. value 0.25 sets position 0.75.
        textureBlendFilter.setSplitPosition(1.0f - value);
    }

    @Override
    public void setMMCVInfo(MMCVInfo mmcvInfo) {

    }

    public boolean isTextureLocked() {
        return textureLocked;
    }

    public void setTextureLocked(boolean textureLocked) {
        this.textureLocked = textureLocked;
    }

    @Override
    public void newTextureReady(int texture, project.android.imageprocessing.source.TextureSource source, boolean newData) {
        if (newData) {
            markAsDirty();
        }

        // while locked, targets keep receiving this filter's last rendered texture
        if (textureLocked) {
            for (project.android.imageprocessing.renderer.TextureInput target : targets) {
                // Targets get texture 0 of this filter's framebuffer instead of the incoming
                // texture; without a framebuffer nothing is sent.
                if (target != null && glFrameBuffer != null) {
                    target.newTextureReady(glFrameBuffer.getTexture()[0], this, newData);
                }
            }
        } else {
            super.newTextureReady(texture, source, newData);
        }
    }
}
