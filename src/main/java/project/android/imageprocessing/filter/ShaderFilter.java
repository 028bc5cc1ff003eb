package project.android.imageprocessing.filter;

/** A BasicFilter whose subclasses supply their own shaders and drawing. */
public class ShaderFilter extends BasicFilter {
}
