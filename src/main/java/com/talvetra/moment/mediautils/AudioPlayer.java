/*
 * Plays PCM through an AudioTrack in stream mode. Producers call enqueuePacket; the PlayThread
 * started by openTrack takes packets off packetQueue under queueLock, runs them through the
 * AudioProcessor chain, reports each packet's presentation time to PositionListener and writes its
 * bytes to the track. queueLock also wakes the thread when data arrives, while the volatile
 * playState, paused and stopped flags let pause, resume and release steer it from other threads.
 * writeBuffered is a separate path that writes straight to the track in bufferSize chunks.
 */
package com.talvetra.moment.mediautils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.talvetra.moment.model.FrameBuffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AudioPlayer {
    //播放进度回调
    PositionListener positionListener;
    PlayThread playThread;
    private List<AudioProcessor> processors;
    private AudioTrack audioTrack = null;
    private int sampleRate = 0;
    private int channels = 0;
    private int sampleBits = 0;
    private int bufferSize = 0;
    private byte[] buffer = null;
    private int bufferFill = 0;
    private volatile boolean paused = false;
    private Object queueLock = new Object();
    private LinkedList<FrameBuffer> packetQueue = new LinkedList<>();
    private volatile boolean stopped = false;

    /**
     * 0初始 1播放 2暂停
     */
    private volatile int playState = 0;
    private static int statePlaying = 1;
    private static int statePaused = 2;


    /**
     * If setProcessors supplied a list, that same list is emptied.
     */
    public synchronized void clearProcessors() {
        if (processors == null) {
            processors = new ArrayList<AudioProcessor>();
        }
        processors.clear();
    }

    /**
     * 遍历所有的处理器
     */
    private synchronized FrameBuffer runProcessors(FrameBuffer packetData) {
        // Each processor gets the previous one's output; a null return stops the chain and the
        // packet is dropped. Being synchronized with the setters keeps the list from changing
        // mid-run.
        FrameBuffer buf = packetData;
        if (buf == null)
            return null;
        if (processors == null)
            return buf;
        for (AudioProcessor processor : processors) {
            buf = processor.processFrame(buf, buf.getBufferInfo().size, buf.getBufferInfo().presentationTimeUs);
            if (buf == null) {
                break;
            }
        }

        return buf;
    }

    /**
     * player创建一个播放缓冲线程
     */
    class PlayThread extends Thread{
        /**
         * Loops until stopped: with packets queued and playing it plays one packet per pass, while
         * paused it sleeps 5 ms, and with an empty queue it waits on queueLock until enqueuePacket
         * notifies or releaseTrack interrupts.
         */
        @Override
        public void run() {
            while (true) {
                if (stopped)
                    break;
                if (packetQueue.size() > 0) {
                    try {
                        if (playState == AudioPlayer.statePlaying) {
                            FrameBuffer pkt;
                            synchronized (queueLock) {
                                // The size was read outside the lock, so it is checked again;
                                // continue returns to the stopped test.
                                if (packetQueue.size() <= 0) {
                                    continue;
                                }
                                pkt = packetQueue.pollFirst();
                            }

                            pkt = runProcessors(pkt);
                            if (pkt != null) {
                                long time = pkt.getBufferInfo().presentationTimeUs;
                                if (positionListener != null)
                                    positionListener.onPositionChanged(time);
                                byte[] pcm = pkt.getBuffer().array();
                                // Only the first size bytes of the backing array are valid for
                                // this packet.
                                writeToTrack(pcm, pkt.getBufferInfo().size);
                            }
                        } else {
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    synchronized (queueLock) {
                        try {
                            if (packetQueue.size() <= 0) {
                                queueLock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * 播放回调
     */
    public interface PositionListener {
        void onPositionChanged(long us);
    }

    /**
     * 创建并开始播放track
     */
    public boolean openTrack(int sampleRateInHz, int sampleBits, int channels) {
        boolean ret = true;

        // Any zero parameter returns false before any state changes.
        if (sampleRateInHz == 0 || sampleBits == 0 || channels == 0) {
            return false;
        }

        this.sampleRate = sampleRateInHz;
        this.sampleBits = sampleBits;
        this.channels = channels;

        int channelConfig = this.channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        // Any sample size other than 16 is opened as 8-bit.
        int audioFormat = this.sampleBits == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;

        // Reopening releases the old thread and track first; that sets stopped, so it is cleared
        // again before the new thread starts.
        if (audioTrack != null || playThread != null) {
            releaseTrack();
        }
        stopped = false;

        // The minimum buffer size also sets the chunk size used by writeBuffered.
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
                bufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
        this.buffer = new byte[bufferSize];
        //创建player的缓冲线程，并开始运行
        playThread = new PlayThread();
        playThread.start();

        playState = statePlaying;

        return ret;
    }

    /**
     * player写入数据
     */
    public void writeToTrack(byte[] buffer, int size) {
        if (audioTrack == null || buffer == null) {
            return;
        }
        int toWrite = size;
        int offset = 0;

        // A write may take fewer bytes than asked, so the loop advances until all are written, a
        // negative error code appears, or paused is set, leaving the rest unwritten.
        do {
            int write = audioTrack.write(buffer, offset, toWrite);
            if (write >= 0) {
                offset += write;
                toWrite -= write;
            } else {
                break;
            }
        } while (toWrite > 0 && !paused);
    }

    /**
     * 队列放入数据
     */
    public void enqueuePacket(FrameBuffer packetData) {
        synchronized (queueLock) {
            if (packetData != null) {
                packetQueue.addLast(packetData);
                queueLock.notifyAll();
            }
        }
    }

    /**
     * AudioPlayer添加处理器
     */
    public synchronized void addProcessor(AudioProcessor processor) {
        if (processor == null)
            return;

        if (processors == null) {
            processors = new ArrayList<AudioProcessor>();
        }

        processors.add(processor);
    }

    /**
     * 设置处理器列表
     */
    public synchronized void setProcessors(List<AudioProcessor> processors) {
        this.processors = processors;
    }

    /**
     * 写入缓冲数据
     */
    public void writeBuffered(ByteBuffer data, int size) {
        if (audioTrack == null || data == null)
            return;
        // A full bufferSize chunk is written each time buffer fills; a smaller tail stays in
        // buffer for the next call. Example: bufferSize 4000, bufferFill 3000 and size 2500 write
        // one chunk after 1000 bytes and keep 1500.
        int left = size;
        int dataRemain = bufferSize - bufferFill;
        while (left > 0) {
            if (left >= dataRemain) {
                data.get(buffer, bufferFill, dataRemain);

                left -= dataRemain;
                audioTrack.write(buffer, 0, bufferSize);
                bufferFill = 0;
                dataRemain = bufferSize - bufferFill;
            } else {
                data.get(buffer, bufferFill, left);
                bufferFill += left;
                left -= left;
            }
        }
    }

    /**
     * 获得缓冲区大小
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        // The state is set even without a track, so the play thread stops taking packets.
        playState = statePaused;
        if (audioTrack == null)
            return;
        audioTrack.pause();
        paused = true;
    }

    /**
     * 回复播放
     */
    public void resumePlayback() {
        if (audioTrack == null) {
            return;
        }
        // play is called only after pausePlayback actually paused the track.
        if (paused) {
            audioTrack.play();
            paused = false;
        }
        playState = statePlaying;
    }

    /**
     * 结束播放
     */
    public void releaseTrack() {
        // stopped is set before the interrupt so the woken thread leaves its loop; join waits for
        // it before the track is released, so no write reaches a released track.
        stopped = true;
        if (playThread != null) {
            try {
                playThread.interrupt();       // 发出interrupt信号
                playThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playThread = null;
        }
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        packetQueue.clear();
    }

    /**
     * 冲刷播放队列
     */
    public void flushQueue() {
        synchronized (queueLock) {
            packetQueue.clear();
            // The position is reset to 0 while the lock is held, together with the emptied queue.
            if (positionListener != null) {
                positionListener.onPositionChanged(0);
            }
        }
    }

}
