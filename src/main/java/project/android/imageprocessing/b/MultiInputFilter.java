/*
 * Collects textures from several sources and draws once all of them have arrived. filterLocations
 * maps each source to an input slot. newTextureReady stores slot 0 as texture_in and takes that
 * source's size, and stores slot n in texture[n-1]. When as many distinct sources as numOfInputs
 * have delivered, it calls onDrawFrame and starts counting again. passShaderValues binds the extra
 * textures to units 1 and up.
 */
package project.android.imageprocessing.b;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.source.TextureSource;

/**
 * Filter with several inputs. Each source is registered at a location; location 0 gives the size and
 * texture_in, the others inputImageTexture1.. . A frame is drawn once every location has delivered.
 */
public class MultiInputFilter extends BasicFilter {
    protected int numOfInputs;
    protected int[] textureHandle;
    protected int[] texture;
    protected List<TextureSource> texturesReceived = new ArrayList<>();
    protected List<TextureSource> filterLocations = new ArrayList<>();

    public MultiInputFilter() {
        this(2);
    }

    /**
     * The arrays hold only the extra inputs. One input gives empty arrays; a count below one makes
     * the size negative and the constructor throws.
     */
    public MultiInputFilter(int numOfInputs) {
        this.numOfInputs = numOfInputs;
        textureHandle = new int[numOfInputs - 1];
        texture = new int[numOfInputs - 1];
    }

    public int getNumOfInputs() {
        return numOfInputs;
    }

    public void registerFilterLocation(TextureSource filter) {
        if (!filterLocations.contains(filter)) {
            filterLocations.add(filter);
        }
    }

    /** Puts the source at the given input slot, taking it out of any other slot. */
    public void registerFilterLocation(TextureSource filter, int location) {
        // Example: with [A, B], registering B at 0 empties slot 1 to give [A, null], then fills
        // slot 0 to give [B, null], and the trailing null is trimmed to leave [B].
        int old = filterLocations.indexOf(filter);
        if (old >= 0) {
            filterLocations.set(old, null);
        }
        while (filterLocations.size() <= location) {
            filterLocations.add(null);
        }
        filterLocations.set(location, filter);
        // Only trailing nulls are removed; gaps in the middle stay, so later sources keep their
        // slot numbers.
        while (!filterLocations.isEmpty() && filterLocations.get(filterLocations.size() - 1) == null) {
            filterLocations.remove(filterLocations.size() - 1);
        }
    }

    public void clearRegisteredFilterLocations() {
        filterLocations.clear();
        texturesReceived.clear();
    }

    public List<TextureSource> getFilterLocations() {
        return filterLocations;
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        for (int i = 0; i < numOfInputs - 1; i++) {
            textureHandle[i] = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXTUREBASE + (i + 1));
        }
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        int[] units = {GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE2, GLES20.GL_TEXTURE3, GLES20.GL_TEXTURE4,
                GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7};
        // The units end at GL_TEXTURE7, so at most seven extra inputs are bound; units[i] is
        // GL_TEXTURE1 + i, which matches the sampler value i + 1.
        for (int i = 0; i < numOfInputs - 1 && i < units.length; i++) {
            GLES20.glActiveTexture(units[i]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[i]);
            GLES20.glUniform1i(textureHandle[i], i + 1);
        }
    }

    @Override
    public void newTextureReady(int texture, TextureSource source, boolean newData) {
        if (newData) {
            markAsDirty();
        }
        int pos = filterLocations.indexOf(source);
        // A source without a slot is unlocked and ignored, though its newData flag has already
        // marked the filter dirty.
        if (pos < 0) {
            source.unlockRenderBuffer();
            return;
        }
        // A source that delivers again before the frame is drawn replaces its texture but is
        // counted once.
        if (!texturesReceived.contains(source)) {
            texturesReceived.add(source);
        }
        if (pos == 0) {
            texture_in = texture;
            setWidth(source.getWidth());
            setHeight(source.getHeight());
        } else if (pos - 1 < this.texture.length) {
            this.texture[pos - 1] = texture;
        }
        // Example: with two inputs, the slot-0 source delivering twice and then the slot-1 source
        // makes two distinct sources, so the third call draws.
        if (texturesReceived.size() >= numOfInputs) {
            onDrawFrame();
            texturesReceived.clear();
        }
        source.unlockRenderBuffer();
    }

    @Override
    public void destroy() {
        super.destroy();
        texturesReceived.clear();
    }
}
