/*
 * Singleton around a file from StorageDirs.getPbLogDir. logMessage discards its input,
 * formatGroupLog builds one line per group message, and private helpers read, overwrite or delete
 * the file under the instance lock.
 */
package com.talvetra.molive.impb.cache;

import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.molive.impb.bean.DownProtos;

import java.io.File;
import java.io.IOException;

public class LogCache {
    private File logFile = StorageDirs.getPbLogDir();

    private static LogCache instance;
    /**
     * Creates the instance on the first call and returns that same object after that.
     */
    public static LogCache getInstance(){
        if(instance == null){
            instance = new LogCache();
        }
        return instance;
    }

    // Logging is disabled; messages are dropped.
    public void logMessage(String logStr){
    }

    /**
     * Builds one line of the form msgid,now-in-millis ending in a newline; the timestamp is taken
     * when the line is formatted, not from the group.
     */
    public String formatGroupLog(DownProtos.Group group){
        StringBuffer buffer = new StringBuffer();
        buffer.append(group.getMsgid());
        buffer.append(",");
        buffer.append(String.valueOf(System.currentTimeMillis()));
        buffer.append("\n");
        return buffer.toString();
    }

    private synchronized String readLog(){
        // With no log file the helpers do nothing. An IOException is printed and turned into a
        // null result.
        if(logFile == null){
            return null;
        }
        try {
            return FileUtils.readFileToString(logFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private synchronized void writeLog(String log){
        if(logFile == null){
            return;
        }
        try {
            FileUtils.writeStringToFile(logFile,log);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private synchronized void clearLog(){
        if(logFile == null){
            return;
        }
        logFile.delete();

    }
}
