/*
 * Static fields shared across classes: two flags about trimming merge clips and the file names of
 * the built-in music.
 */
package com.garteto.videocropped.constans;

public class AppConstants {

    /**
     * Set when a merge clip's range was changed.
     */
    public static boolean trimRangeChanged;

    /**
     * Set while a merge clip's range thumbs are dragged, so the list does not start a drag.
     */
    public static boolean skipLongPress;

    /**
     * The built-in background music, in the order of R.raw.ring1..ring5.
     */
    public static String[] ringFileNames = {"ring1.mp3", "ring2.mp3", "ring3.mp3", "ring4.mp3", "ring5.mp3"};
}
