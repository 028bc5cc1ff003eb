package project.android.imageprocessing.e;

/** A filter that follows the playback clock, under its other name. */
public interface b_2 extends project.android.imageprocessing.ar.b_2 {
}
