package com.talvetra.monitor.probe;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The share of CPU time this process used since the previous reading, from /proc/stat and
 * /proc/self/stat (0 on the first reading).
 */
public class CpuRateReader {

    private static long lastTotal;
    private static long lastProcess;

    /** Percent, 0 to 100. */
    public static synchronized float read() throws IOException {
        long total = readTotalJiffies();
        long process = readProcessJiffies();
        float rate = 0f;
        if (lastTotal > 0 && total > lastTotal) {
            rate = 100f * (process - lastProcess) / (total - lastTotal);
        }
        lastTotal = total;
        lastProcess = process;
        return rate;
    }

    private static String firstLine(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            return file.readLine();
        } finally {
            file.close();
        }
    }

    /** Sum of the time fields of the "cpu" line. */
    private static long readTotalJiffies() throws IOException {
        String[] fields = firstLine("/proc/stat").trim().split("\\s+");
        long sum = 0;
        for (int i = 1; i < fields.length; i++) {
            sum += Long.parseLong(fields[i]);
        }
        return sum;
    }

    /** utime + stime + cutime + cstime of this process. */
    private static long readProcessJiffies() throws IOException {
        String line = firstLine("/proc/self/stat");
        // the command name may hold spaces, so count fields after its closing parenthesis
        String[] fields = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
        return Long.parseLong(fields[11]) + Long.parseLong(fields[12])
                + Long.parseLong(fields[13]) + Long.parseLong(fields[14]);
    }
}
