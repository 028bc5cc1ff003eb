/*
 * Drives EssentiaBase in one of two modes picked at construction: PCM decoding, or beat and wave
 * detection. In detection mode a status field orders the native calls: init pushes the stored
 * configuration, prepare feeds audio frames and registers the result callbacks, and detect runs
 * detection once enough data is in. The callbacks append beat and wave results to lists that
 * prepare and reset clear, and detection completion is forwarded to completeListener. The setters
 * keep their values and forward them to native code only once initialization has happened.
 */
package com.talvetra.essentia;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EssentiaProcess {
    private static final String LOG_TAG = "EssentiaProcess";
    private static final int STATUS_IDLE    = -1;
    private static final int STATUS_INITED  = 0;
    private static final int STATUS_PREPARING = 1;
    private static final int STATUS_PREPARED = 2;
    private static final int STATUS_DETECTING = 3;
    private static final int STATUS_DETECTED = 4;
    private static final int STATUS_STOP = 5;
    private static final int STATUS_RElEASE = 6;
    private static final int STATUS_ADD_PREPARING = 7;
    /**
     * Sets the default detection window to 0 to 10000 ms.
     */
    private static final int AUDIO_TIME_LENGTH_MS  = 10*1000;

    private int      audioStatus       = STATUS_IDLE;
    private EssentiaBase essentiaAudio = null;

    private int  timeStartPtMS = 0;
    /**
     * Fields initialize in declaration order, so timeStartPtMS is already 0 here and the end is
     * 10000.
     */
    private int  timeEndPtMS   = timeStartPtMS + AUDIO_TIME_LENGTH_MS;
    private int  minimumTempo  = 40;
    private int  maximumTempo  = 208;
    /**
     * init does not send this value; it reaches native code only through setBeatLength after
     * initialization.
     */
    private int  minBeatLegnth = 100;
    private boolean waveEnabled = false;
    private int     waveSpeed   = 1;
    private int     waveMode    = 1;
    private int     waveUpdateLen=2000;
    private boolean patEnabled  = true;

    private long    beatNum = 0;
    private long    waveNum = 0;
    private int     bpm     = 0;

    public long[] result = null;

    /**
     * Result of InitAudio; audioDecodePCM does nothing while it is false.
     */
    private boolean      isAudioSuccessPCM = false;

    /**
     * Created only in detection mode, so both lists stay null in decode mode and the getters then
     * return null.
     */
    private List<BeatAction> beatAction = null;
    private List<WaveAction> waveAction = null;

    OnProcessCompleteListener completeListener;
    OnInfoErrorCompleteListener infoErrorListener;
    OnPcmFinishListener pcmFinishListener;

    public void setOnCompleteListener(OnProcessCompleteListener listener){
        this.completeListener = listener;
    }
    public void setOnInfoErrorListener(OnInfoErrorCompleteListener listener){
        this.infoErrorListener = listener;
    }

    public void setOnPcmFinishListener(OnPcmFinishListener listener){
        pcmFinishListener = listener;
    }

    public interface OnPcmFinishListener{
        void onPcmFinish(long writeLen);
    }

    /**
     * Forwards only while essentiaAudio is non-null, so a finish message arriving after release or
     * audioDecodeRelease is dropped.
     */
    private EssentiaBase.OnWritePcmFinishListener mWritePcm
            = new EssentiaBase.OnWritePcmFinishListener(){
        public void onWritePcmFinish(long writeLen){
            if((essentiaAudio!=null) && (pcmFinishListener !=null)){
                pcmFinishListener.onPcmFinish(writeLen);
            }
        }
    };

    private EssentiaBase.OnPatCompleteListener mPatCompleteCallback
            = new EssentiaBase.OnPatCompleteListener(){
        @Override
        public void onPatComplete(long patNum, int[] start_index, int[] end_Index) {

            Log.e(LOG_TAG, "onPatComplete: begin... "+String.valueOf(essentiaAudio)
            +"; size="+patNum+"; startPts="+start_index+";endPts="+end_Index);
            if(essentiaAudio!=null ) {
                BeatAction action = null;
                Log.e(LOG_TAG, "onPatComplete: 1.. ");
                if(patNum >0 && start_index!=null && end_Index!=null) {
                    beatNum = patNum;
                    for(int i=0; i<patNum; i++) {
                        {
                            action = new BeatAction();
                            if (action != null) {
                                action.startPts = start_index[i] * 1000;
                                action.endPts = end_Index[i] * 1000;
                                action.action = 1;
                                beatAction.add(action);
                            }
                        }
                    }
                }
                Log.e(LOG_TAG, "onPatComplete: exit...");
            }
        }
    };

    private EssentiaBase.OnWaveCompleteListener mWaveCompleteCallback
            = new EssentiaBase.OnWaveCompleteListener(){

        // The parameter shadows the field, hence EssentiaProcess.this.waveNum, which holds the
        // accumulated list size: calls with 3 and then 2 values leave it at 5.
        public void onWaveComplete(long waveNum,int[] waveValue) {
            Log.e(LOG_TAG, "onWaveComplete: begin... "+String.valueOf(essentiaAudio)
                    +"; size="+waveNum+"; waveValue="+waveValue);
            if(essentiaAudio !=null) {
                WaveAction action;
                if(waveNum >0 && waveValue!=null) {
                    Log.e(LOG_TAG, "onWaveComplete: 1.. waveNum="+waveNum);
                    for(int i=0; i<waveNum; i++) {
                        {
                            action = new WaveAction();
                            if (action != null) {
                                action.value = waveValue[i];
                                waveAction.add(action);
                            }
                        }
                    }
                    EssentiaProcess.this.waveNum = waveAction.size();
                    Log.e(LOG_TAG, "@@onWaveComplete: waveAction.size()="+waveAction.size()
                            +"; cur size="+waveNum);
                }
                Log.e(LOG_TAG, "onWaveComplete: exit...");
            }
        }
    };


    private EssentiaBase.OnDetectedCompleteListener mDetectedCompleteCallback
            = new EssentiaBase.OnDetectedCompleteListener(){
        @Override
        public void onDetectedComplete(int type) {
            Log.e(LOG_TAG, "onDetectedComplete: begin.. "+String.valueOf(essentiaAudio)+"; type="+type);
            if(essentiaAudio!=null ) {
                if(completeListener!=null) {
                    Log.e(LOG_TAG, "onDetectedComplete: call completeListener.onProcessComplete()");
                    completeListener.onProcessComplete();
                }
                Log.e(LOG_TAG, "onDetectedComplete: exit... ");
            }
        }
    };

    /**
     * Decode mode (true) only calls InitAudio, leaves status IDLE and creates no lists; detection
     * mode creates the lists and calls init, leaving status INITED.
     */
    public EssentiaProcess(boolean isAudioLoad){
        if(isAudioLoad){
            if(essentiaAudio==null) {
                essentiaAudio = new EssentiaBase();
                if (essentiaAudio != null) {
                    isAudioSuccessPCM = essentiaAudio.InitAudio(essentiaAudio);
                }
            }
        } else {
            beatAction = new ArrayList<BeatAction>();
            waveAction = new ArrayList<WaveAction>();

            if(essentiaAudio ==null) {
                essentiaAudio = new EssentiaBase();
                init();
            }
        }
    }

    /**
     * speed is passed as splSpeed.
     */
    public void audioDecodePCM(String filePath, String pcmPath, final int speed) {
        if(essentiaAudio !=null && isAudioSuccessPCM) {
            // The listener is attached before the call, so a finish message dispatched during
            // the call still finds it.
            essentiaAudio.setOnWritePcmFinishListener(mWritePcm);
            essentiaAudio.AudioDecodePCM(filePath, pcmPath, speed);
        }
    }

    /**
     * The listener is cleared before the native release so no finish message reaches the caller
     * during it, and nulling essentiaAudio turns every other method into a no-op.
     */
    public void audioDecodeRelease(){
        if(essentiaAudio!=null) {
            essentiaAudio.setOnWritePcmFinishListener(null);
            essentiaAudio.AudioDecodePcmRelease();
            essentiaAudio = null;
        }
    }

    /**
     * Runs only from IDLE, so repeated calls do nothing.
     */
    public void init(){
        if( essentiaAudio !=null && audioStatus==STATUS_IDLE ) {
            essentiaAudio.Init(essentiaAudio);
            essentiaAudio.ConfigureTempo(minimumTempo, maximumTempo);
            essentiaAudio.SetDetectTime(timeStartPtMS, timeEndPtMS);
            essentiaAudio.SetWaveEnabled(waveEnabled, waveSpeed, waveMode, waveUpdateLen);
            essentiaAudio.SetPatEnabled(patEnabled);
            audioStatus = STATUS_INITED;
        }
    }

    /**
     * Detaches the six detection listeners before the native Reset, so no callback lands in the
     * lists being cleared; the write-PCM listener is left in place. Status INITED makes the next
     * prepare start a new run. beatNum and waveNum are zeroed there, not here.
     */
    public void reset(){
        if(essentiaAudio !=null) {
            essentiaAudio.setOnWaveCompleteListener(null);
            essentiaAudio.setOnPatCompleteListener(null);
            essentiaAudio.setOnDetectedCompleteListener(null);
            essentiaAudio.setOnInfoCompleteListener(null);
            essentiaAudio.setOnMediaStopCompleteListener(null);
            essentiaAudio.setOnPreparedCompleteListener(null);
            essentiaAudio.Reset();
            audioStatus = STATUS_INITED;
            if(beatAction != null) {
                beatAction.clear();
            }
            if(waveAction != null) {
                waveAction.clear();
            }
        }
    }

    /**
     * Unlike audioDecodeRelease, listeners are not cleared first.
     */
    public void release(){
        if(essentiaAudio !=null) {
            essentiaAudio.Release();
            essentiaAudio = null;
        }
    }

    /**
     * From INITED, the first frame of a run clears earlier results and attaches the callbacks;
     * later frames skip this. A false return from FrameAvailable runs detect(null) through
     * PREPARED. Status is set to ADD_PREPARING after every call, even one that detected, so later
     * frames keep adding to the same run and can trigger detection again until reset. Trace:
     * INITED, true gives ADD_PREPARING; next frame false gives PREPARED, DETECTING, DETECTED, then
     * ADD_PREPARING.
     */
    public void prepare(byte[] origFrame,int frameSize, int sampleRate){
        if( essentiaAudio !=null ) {
            if(audioStatus==STATUS_IDLE ) {
                this.init();
            }
            if( audioStatus==STATUS_INITED ) {
                audioStatus = STATUS_PREPARING;

                waveNum = 0;
                if(waveAction != null) {
                    waveAction.clear();
                }
                beatNum = 0;
                if(beatAction != null) {
                    beatAction.clear();
                }
                essentiaAudio.setOnWaveCompleteListener(mWaveCompleteCallback);
                essentiaAudio.setOnPatCompleteListener(mPatCompleteCallback);
                essentiaAudio.setOnDetectedCompleteListener(mDetectedCompleteCallback);

            }
            boolean ret = essentiaAudio.FrameAvailable(origFrame, frameSize, sampleRate);
            if( !ret ) {
                Log.e(LOG_TAG, "prepare: .. ret="+ret);
                audioStatus = STATUS_PREPARED;
                Log.e(LOG_TAG, "prepare: call detect()");
                detect(null);
                Log.e(LOG_TAG, "prepare: exit...");
            }
            audioStatus = STATUS_ADD_PREPARING;
        }
    }

    /**
     * Like the setters below, the value is always stored and sent now only if init has already
     * run; before that, init sends it.
     */
    public void setDetectRange(int startTimeMS, int endTimeMS){
        if( essentiaAudio !=null ) {
            timeStartPtMS = startTimeMS;
            timeEndPtMS = endTimeMS;
            if(audioStatus != STATUS_IDLE) {
                essentiaAudio.SetDetectTime(timeStartPtMS, timeEndPtMS);
            }
        }
    }
    public void configureTempo(int min, int max){
        if( essentiaAudio !=null ) {
            minimumTempo = min;
            maximumTempo = max;
            if(audioStatus != STATUS_IDLE) {
                essentiaAudio.ConfigureTempo(minimumTempo, maximumTempo);
            }
        }
    }

    public void setWaveEnabled(boolean enable, int speedMS, int mode, int updateMin) {
        if( essentiaAudio !=null ) {
            waveEnabled = enable;
            waveSpeed = speedMS;
            waveMode = mode;
            waveUpdateLen = updateMin;
            if(audioStatus != STATUS_IDLE) {
                essentiaAudio.SetWaveEnabled(waveEnabled, waveSpeed, waveMode, waveUpdateLen);
            }
        }
    }
    public void setPatEnabled(boolean isEnabled) {
        if( essentiaAudio !=null ) {
            patEnabled = isEnabled;
            if(audioStatus != STATUS_IDLE) {
                essentiaAudio.SetPatEnabled(patEnabled);
            }
        }
    }
    /**
     * Unlike the others, this value is not sent by init, so setting it before initialization only
     * stores it.
     */
    public void setBeatLength(int min){
        if( essentiaAudio !=null ) {
            minBeatLegnth = min;
            if(audioStatus != STATUS_IDLE) {
                essentiaAudio.SetBeatMinLength(minBeatLegnth);
            }
        }
    }
    /**
     * Only two cases run detection: null data after frames were fed through prepare, or non-null
     * data from INITED with no frames fed. A fresh detection-mode object runs detect(data) once; a
     * second call finds DETECTED and does nothing until reset.
     */
    public void detect(float[] zeroCrossings){
        if( essentiaAudio !=null ) {
            if (audioStatus == STATUS_IDLE) {
                this.init();
            }
            Log.e(LOG_TAG, "detect: audioStatus="+audioStatus);
            // detect beat after adding frames have prepared
            if ((zeroCrossings == null && (audioStatus == STATUS_PREPARED || audioStatus == STATUS_ADD_PREPARING))
                    || (zeroCrossings != null && audioStatus == STATUS_INITED)) {
                audioStatus = STATUS_DETECTING;

                essentiaAudio.Detect(zeroCrossings);
                audioStatus = STATUS_DETECTED;
            }
        }
    }

    /**
     * Returns the live list that callbacks append to and that prepare and reset clear, not a copy.
     */
    public List<BeatAction> getActionList() {
        return beatAction;
    }

    public List<WaveAction> getWaveActionList() {
        return waveAction;
    }

    /**
     * Inner class, so each instance is bound to an EssentiaProcess; action is always 1 for entries
     * made here.
     */
    public class BeatAction {
        public long startPts;
        public long endPts;
        public int action;
    }

    public class WaveAction {
        public int  value;
    }

    public interface OnProcessCompleteListener{
        void onProcessComplete();
    }

    public interface OnInfoErrorCompleteListener{
        void onInfoErrorComplete(int type);
    }
}
