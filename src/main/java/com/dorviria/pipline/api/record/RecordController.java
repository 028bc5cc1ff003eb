/*
 * Declares recording control that is itself an error, info and record-state listener, so it can
 * register directly with the engine. It binds a RecordingNode and takes duration, frame rate and
 * bitrate settings plus stats, logging and report hooks.
 */
package com.dorviria.pipline.api.record;

import com.dorviria.pipline.PipelineEventHandler;
import com.dorviria.pipline.stats.BaseReporter;

public interface RecordController extends PipelineEventHandler.OnErrorListener, PipelineEventHandler.OnInfoListener, PipelineEventHandler.OnRecordStateListener {

    void setMaxDuration(int max_duration);

    long getDuration();

    void setRecordingNode(RecordingNode node);

    void setStatsCollector(MediaStatsCollector collector);

    void setLogger(MediaLogger logger);

    void setReportListener(BaseReporter.ReportListener reportListener);

    void start();

    void setFrameRate(int fps);

    void clearLogger(MediaLogger logger);

    void stop();

    void setBitrate(int bitrate_k);

}
