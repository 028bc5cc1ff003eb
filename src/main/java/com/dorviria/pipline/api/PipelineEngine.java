/*
 * Declares the engine that owns render nodes and output filters, and routes error, info and
 * record-state events to registered listeners. BaseMediaFilter relies on a few of these calls.
 * setEngine registers the filter as a listener. A warning leads to suspendFilter, and a stop
 * during a reconnect leads to addFilter. Giving up or stopping normally leads to releaseFilter,
 * after both listeners are removed. Nodes are added, started, paused, resumed, stopped and removed
 * with the filter and RecordParameters they use.
 */
package com.dorviria.pipline.api;

import com.dorviria.pipline.FilterPipeline;
import com.dorviria.pipline.GlRender;
import com.dorviria.pipline.PipelineEventHandler;
import com.dorviria.pipline.api.buffer.BufferTransformer;
import com.dorviria.pipline.api.node.RenderNode;
import com.dorviria.pipline.api.record.MediaStatsCollector;
import com.dorviria.pipline.config.RecordParameters;
import com.dorviria.pipline.callback.ProcessorHost;
import com.dorviria.pipline.source.FilterSource;
import com.dorviria.pipline.stats.BaseReporter;
import com.welnotec.FaceDetectInterface;

import project.android.imageprocessing.GLRenderer;

public interface PipelineEngine {
    /**
     * Flush所有的滤镜数据
     */
    void flush();

    void prepare();

    /**
     * 自动重连超时时间
     *
     * @param timeout
     */
    void setReconnectTimeout(int timeout);

    /**
     * 暂停所有滤镜操作
     */
    void pause();

    void stop();

    /**
     * Reset所有的滤镜
     */
    void reset();

    void destroy();

    void release();

    /**
     * 缓存变换设置
     *
     * @param bufferTransfrom
     */
    void setBufferTransformer(BufferTransformer bufferTransfrom);

    /**
     * 增加一个渲染节点
     *
     * @param node
     */
    void addRenderNode(RenderNode node);

    /**
     * 增加一个编码滤镜
     *
     * @param node
     * @param filter
     */
    void addNodeFilter(RenderNode node, MediaFilter filter);

    /**
     * 开始一个渲染节点
     *
     * @param node
     * @param recorder
     * @param cfg
     */
    void startNode(RenderNode node, MediaFilter recorder, RecordParameters cfg);

    /**
     * 设置帧数据等
     * @param node
     * @param fromNode
     * @param isVideo
     */
    void setNodeData(RenderNode node, Object fromNode, boolean isVideo);

    /**
     * 添加数据采集
     *
     * @param collector
     */
    void setStatsCollector(MediaStatsCollector collector);

    /**
     * 添加编码滤镜
     *
     * @param recorder
     */
    void addFilter(MediaFilter recorder);

    /**
     * 设置编码滤镜
     *
     * @param filter
     * @param cfg
     */
    void setFilter(MediaFilter filter, RecordParameters cfg);

    void setRecordParameters(RecordParameters parameters);

    /**
     * BaseMediaFilter.setEngine registers the filter itself here, which is how its onWarning hears
     * warnings it owns.
     */
    void setErrorListener(PipelineEventHandler.OnErrorListener l);

    void setInfoListener(PipelineEventHandler.OnInfoListener l);

    /**
     * Also registered by BaseMediaFilter.setEngine; the onRecordStopped it receives is what starts
     * a pending reconnect thread.
     */
    void setRecordStateListener(PipelineEventHandler.OnRecordStateListener l);

    void setFrameFilter(ProcessorHost.FrameFilter frameFilter);

    void setReportListener(BaseReporter.ReportListener reportListener);

    void attachReport(BaseReporter.ReportListener reportListener, MediaFilter filter);

    void setPipelineListener(FilterPipeline.PipelineListener l);

    void setPipelineCallback(FilterPipeline.PipelineCallback callback);

    void setFilterSource(FilterSource source);

    void setFaceDetector(FaceDetectInterface mFaceDetect);

    void setTag(Object adapter);

    void setSource(GLRenderer mImageSource, String cwd);

    void setLooping(boolean looping);

    void setRetryCount(int zero);

    void removeRenderNode(RenderNode node);

    void stopNode(RenderNode node, MediaFilter recorder, RecordParameters cfg);

    void removeFilter(MediaFilter recorder);

    void clearFilter(MediaFilter recorder, RecordParameters cfg);

    /**
     * BaseMediaFilter holds the engine object's own monitor while calling this and
     * removeRecordStateListener in reconnect and in its reconnect thread.
     */
    void removeErrorListener(PipelineEventHandler.OnErrorListener l);

    void removeInfoListener(PipelineEventHandler.OnInfoListener l);

    void removeRecordStateListener(PipelineEventHandler.OnRecordStateListener l);

    void clearTag(Object adapter);

    void setMuted(boolean muted);

    void pauseNode(RenderNode node);

    /**
     * BaseMediaFilter.onWarning calls this on itself right after stopping, while it holds
     * reconnectLock.
     */
    void suspendFilter(MediaFilter recorder);

    public long getTimestamp();

    void resumeNode(RenderNode node);

    /**
     * Called by BaseMediaFilter when it stops outside a reconnect, and by its reconnect thread
     * when no reconnect came before the timeout and listener.
     */
    void releaseFilter(MediaFilter recorder);

    GlRender renderFor(RenderNode renderNode);

    void restart();

    public boolean isActive();

    public int getFrameCount();

    boolean isRunning();

    public GlRender getRender();

    PipelineEventHandler.OnPipelineCallback getPipelineCallback();

    public enum DecodeMode {
        HARD_DECODE,
        SOFT_DECODE
    }

}
