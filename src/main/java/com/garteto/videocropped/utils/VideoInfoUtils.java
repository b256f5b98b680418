/*
 * Reads a video's frame size and rotation from its metadata with MediaMetadataRetriever, turning
 * missing or bad values into 0.
 */
package com.garteto.videocropped.utils;

import android.media.MediaMetadataRetriever;

public class VideoInfoUtils {

    /**
     * Returns {width, height, rotation in degrees}; a value that cannot be read is 0. With
     * {@code displayed} true, width and height are as shown, so they are swapped for 90 and 270.
     */
    public static int[] getVideoSize(String path, boolean displayed) {
        int[] size = new int[3];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            size[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            size[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // An exception stops the reads where it is thrown, so fields read before it keep their
            // values and the rest stay 0.
            size[2] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // A 1920x1080 frame with rotation 90 comes back as {1080, 1920, 90} when displayed is
        // true, and as {1920, 1080, 90} otherwise.
        if (displayed && (size[2] == 90 || size[2] == 270)) {
            int width = size[0];
            size[0] = size[1];
            size[1] = width;
        }
        return size;
    }

    private static int parse(String value) {
        try {
            // Null and non-numeric text both give 0, so a missing key never throws.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
