/*
 * Snapshots app and device state for a block report: app info, CPU rate and memory figures are
 * read once, in the constructor. One constructor records an ANR with stack text, the other a
 * capture with a location and frame rate. toString joins the figures into CRLF-separated lines,
 * which logBlockInfo writes to the error log.
 */
package com.talvetra.blockmonitor;

import android.text.TextUtils;
import android.util.Log;

import com.talvetra.honeyapp.AppManager;
import com.talvetra.monitor.probe.CpuRateReader;
import com.talvetra.monitor.probe.MemoryInfoReader;

public  class BlockInfo {

    /**
     * Used by both the memory text and toString, so the memory block nests as extra lines inside
     * the report.
     */
    public static final String LINE_BREAK = "\r\n";
    public static final String TYPE_ANR = "PERFORMACE_ANR";
    public static final String TYPE_CAPTURE = "PERFORMACE_CAPTURE";
    /**
     * Stays TYPE_ANR unless the capture constructor replaces it.
     */
    public String type = TYPE_ANR;
    public String location;//当前位置
    public String stackInfo;//线程信息
    public String fpsText;//fps

    public String appInfo;
    public float cpuRate;
    public String memoryInfo;
    public float diskLeft;

    public BlockInfo(String stackInfo) {
        this.appInfo = buildAppInfo();
        this.stackInfo = stackInfo;
        this.cpuRate = readCpuRate();
        this.memoryInfo = buildMemoryInfo();
        this.diskLeft = readDiskLeft();
    }

    /**
     * stackInfo is set to an empty string rather than left null, so toString prints "stackinfo:"
     * with nothing after it; fps 58.5f becomes the text "58.5".
     */
    public BlockInfo(String location,float fps) {
        this.type = TYPE_CAPTURE;
        this.location = location;
        this.fpsText = fps+"";
        this.appInfo = buildAppInfo();
        this.stackInfo = "";
        this.cpuRate = readCpuRate();
        this.memoryInfo = buildMemoryInfo();
        this.diskLeft = readDiskLeft();
    }


    private String buildAppInfo() {
        AppInfoCollector collector = new AppInfoCollector();
        return collector.toString();
    }

    /**
     * Any exception from the reader is swallowed and the rate is reported as 0.0, so a failed read
     * never stops the record from being built.
     */
    private float readCpuRate() {
        float rate = 0.0F;
        try {
            rate = CpuRateReader.read();
        } catch (Exception e) {
        }
        return rate;
    }

    /**
     * Each label is followed directly by its value with no separator, e.g. "nativePss" then the
     * number; the Pss and dirty figures from Debug.MemoryInfo are in kilobytes.
     */
    private String buildMemoryInfo() {
        int maxMemory = MemoryInfoReader.maxMemory();
        long totalMemory = MemoryInfoReader.totalMemory();
        long freeMemory = MemoryInfoReader.freeMemory();

        android.os.Debug.MemoryInfo memoryInfo = MemoryInfoReader.memoryInfo();
        StringBuilder sb = new StringBuilder();
        sb.append("dalvikPss").append(memoryInfo.dalvikPss).append(LINE_BREAK);
        sb.append("nativePss").append(memoryInfo.nativePss).append(LINE_BREAK);
        sb.append("dalvikPrivateDirty").append(memoryInfo.dalvikPrivateDirty).append(LINE_BREAK);
        sb.append("nativePrivateDirty").append(memoryInfo.nativePrivateDirty).append(LINE_BREAK);
        sb.append("otherPss").append(memoryInfo.otherPss).append(LINE_BREAK);
        sb.append("otherPrivateDirty").append(memoryInfo.otherPrivateDirty).append(LINE_BREAK);
        sb.append("getTotalPss").append(memoryInfo.getTotalPss()).append(LINE_BREAK);
        sb.append("getMaxHeapSize()").append(MemoryInfoReader.maxHeapSize()).append(LINE_BREAK);
        sb.append("maxMemory").append(maxMemory).append(LINE_BREAK);
        sb.append("totalMemory").append(totalMemory).append(LINE_BREAK);
        sb.append("freeMemory").append(freeMemory).append(LINE_BREAK);
        return sb.toString();
    }

    private float readDiskLeft() {
        return 0.0F;
    }

    public void checkBlockUpload(){
        if(AppManager.getInstance().isDebugMode()&& TextUtils.equals(TYPE_ANR,type)){

        }
    }

    public void logBlockInfo() {
        Log.e("blockInfo-", toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("appInfo:").append(appInfo).append(LINE_BREAK);
        sb.append("stackinfo:").append(stackInfo).append(LINE_BREAK);
        sb.append("cpuRate:").append(cpuRate).append(LINE_BREAK);
        sb.append("memoInfo:").append(memoryInfo).append(LINE_BREAK);
        sb.append("diskLeft:").append(diskLeft).append(LINE_BREAK);
        return sb.toString();
    }
}
