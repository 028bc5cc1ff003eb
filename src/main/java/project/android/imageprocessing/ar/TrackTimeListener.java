package project.android.imageprocessing.ar;

/** A filter that follows the playback clock. */
public interface TrackTimeListener {
    void setTimeStamp(long timeStampMs);
}
