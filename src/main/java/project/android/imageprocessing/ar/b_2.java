package project.android.imageprocessing.ar;

/** A filter that follows the playback clock. */
public interface b_2 {
    void setTimeStamp(long timeStampMs);
}
