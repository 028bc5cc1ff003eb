package project.android.imageprocessing.render;

import project.android.imageprocessing.source.TextureSource;

/** A texture source under the name the camera inputs use. */
public class TextureOutputRenderer extends TextureSource {
}
