package com.ralvodor.util;

/**
 * File names from paths.
 */
public class FileNameUtil {

    /** The part after the last '/', e.g. "a.mp4" for "/sdcard/DCIM/a.mp4"; "" for null. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf('/');
        return index < 0 ? path : path.substring(index + 1);
    }
}
