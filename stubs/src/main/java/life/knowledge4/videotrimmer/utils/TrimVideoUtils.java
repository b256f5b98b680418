// Replacement for the K4LVideoTrimmer library's (life.knowledge4.videotrimmer, an Android library that
// can't be had here) time helpers: the library's stringForTime label, and the ffmpeg time that the app's
// commands take, which the library does not have.
package life.knowledge4.videotrimmer.utils;

import java.util.Locale;

public class TrimVideoUtils {

    /** A label "mm:ss" (minutes not wrapped at the hour). */
    public static String stringForTime(long ms) {
        // The library's version adds an hours field from one hour up, but here 3,723,000 ms gives
        // 62:03.
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** An ffmpeg time "HH:MM:SS.mmm". */
    public static String formatFfmpegTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                seconds / 3600, seconds / 60 % 60, seconds % 60, ms % 1000);
    }
}
