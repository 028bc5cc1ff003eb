/*
 * Static readers of CPU and memory facts from /proc and /sys text files. Two helpers share the
 * file work: readLine takes a file's first line and readField finds a "name: value" line. Every
 * getter turns an unreadable file or unparsable value into null, 0 or a fallback instead of
 * throwing.
 */
package com.core.glcore.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/** Facts of the device's CPU and memory, read from the system. */
public class CpuInfo {
    /** The CPU's model name (the hardware line of /proc/cpuinfo, else the build's hardware). */
    public static String getCpuModel() {
        // readField returns null when there is no "Hardware" line, and then Build.HARDWARE is
        // used.
        String hardware = readField("/proc/cpuinfo", "Hardware");
        return hardware != null ? hardware : Build.HARDWARE;
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The highest maximum frequency of the cores, in MHz; 0 when unknown. */
    public static float getCpuMaxFrequency() {
        float max = 0;
        // Probes cpu0 up to the core count minus one.
        for (int i = 0; i < getCpuCoreCount(); i++) {
            String value = readLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            if (value != null) {
                try {
                    // The file holds kHz, so "2841600" becomes 2841.6 MHz; cores whose file is
                    // missing or unparsable are skipped.
                    max = Math.max(max, Long.parseLong(value.trim()) / 1000f);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return max;
    }

    /** Total memory in kB (the MemTotal of /proc/meminfo); 0 when unknown. */
    public static long getTotalMemory() {
        String value = readField("/proc/meminfo", "MemTotal");
        if (value == null) {
            return 0;
        }
        try {
            // Strips every non-digit, so "3742512 kB" becomes 3742512.
            return Long.parseLong(value.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String readLine(String path) {
        // Checking canRead first means a missing file gives null without an exception.
        if (!new File(path).canRead()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    private static String readField(String path, String name) {
        if (!new File(path).canRead()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // colon > 0 skips lines without a colon or starting with one. The key is trimmed,
                // so "Hardware\t: X" matches and gives "X", and the first match wins.
                if (colon > 0 && line.substring(0, colon).trim().equals(name)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException ignored) {
        }
        return null;
    }
}
