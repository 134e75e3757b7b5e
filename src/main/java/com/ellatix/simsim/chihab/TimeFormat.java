/*
 * Minutes are not capped at 60, so 3725000 ms gives "62:05", and partial seconds are dropped, so
 * 1999 ms gives "0:01".
 */
package com.ellatix.simsim.chihab;

import java.util.Locale;

// Formats a time in milliseconds as minutes and seconds, e.g. 83000 as "1:23"
public final class TimeFormat {

    private TimeFormat() {
    }

    public static String format(final int ms) {
        final int seconds = ms / 1000;
        // Locale.US keeps ASCII digits whatever the device language is.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
