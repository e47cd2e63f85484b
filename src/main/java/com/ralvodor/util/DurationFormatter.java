package com.ralvodor.util;

import java.util.Locale;

/**
 * Play lengths as the lists show them.
 */
public class DurationFormatter {

    /** Seconds as minutes and seconds: 75 gives "01:15", 3725 gives "62:05". */
    public static String format(int seconds) {
        int s = Math.max(0, seconds);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
