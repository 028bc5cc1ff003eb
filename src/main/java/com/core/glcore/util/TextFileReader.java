package com.core.glcore.util;

/** Reads a text file whole. */
public class TextFileReader {
    /** The text, or null when the file can't be read. */
    public static String readText(String path) {
        return FileUtils.readFile(path);
    }
}
