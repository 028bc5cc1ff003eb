/*
 * Java side of a native audio library, loaded when the class initializes, with native calls for
 * beat and wave detection on audio frames and for decoding an audio file to PCM. Results come back
 * as integer message codes through NotifyMsg, which hands each to the single listener registered
 * for it; a code with no listener, or an unknown code, is dropped. Each listener sits in one
 * field, so a setter replaces the previous listener and null clears it.
 */
package com.talvetra.essentia;

import android.util.Log;

public class EssentiaBase {
    private static final String CLASS_LABEL = "Essentia";

    static {
        // If the library cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the
        // class fails to initialize.
        System.loadLibrary("EssentiaAudio");
    }

    /**
     * Message codes run 1001 to 1006, and the decode codes are 1021 and 1022.
     */
    public static final  int    ESSENTIA_PREPARED = 1001;
    public static final  int    ESSENTIA_DETECTED = ESSENTIA_PREPARED + 1;
    public static final  int    ESSENTIA_MEDIA_STOP = ESSENTIA_PREPARED + 2;
    public static final  int    ESSENTIA_ERROR = ESSENTIA_PREPARED + 3;
    public static final  int    ESSENTIA_PAT_CALLBACK = ESSENTIA_PREPARED + 4;
    public static final  int    ESSENTIA_WAVE_CALLBACK = ESSENTIA_PREPARED + 5;
    /**
     * These are values of the type argument carried by a MSG_AUDIO_DECODE_STATUS message, not
     * message codes.
     */
    public static final  int    AUDIO_DECODE_FAILED = 1;
    public static final  int    AUDIO_DECODE_SUCCESS = 2;
    public static final  int    MSG_AUDIO_DECODE_STATUS = ESSENTIA_PREPARED + 20;
    public static final  int    MSG_AUDIO_DECODE_FINISH = MSG_AUDIO_DECODE_STATUS + 1;

    public int mNativeContext;

    /**
     * Detection setup; EssentiaProcess calls this and then the configuration calls below, while
     * the decode path starts with InitAudio instead.
     */
    public native boolean Init(EssentiaBase weak_this);
    public native boolean Reset();
    public native boolean Release();
    public native boolean FrameAvailable(byte[] frame, int length, int samplerate);
    public native boolean ConfigureTempo(int min, int max);
    public native boolean SetDetectTime(int startTimeMS, int endTimeMS);
    public native void    Detect(float[] audioData);
    public native boolean SetWaveEnabled(boolean enable, int speedMS, int mode, int updateMin);
    public native boolean SetPatEnabled(boolean enable);
    public native boolean SetBeatMinLength(int length);

    public native boolean ReleaseAudio();
    /**
     * Decode setup; EssentiaProcess gates AudioDecodePCM on its return value.
     */
    public native boolean InitAudio(EssentiaBase weak_this);
    public native boolean AudioDecodePcmRelease();
    public native boolean AudioDecodePCM(String filePath, String pcmPath, int splSpeed);

    /**
     * The meaning of the size and array arguments depends on the code: pattern messages pass a
     * count with start and end arrays, wave messages a count with values in startPts, and
     * decode-finish the written length in size. For ESSENTIA_DETECTED and ESSENTIA_ERROR only type
     * is forwarded.
     */
    public void NotifyMsg(int what, int type, long size, int[] startPts, int[] endPts){
        Log.e(CLASS_LABEL, "NotifyMsg: @@@ msg ="+ what+";type="+type+";size="+size+", boj1="+startPts+"; boj2="+endPts);
        if(what == ESSENTIA_PREPARED){
            if(this.preparedLister !=null){
                preparedLister.onDataPrepareComplete();
            }
        } else if(what == ESSENTIA_DETECTED){
            if(this.detectedLister !=  null){
                detectedLister.onDetectedComplete(type);
            }
        } else if(what == ESSENTIA_MEDIA_STOP){
            if(this.mediaStopLister !=  null){
                mediaStopLister.onMediaStopComplete();
            }
        } else if(what == ESSENTIA_ERROR){
            if(this.infoLister !=  null){
                infoLister.onInfoComplete(type);
            }
        } else if(what == ESSENTIA_PAT_CALLBACK){
            if(this.patLister !=  null){
                patLister.onPatComplete(size,startPts,endPts);
            }
        } else if(what == ESSENTIA_WAVE_CALLBACK){
            if(this.waveLister !=  null){
                waveLister.onWaveComplete(size,startPts);
            }
        } else if(what == MSG_AUDIO_DECODE_FINISH){
            if(writePcmLister !=  null){
                writePcmLister.onWritePcmFinish(size);
            }
        } else if(what==MSG_AUDIO_DECODE_STATUS){
            if(type == AUDIO_DECODE_SUCCESS){
                AudioDecodePcmRelease();
            } else if(type == AUDIO_DECODE_FAILED){
                if(writePcmLister !=  null){
                    writePcmLister.onWritePcmFinish(0);
                }
            }
        }
    }

    public void setOnPreparedCompleteListener(OnDataPrepareCompleteListener listener){
        this.preparedLister = listener;
    }

    public void setOnMediaStopCompleteListener(OnMediaStopCompleteListener listener){
        this.mediaStopLister = listener;
    }

    public void setOnInfoCompleteListener(OnInfoCompleteListener listener){
        this.infoLister = listener;
    }

    public void setOnWaveCompleteListener(OnWaveCompleteListener listener){
        this.waveLister= listener;
    }

    public void setOnPatCompleteListener(OnPatCompleteListener listener){
        this.patLister = listener;
    }

    public void setOnDetectedCompleteListener(OnDetectedCompleteListener listener){
        this.detectedLister = listener;
    }

    public void setOnWritePcmFinishListener(OnWritePcmFinishListener listener){
        this.writePcmLister = listener;
    }

    public interface OnWritePcmFinishListener{
        void onWritePcmFinish(long writeLen);
    }
    public interface OnDataPrepareCompleteListener{
        void onDataPrepareComplete();
    }
    public interface OnMediaStopCompleteListener{
        void onMediaStopComplete();
    }

    public interface OnInfoCompleteListener{
        void onInfoComplete(int type);
    }
    public interface OnDetectedCompleteListener{
        void onDetectedComplete(int type);
    }

    public interface OnWaveCompleteListener{
        void onWaveComplete(long waveNum,int[] waveValue);
    }
    public interface OnPatCompleteListener{
        void onPatComplete(long patNum, int[] start_index, int[] end_Index);
    }

    /**
     * Package-private, one listener per message kind; all start null, so nothing is delivered
     * until a setter runs.
     */
    OnDetectedCompleteListener detectedLister;
    OnPatCompleteListener patLister;
    OnWaveCompleteListener waveLister;
    OnInfoCompleteListener infoLister;
    OnMediaStopCompleteListener mediaStopLister;
    OnDataPrepareCompleteListener preparedLister;
    OnWritePcmFinishListener writePcmLister;

}
