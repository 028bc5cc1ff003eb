package com.dorviria.pipline.stats;

/** Base of the pipeline's stats reporters; the listener gets each report. */
public abstract class BaseReporter {
    public interface ReportListener {
        void onReport(String report);
    }

    protected ReportListener reportListener;

    public void setReportListener(ReportListener listener) {
        reportListener = listener;
    }
}
