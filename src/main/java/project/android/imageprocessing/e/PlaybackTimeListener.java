package project.android.imageprocessing.e;

/** A filter that follows the playback clock, under its other name. */
public interface PlaybackTimeListener extends project.android.imageprocessing.ar.TrackTimeListener {
}
