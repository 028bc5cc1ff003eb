/*
 * Renders a heat-haze look over each frame on the GPU. The fragment shader ripples the input image
 * with a scrolling bump texture and splits the colour channels where the mask texture is dark. It
 * then grades the result through a colour lookup texture and adds a lens flare. Three PNG images
 * are decoded on the first draw, cached as MMCVImage objects, and turned into GL textures whenever
 * their ids are zero. initShaderHandles must run before passShaderValues, which writes to the
 * uniform locations it stores, and destroy frees the GL textures while the decoded images stay
 * until releaseLutImages.
 */
package com.talvetra.honeyapp.media.filter;

import android.opengl.GLES20;

import com.talvetra.honeyapp.StorageDirs;
import com.dorviria.mcamera.util.TextureHelper;
import com.welnotec.MMCVImage;
import com.welnotec.MMCVJNI;
import project.android.imageprocessing.filter.basic.NormalFilter;
import project.android.imageprocessing.ar.TrackTimeListener;

public class HotWaveFilter extends NormalFilter implements TrackTimeListener {

    private static final String TIME_UNIFORM = "uTime";
    private static final String RENDER_SIZE_UNIFORM = "uRenderSize";
    private static final String TRANSFORM_MATRIX_UNIFORM = "transformMatrix";

    /**
     * Used as uTime until setTimeStamp is called. The ripple uses mod(uTime*0.1, 10), so its
     * scroll repeats each time uTime advances by 100, while the flare noise uses uTime*0.3 without
     * wrapping.
     */
    private float timeStamp = 1000.0f;
    /**
     * Refreshed from getWidth and getHeight on every pass. The shader uses it to correct aspect,
     * and width greater than height selects the landscape flare position.
     */
    private float[] renderSize = new float[2];
    /**
     * 3x3 rotation applied in the shader to coordinates centred on 0.5. At angle 0 it is the
     * identity, so the bump map and flare coordinates match textureCoordinate.
     */
    private float[] transformMatrix = new float[9];

    private int timeLocation;
    private int renderSizeLocation;
    private int transformMatrixLocation;
    /**
     * Uniform locations where index i holds inputImageTexture(i+1), which matches the texture unit
     * i+1 bound in passShaderValues.
     */
    private int[] textureLocations;

    /**
     * The order has to match the shader's defines. Index 0 is the lookup table
     * (inputImageTexture1), 1 is the bump map (inputImageTexture2), and 2 is the mask
     * (inputImageTexture3), whose red channel sets the foreground/background blend.
     */
    private String[] lutPaths = new String[]{
            StorageDirs.getDesertStickerDir() + "/HNHotWaveLUT.png",
            StorageDirs.getDesertStickerDir() + "/HNHotWaveBump.png",
            StorageDirs.getDesertStickerDir() + "/HNHotWaveMask.png"
    };
    /**
     * Sizes all three arrays and drives every loop over the extra textures.
     */
    int textureCount = 3;

    /**
     * Decoded images, null until the first draw or after releaseLutImages. They outlive destroy,
     * so textures can be rebuilt without reading the files again.
     */
    MMCVImage[] lutImages;

    /**
     * GL texture ids, where zero means not yet created. passShaderValues creates any zero entry
     * lazily.
     */
    protected int[] textures;
    private int offset = 0;

    public HotWaveFilter() {
        super();
        initArrays();
    }

    /**
     * Runs in the constructor after the field initialisers, so textureCount is already 3 when the
     * arrays are sized. It also resets the rotation to the identity.
     */
    private void initArrays() {
        setRotation(0);
        textureLocations = new int[textureCount];
        textures = new int[textureCount];
        lutImages = new MMCVImage[textureCount];
    }

    // Fills transformMatrix with a 2D rotation by the given angle in degrees
    private void setRotation(int angle) {
        // Degrees to radians, for example 90 gives PI/2, so cos is 0 and sin is 1, and the matrix
        // swaps the axes with one sign flipped.
        float radium = (float) (angle / 180.0f * Math.PI);

        transformMatrix[0] = (float) Math.cos(radium);
        transformMatrix[1] = (float) -Math.sin(radium);
        transformMatrix[2] = 0;
        transformMatrix[3] = (float) Math.sin(radium);
        transformMatrix[4] = (float) Math.cos(radium);
        transformMatrix[5] = 0;
        transformMatrix[6] = 0;
        transformMatrix[7] = 0;
        transformMatrix[8] = 1.0f;
    }


    @Override
    public synchronized void addTarget(project.android.imageprocessing.renderer.TextureInput filter) {
        super.addTarget(filter);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        renderSize[0] = getWidth();
        renderSize[1] = getHeight();
        GLES20.glUniform1f(timeLocation, this.timeStamp);
        GLES20.glUniform2f(renderSizeLocation, renderSize[0], renderSize[1]);
        GLES20.glUniformMatrix3fv(transformMatrixLocation, 1, false, transformMatrix, 0);

        for (int i = 0; i < textureCount; i++) {
            // A zero id appears after construction or after destroy. The PNG is decoded from disk
            // only if no cached image is held, otherwise the cached image is uploaded again.
            if (textures[i] == 0) {
                if (lutImages[i] == null) {
                    lutImages[i] = MMCVJNI.loadPngFile(lutPaths[i]);
                }
                textures[i] = TextureHelper.bitmapToTexture(lutImages[i]);
            }
        }

        // The extra textures go to units 1..3; unit 0 holds the input image
        int tex = 0;
        for (int i = 0; i < textureCount; i++) {
            switch (i) {
                case 0:
                    tex = GLES20.GL_TEXTURE1;
                    break;
                case 1:
                    tex = GLES20.GL_TEXTURE2;
                    break;
                case 2:
                    tex = GLES20.GL_TEXTURE3;
                    break;
            }
            GLES20.glActiveTexture(tex);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // The sampler uniform takes the unit index, so the value i+1 must agree with the unit
            // picked in the switch. For example, i=2 binds GL_TEXTURE3 and sets inputImageTexture3
            // to 3.
            GLES20.glUniform1i(textureLocations[i], i + 1);
        }
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        timeLocation = GLES20.glGetUniformLocation(programHandle, TIME_UNIFORM);
        renderSizeLocation = GLES20.glGetUniformLocation(programHandle, RENDER_SIZE_UNIFORM);
        transformMatrixLocation = GLES20.glGetUniformLocation(programHandle, TRANSFORM_MATRIX_UNIFORM);
        for (int i = 0; i < textureCount; i++) {
            textureLocations[i] = GLES20.glGetUniformLocation(programHandle, "inputImageTexture" + (i + 1));
        }
    }

    @Override
    protected String getFragmentShader() {
        return fragmentShaderSource;
    }

    @Override
    public void setTimeStamp(long ms) {
        this.timeStamp = ms;
    }


    @Override
    public void destroy() {
        super.destroy();
        if (textures != null) {
            GLES20.glDeleteTextures(3, textures, 0);
            for (int i = 0; i < textures.length; i++) {
                textures[i] = 0;
            }
        }
    }

    /**
     * Frees the decoded images and nulls the slots. Any texture that is later recreated makes
     * passShaderValues read its PNG from disk again.
     */
    public void releaseLutImages() {
        if (lutImages != null) {
            int size = lutImages.length;
            for (int i = 0; i < size; i++) {
                if (lutImages[i] != null) {
                    lutImages[i].clear();
                    lutImages[i] = null;
                }
            }
        }
    }

    /**
     * colorLUT reads a 1024x32 strip of 32 slices, each 32x32. Blue picks two adjacent slices and
     * blends them; for example, blue 0.5 scales to 15.5, so slices 15 and 16 are mixed half and
     * half. Red and green give the position inside a slice, offset by half a texel.
     * applyDistortion samples the input three times with growing bump offsets for red, green and
     * blue where the mask is 0, and uses one small offset where it is 1.
     */
    String fragmentShaderSource = "" +
            "precision highp float;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture0;\n" +
            "uniform sampler2D inputImageTexture1;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "\n" +
            "uniform float uTime;\n" +
            "\n" +
            "uniform vec2 uRenderSize;\n" +
            "uniform mat3 transformMatrix;\n" +
            "\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "#define texLut inputImageTexture1\n" +
            "#define texBumpmap inputImageTexture2\n" +
            "#define TAU 6.2831853071795864769252867665590\n" +
            "\n" +
            "\n" +
            "// Constants\n" +
            "const vec4 LUT_SIZE = vec4(1024., 32., 1.0/1024., 1.0/32.);\n" +
            "const int LUT_N_ROWS = 1;\n" +
            "\n" +
            "////////////////////////////////////////////////////////////////////////////////\n" +
            "// Usefull spacial functions\n" +
            "//\n" +
            "vec2 ratio(vec2 st, vec2 size) {\n" +
            "    return vec2(st.x,st.y*(size.y/size.x)-(size.y*.5-size.x*.5)/size.x);\n" +
            "}\n" +
            "\n" +
            "vec2 transformedCoordinate(vec2 originCoordinate) {\n" +
            "    vec2 centered = originCoordinate - vec2(0.5);\n" +
            "    vec3 trans = transformMatrix * vec3(centered.xy, 1.0);\n" +
            "    vec2 result = trans.xy + vec2(0.5);\n" +
            "    return result;\n" +
            "}\n" +
            "\n" +
            "// apply a color LUT to the input color\n" +
            "vec4 colorLUT( vec4 color, sampler2D lut, float offset ) {\n" +
            "    const float rowOffset = 1. / float( LUT_N_ROWS );\n" +
            "    vec3 scaledColor = color.xyz * (LUT_SIZE.y - 1.0);\n" +
            "    float bFrac = fract(scaledColor.z);\n" +
            "    \n" +
            "    // offset by 0.5 pixel and fit within range [0.5, width-0.5]\n" +
            "    // to prevent bilinear filtering with adjacent colors\n" +
            "    vec2 texc = (0.5 + scaledColor.xy) * LUT_SIZE.zw;\n" +
            "    \n" +
            "    // offset by the blue slice\n" +
            "    texc.x += (scaledColor.z - bFrac) * LUT_SIZE.w;\n" +
            "    texc.y *= rowOffset;\n" +
            "    texc.y += offset * rowOffset;\n" +
            "    \n" +
            "    // sample the 2 adjacent blue slices\n" +
            "    vec3 b0 = texture2D(lut, texc).xyz;\n" +
            "    vec3 b1 = texture2D(lut, vec2(texc.x + LUT_SIZE.w, texc.y)).xyz;\n" +
            "    \n" +
            "    // blend between the 2 adjacent blue slices\n" +
            "    color.xyz = mix(b0, b1, bFrac);\n" +
            "    \n" +
            "    return color;\n" +
            "}\n" +
            "\n" +
            "float sqrtLength(vec2 st) {\n" +
            "    return dot(st,st);\n" +
            "}\n" +
            "\n" +
            "vec3 lenseFlair(vec2 st, vec2 sun_pos) {\n" +
            "    vec2 st_sun = st-sun_pos;//\n" +
            "    float sdf = sqrtLength(st_sun);\n" +
            "    \n" +
            "    // Sun\n" +
            "    float t = uTime*.3;\n" +
            "    float ang = atan(st_sun.y, st_sun.x)/TAU;\n" +
            "    float dist = 22.09*sdf;//sqrtLength(4.7*st_sun);\n" +
            "    float sdf_sun = 1.0/(dist+2.);\n" +
            "    float n = texture2D(texBumpmap,fract(vec2(ang,.3)*0.1+.02*t)).r;\n" +
            "    sdf_sun += sdf_sun*((.5+n*.5)/dist);\n" +
            "    // Halo\n" +
            "    vec2 st_halo = st*sdf;\n" +
            "    vec3 halo = vec3(max(1.8/(1.0+32.0*sqrtLength(st_halo+0.8*sun_pos)),.0)*.125,\n" +
            "                     max(1.8/(1.0+32.0*sqrtLength(st_halo+0.85*sun_pos)),.0)*.123,\n" +
            "                     max(1.8/(1.0+32.0*sqrtLength(st_halo+0.9*sun_pos)),.0)*.121);\n" +
            "    \n" +
            "    // Flairs (from the halo to the sun)\n" +
            "    vec2 uvx = mix(st, st_halo, -.5);\n" +
            "    vec3 flair1 = vec3( max(0.02-sqrtLength(uvx+0.7*sun_pos)*5.,.0),\n" +
            "                       max(0.02-sqrtLength(uvx+0.75*sun_pos)*5.,.0),\n" +
            "                       max(0.02-sqrtLength(uvx+0.8*sun_pos)*5.,.0)*1.);\n" +
            "    \n" +
            "    uvx = mix(st,st_halo,-.4);\n" +
            "    vec3 flair2 = vec3( max(0.01-sqrtLength(uvx+0.3*sun_pos)*4.,.0)*3.0,\n" +
            "                       max(0.01-sqrtLength(uvx+0.35*sun_pos)*2.,.0)*5.0,\n" +
            "                       max(0.01-sqrtLength(uvx+0.4*sun_pos)*2.,.0)*3.0);\n" +
            "    \n" +
            "    uvx = mix(st,st_halo,-.5);\n" +
            "    vec3 flair3 = vec3( max(0.01-sqrtLength(uvx-0.3*sun_pos)*8.,.0)*10.0,\n" +
            "                       max(0.01-sqrtLength(uvx-0.325*sun_pos)*4.,.0)*8.0,\n" +
            "                       max(0.01-sqrtLength(uvx-0.35*sun_pos)*4.,.0)*10.0);\n" +
            "    \n" +
            "    float aspect = uRenderSize.x / uRenderSize.y;\n" +
            "    vec3 color = vec3(0.);\n" +
            "    color += halo*halo;\n" +
            "    color += flair1; //right\n" +
            "    color += flair2; //mid\n" +
            "    color += flair3*0.5; // left\n" +
            "    return color*5.*max(aspect, 1.0) + vec3(1.000,0.853,0.713)*sdf_sun;\n" +
            "}\n" +
            "\n" +
            "vec3 applyDistortion(sampler2D texInput, sampler2D bumpmap, float pct) {\n" +
            "    float time = mod(uTime*.1, 10.);\n" +
            "    \n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    vec2 transformedUV = transformedCoordinate(textureCoordinate);\n" +
            "    \n" +
            "    float y = 1.-uv.y;\n" +
            "    \n" +
            "    vec2 pos = transformedUV.xy;\n" +
            "    pos.x -= sin(time*.01)*y*y;\n" +
            "    pos.y -= -time;\n" +
            "    vec3 dist = texture2D(bumpmap, fract(pos*.4)).rgb;\n" +
            "    \n" +
            "    // FG/BG ammounts\n" +
            "    vec2 st = clamp(\n" +
            "                    uv+dist.yz*mix(mix(.005,.02+y*.05,y),  // bg\n" +
            "                             .005+y*.005,// fg\n" +
            "                             pct), vec2(0.0, 0.0), vec2(1.0, 1.0));\n" +
            "    vec2 st_g = clamp(\n" +
            "                      uv+dist.yz*mix(mix(.01,.04+y*.06,y),  // bg\n" +
            "                               .005+y*.005,// fg\n" +
            "                               pct), vec2(0.0, 0.0), vec2(1.0, 1.0));\n" +
            "    vec2 st_b = clamp(\n" +
            "                      uv+dist.yz*mix(mix(.02,.06+y*.07,y),  // bg\n" +
            "                               .005+y*.005,// fg\n" +
            "                               pct), vec2(0.0, 0.0), vec2(1.0, 1.0));\n" +
            "    \n" +
            "    vec3 color = texture2D(texInput, st).rgb;\n" +
            "    vec3 color_g = texture2D(texInput, st_g).rgb;\n" +
            "    vec3 color_b = texture2D(texInput, st_b).rgb;\n" +
            "    \n" +
            "    color = mix(vec3(color.r,color_g.g,color_b.b), // bg\n" +
            "                color,        // fg\n" +
            "                pct);\n" +
            "    \n" +
            "    return color;\n" +
            "}\n" +
            "\n" +
            "void main() {\n" +
            "    \n" +
            "    vec3 color = texture2D( inputImageTexture0, textureCoordinate ).rgb;\n" +
            "    color = applyDistortion(inputImageTexture0, texBumpmap, texture2D(inputImageTexture3, textureCoordinate).r);//\n" +
            "    color = colorLUT(vec4(color,1.), texLut, 0.).rgb;\n" +
            "    vec2 st = transformedCoordinate(textureCoordinate);\n" +
            "    float aspect = uRenderSize.x / uRenderSize.y;\n" +
            "    st = ratio(st, uRenderSize);\n" +
            "    float t = uTime*.5;\n" +
            "    // color += lenseFlair((st-.5)*aspect, vec2(cos(t*.25)*.25,-.5));\n" +
            "    color += lenseFlair((st-.5)*aspect, aspect > 1.0 ? vec2(+.77,-.6) : vec2(+.22,-.6));\n" +
            "    gl_FragColor = vec4(color, 1.0);\n" +
            "}\n";
}
