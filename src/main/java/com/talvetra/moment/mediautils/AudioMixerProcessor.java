/*
 * Mixes decoded background music into outgoing 16-bit little-endian PCM frames. A start call
 * configures an AudioDecoder with the inherited sample rate, channel count and bit depth,
 * optionally limits it to a range, and starts it looping. processFrame then pulls as many music
 * bytes as the frame holds and blends them sample by sample with a separate volume for each
 * source. The path, range and seek offset stored at start are what reset, seekTo and restartRange
 * reuse to rebuild the decoder after release, and decoder setup and teardown are serialized on a
 * private lock object.
 */
package com.talvetra.moment.mediautils;

import com.core.glcore.util.DebugLog;
import com.talvetra.moment.model.FrameBuffer;

import java.nio.ByteBuffer;

public class AudioMixerProcessor extends  AudioProcessor
{
    private String TAG = "AudioMixerProcessor";

    /**
     * Decoder that supplies the music; release sets it to null and startMixRange creates a new one
     * when it finds null.
     */
    private AudioDecoder mixer = new AudioDecoder();
    /**
     * Per-frame buffers reused across calls and reallocated only when the frame length changes;
     * frameBuffer receives the mixed result.
     */
    private ByteBuffer frameBuffer;
    private ByteBuffer soundBuffer;
    /**
     * Linear gains applied before summing; with these defaults a full-scale pair peaks at 0.9 of
     * full scale, so clamping only matters when the volumes are raised.
     */
    private float frameVolume = 0.5f;
    private float soundVolume = 0.4f;

    private String mediaPath;
    private Object lock = new Object();

    /**
     * Range kept for restarts; a startPts of -1 means the whole file, so startMixRange sets no
     * range.
     */
    private long startPts = -1;
    private long endPts = 0;

    public boolean startMix(String path)
    {
        synchronized(lock)
    	{
            mediaPath = path;
            // Clearing the range here makes a later reset replay the whole file.
            startPts = -1;
            endPts = 0;
            mixer.setLooping(true);
            mixer.setAudioFormat(sampleRate, channels, bitsPerSample);
            boolean ret = mixer.open(path);
            if (ret)
                mixer.start();

            return ret;
        }
    }

    public boolean startMixFrom(String path, long from, long to)
    {
        return  startMixRange(path, from, 0, to);
    }

    public boolean startMixRange(String path, long from,long offset, long to)
    {
    	synchronized(lock)
    	{
            mediaPath = path;
            startPts = from;
            // seekOffset is inherited; seekTo and reset rely on it being stored here.
            seekOffset = offset;
            endPts =  to;

            if (mixer == null)
                mixer = new AudioDecoder();

            // The decoder start is shifted by the offset and the length shrinks by the same
            // amount: from 1000, offset 500, to 5000 gives start 1500 and length 3500.
            if (from >= 0)
                mixer.setRange(from+  offset, to - from -offset);
            mixer.setLooping(true);
            mixer.setAudioFormat(sampleRate, channels, bitsPerSample);

            boolean ret = mixer.open(path);
            if (ret)
                mixer.start();

            return ret;
        }
    }
    private void mixSample(short s1, short s2, short mix)
    {
        int mixed = s1;
        if (mix == 0)
            mixed = s1 - s2;
        int sum = s2 + mixed;
        if (sum > 32767)
            mixed = 32767;
        else if (sum < -32768)
            mixed = -32768;
        else
            mixed = sum;
        short dateMix = (short) mixed;
    }

    private short[] bytesToShorts(byte[] bytes , int len)
    {
        // len counts samples, so bytes must hold at least 2 * len bytes; each short is built low
        // byte first.
        short[] retVal = new short[len];
        for(int i=0; i<retVal.length; i++)
            retVal[i] = (short) ((bytes[i*2] & 0xFF) | (bytes[i*2+1] & 0xFF) << 8);
        return retVal;
    }

    private byte[] shortToBytes(short value)
    {
        int bytesNum = 2;
        byte[] byteArr = new byte[bytesNum];
        for ( int i = 0; i < bytesNum; i++ )
        {
            // With two bytes the offset reduces to i * 8, so byte 0 gets the low eight bits and
            // byte 1 the high eight, which is little-endian order.
            int offset = (byteArr.length - bytesNum + i) * 8;
            byteArr[i] =( byte ) (( value >>> offset ) & 0xFF);
        }
        return byteArr;
    }

    private ByteBuffer mixBytes(byte[] frameAudio , byte[] soundAudio , int framelen)
    {
        ByteBuffer retval = null;

    	if (frameAudio == null || soundAudio == null || framelen == 0)
            return null;

    	retval = ByteBuffer.allocate(framelen);
    	retval.clear();

    	com.talvetra.moment.util.DebugLog.log("AudioProcess", "normalize_mix:");

    	int i;
    	short frame;
    	short sound;

        for(i = 0; i < framelen/2; i++)
        {
            frame = (short)((short)(frameAudio[i*2+1]<<8)&0xFF00 | (short)(frameAudio[i*2] & 0x00FF));
            frame *= frameVolume;

            sound = (short)((short)(soundAudio[i*2+1]<<8)&0xFF00 | (short)(soundAudio[i*2] & 0x00FF));
            sound *= soundVolume;

            float v = frame + sound;
            short v2 = (short) v;
            frameAudio[i*2+1] = (byte)((v2>>8)&0x00FF);
            frameAudio[i*2] = (byte)(v2&0x00FF);
        }

    	retval.put(frameAudio);
    	retval.rewind();

        return retval;
    }

    byte[] frameBytes;
    byte[] soundBytes;

    /**
     * Both buffers must have framelen bytes remaining from their positions, or get throws
     * BufferUnderflowException; the mix is written back into frameAudio, which is returned
     * rewound, and with an odd framelen the last frame byte is left unmixed.
     */
    private ByteBuffer mixBuffers(ByteBuffer frameAudio , ByteBuffer soundAudio , int framelen)
    {
        com.talvetra.moment.util.DebugLog.log("AudioProcess", "normalize_mix:" + framelen + ";frameAudio" + frameAudio + ";soundAudio" + soundAudio);
        if (frameAudio == null || soundAudio == null || framelen == 0)
            return null;

    	int i;
    	short frame;
    	short sound;
    	byte[] byteFrameAudio = null;
    	byte[] byteSoundAudio = null;
    	// Scratch arrays live in fields and are reused while the frame length stays the same, so
    	// no allocation happens per frame.
    	if (frameBytes != null && frameBytes.length == framelen)
    	{
			byteFrameAudio = frameBytes;
		}
    	else
    	{
    		frameBytes = new byte[framelen];
			byteFrameAudio = frameBytes;
		}
    	if (soundBytes != null && soundBytes.length == framelen)
    	{
    		byteSoundAudio = soundBytes;
		}
    	else
    	{
    		soundBytes = new byte[framelen];
			byteSoundAudio = soundBytes;
		}
    	frameAudio.get(byteFrameAudio, 0, framelen);
    	soundAudio.get(byteSoundAudio, 0, framelen);
        for(i = 0; i < framelen/2; i++)
        {
            // Low byte comes first; masking each half keeps the sign extension of the low byte out
            // of the high bits.
            frame = (short)((short)(byteFrameAudio[i*2+1]<<8)&0xFF00 | (short)(byteFrameAudio[i*2] & 0x00FF));
            // The compound assignment casts back to short, truncating toward zero: 20001 * 0.5
            // becomes 10000.
            frame *= frameVolume;

            sound = (short)((short)(byteSoundAudio[i*2+1]<<8)&0xFF00 | (short)(byteSoundAudio[i*2] & 0x00FF));
            sound *= soundVolume;

            float v = frame + sound;

            // Clamp before the cast: frame 20000 at volume 1.0 plus sound 30000 at 0.8 sums to
            // 44000, which becomes 32767 instead of wrapping negative.
            short v2 = (short) Math.max(-32768, Math.min(32767, v));

            byteFrameAudio[i*2+1] = (byte)((v2>>8)&0x00FF);
            byteFrameAudio[i*2] = (byte)(v2&0x00FF);
        }
        // clear resets position and limit so put can write all framelen bytes from the start.
        frameAudio.clear();
        frameAudio.put(byteFrameAudio);
        frameAudio.rewind();
    	return frameAudio;
    }

    @Override
    public synchronized FrameBuffer processFrame(FrameBuffer data, int length,long pts)
    {
        // Both buffers follow the incoming length, which must not exceed the bytes held in data's
        // buffer.
        if (frameBuffer == null || length != frameBuffer.capacity())
        {
            frameBuffer = ByteBuffer.allocate(length);
        }


        if (soundBuffer==null || length != soundBuffer.capacity()) {
            soundBuffer = ByteBuffer.allocate(length);
        }


        ByteBuffer buf = data.getBuffer();
        // Reading from position 0 copies the whole frame wherever earlier readers left the
        // position.
        buf.position(0);
        buf.get(frameBuffer.array(), 0, length);

        mixer.readData(soundBuffer, length);

        // mixBuffers reads framelen bytes from the current position, so both buffers must start at
        // 0.
        soundBuffer.position(0);
        frameBuffer.position(0);
        mixBuffers(frameBuffer, soundBuffer, length);
        // The caller's FrameBuffer now points at this processor's reused buffer holding the mix.
        data.setBuffer(frameBuffer);
        return data;
    }

    public void setVolumes(float frame , float sound)
    {
        frameVolume = frame;
        soundVolume = sound;
    }

    public void setFrameVolume(float vol)
    {
        frameVolume = vol;
    }

    public void setSoundVolume(float vol)
    {
        soundVolume = vol;
    }

    @Override
    public synchronized void release()
    {
        synchronized(lock)		
        {
            if(mixer != null)
            {
                mixer.release();
                // Nulling the decoder lets startMixRange recreate it on the next start.
                mixer = null;
            }
        }
    }

    public boolean restartRange(long from, long offset, long to)
    {
        release();
        // Reopens the stored path; the offset is applied on top of from, as in startMixRange.
        return startMixRange(mediaPath, from, offset, to);
    }

    @Override
    public synchronized boolean reset()
    {
        // seekOffset is cleared first so the restart begins at startPts with no offset.
        release();
        seekOffset = 0;
        DebugLog.log("mixProcessor", " start" + startPts + " end" + endPts + " mSeekStart" + seekOffset);
        return startMixRange(mediaPath, startPts, seekOffset, endPts);
    }

    @Override
    public synchronized void seekTo(long offset)
    {
        synchronized(lock)
        {
            restartRange(startPts, offset, endPts);
            // startMixRange already stored the same offset; it is assigned again after the
            // restart.
            seekOffset = offset;
        }
    }

    public synchronized void pause()
    {
        synchronized(lock)
        {
            if (mixer!=null) {
                mixer.pause();
            }
        }
    }

    /** Continues decoding the background music after pause. */
    public synchronized void resume()
    {
        synchronized(lock)
        {
            if (mixer != null) {
                mixer.start();
            }
        }
    }

    public synchronized void flush()
    {
        synchronized(lock)
        {
            mixer.flush();
        }
    }
}
