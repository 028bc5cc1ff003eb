package project.android.imageprocessing.filter;

/** The filter type of the camera path; a BasicFilter under the name its callers use. */
public class ImageFilter extends BasicFilter {
}
