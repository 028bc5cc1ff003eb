/*
 * Holds the details of one timed task: the thread, source file, function, class and line it came
 * from, its start time and task id, and how long it had been running when it was checked.
 * TimeoutHandler sets the execution time when a task runs past the limit and passes toString to
 * the configured LogWriter. formatStartTime renders the start time as a readable date inside that
 * report.
 */
package com.talvetra.molive.data.timeout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CheckBean {

    private String threadName;
    private String fileName;
    private String functionName;
    private long lineNumber;
    /**
     * Epoch milliseconds, as formatStartTime turns it straight into a Date.
     */
    private long startTime;
    private long taskId;
    /**
     * Filled in by the timeout check as the absolute gap between the check time and startTime.
     */
    private long execTime;

    private String className;


    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public long getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(long lineNumber) {
        this.lineNumber = lineNumber;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        // Function name, task id and class name are left out of the report; the formatted start
        // time starts on a new line.
        StringBuilder sb = new StringBuilder();
        sb.append("CheckBean Timeout: ThreadName:" + getThreadName());
        sb.append(" FileName:" + getFileName());
        sb.append(" LineNum:" + getLineNumber());
        sb.append(" StartTime:" + getStartTime() + "\nTime:" + formatStartTime());
        sb.append(" ExecTime:" + getExecTime());

        return sb.toString();
    }


    public String formatStartTime() {
        // A new formatter per call avoids sharing SimpleDateFormat across threads; the output uses
        // 24-hour time in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date currentDate = new Date(getStartTime());
        String dateString = simpleDateFormat.format(currentDate);
        return dateString;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public long getExecTime() {
        return execTime;
    }

    public void setExecTime(long execTime) {
        this.execTime = execTime;
    }



}
