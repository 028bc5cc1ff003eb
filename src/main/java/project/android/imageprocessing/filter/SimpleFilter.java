package project.android.imageprocessing.filter;

/** A BasicFilter with the default pass-through shaders. */
public class SimpleFilter extends BasicFilter {
}
