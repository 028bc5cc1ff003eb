// Stand-in for the native Essentia onset detector (the music beats), which a JVM cannot load: under Robolectric it
// replaces EssentiaBase's native side with a detector that marks a beat wherever the audio turns loud.
package nativeshadows;

import com.talvetra.essentia.EssentiaBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

/** Marks a beat wherever a 10 ms block of 16-bit mono PCM at 44.1 kHz turns loud after a quiet one. */
@Implements(EssentiaBase.class)
public class ShadowEssentiaBase {
    @RealObject
    EssentiaBase real;
    private final List<Integer> onsetsMs = new ArrayList<>();
    private int blocks, inBlock, peak;
    private boolean loud;

    @Implementation
    protected boolean Reset() {
        onsetsMs.clear();
        blocks = inBlock = peak = 0;
        loud = false;
        return true;
    }

    @Implementation
    protected boolean FrameAvailable(byte[] frame, int length, int channels) {
        for (int j = 0; j < length; j++) {
            peak = Math.max(peak, Math.abs((short) ((frame[2 * j + 1] << 8) | (frame[2 * j] & 0xff))));
            if (++inBlock == 441) {
                if (peak > 8000 && !loud) {
                    onsetsMs.add(blocks * 10);
                }
                loud = peak > 8000;
                blocks++;
                inBlock = peak = 0;
            }
        }
        return true;
    }

    @Implementation
    protected void Detect(float[] audioData) {
        int[] starts = new int[onsetsMs.size()], ends = new int[onsetsMs.size()];
        for (int i = 0; i < starts.length; i++) {
            starts[i] = onsetsMs.get(i);
            ends[i] = onsetsMs.get(i) + 100;
        }
        real.NotifyMsg(EssentiaBase.ESSENTIA_PAT_CALLBACK, 0, starts.length, starts, ends);
        real.NotifyMsg(EssentiaBase.ESSENTIA_DETECTED, 0, 0, null, null);
    }
}
