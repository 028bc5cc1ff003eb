package com.talvetra.moment.mediautils.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The audio of a timeline: the clips' own sound and the background music laid under it. */
public class AudioEffect implements Serializable {
    private AudioSource source;
    private List<BackgroundAudio> backgrounds;

    public AudioSource getSource() {
        return source;
    }

    public void setSource(AudioSource source) {
        this.source = source;
    }

    public List<BackgroundAudio> getBackgrounds() {
        return backgrounds;
    }

    /** Sets the one background track (the draft has a single background music). */
    public void setBackgrounds(BackgroundAudio background) {
        backgrounds = new ArrayList<>();
        if (background != null) {
            backgrounds.add(background);
        }
    }

    public void setBackgrounds(List<BackgroundAudio> backgrounds) {
        this.backgrounds = backgrounds;
    }

    /** The clips' own sound: its volume ratio and whether it loops. */
    public static class AudioSource implements Serializable {
        private float ratio = 1f;
        private boolean cycle;

        public float getRatio() {
            return ratio;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        public boolean isCycle() {
            return cycle;
        }

        public void setCycle(boolean cycle) {
            this.cycle = cycle;
        }
    }
}
