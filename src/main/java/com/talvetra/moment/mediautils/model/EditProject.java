package com.talvetra.moment.mediautils.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * An edit: the video track (clips, speeds, effects), the audio and the transition of each clip.
 * It travels as JSON between the editor and the renderer.
 */
public class EditProject implements Serializable {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(EffectFilter.class, new EffectDeserializer())
            .create();

    private VideoEffects effects;
    private AudioEffect audio;
    private String mediaPath;
    public int[] transactionIndexes;

    public VideoEffects getEffects() {
        return effects;
    }

    public void setEffects(VideoEffects effects) {
        this.effects = effects;
    }

    public VideoEffects getVideoTrack() {
        return effects;
    }

    public AudioEffect getAudio() {
        return audio;
    }

    public void setAudio(AudioEffect audio) {
        this.audio = audio;
    }

    /** The single source file of the edit, else the file of its first clip. */
    public String getMediaPath() {
        if (mediaPath != null) {
            return mediaPath;
        }
        List<MediaClip> clips = effects == null ? null : effects.getVideoCuts();
        return clips == null || clips.isEmpty() ? null : clips.get(0).getMediaPath();
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getVideoPath() {
        return getMediaPath();
    }

    public int[] getTransactionIndexes() {
        return transactionIndexes;
    }

    public void setTransactionIndexes(int[] transactionIndexes) {
        this.transactionIndexes = transactionIndexes;
    }

    public static String toJson(EditProject project) {
        return GSON.toJson(project);
    }

    public static EditProject fromJson(String json) {
        return GSON.fromJson(json, EditProject.class);
    }
}
