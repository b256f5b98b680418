/*
 * Registers a finished video file with the media store on a new background thread. It builds a row
 * from the file's name, size, type, times and duration, inserts that row, and then asks the media
 * scanner to scan the same path. A failed insert is only logged, so the scan and the callback
 * still follow. The callback is posted to the main looper, so it may touch views.
 */
package com.garteto.videocropped.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * Makes a finished video known to the media store, so the gallery and "My videos" list it. The
 * constructor starts the work on a background thread; the callback, when given, runs on the main
 * thread afterwards.
 */
public class ExportTask {

    private static final String TAG = "ExportTask";

    public interface ExportCallback {
        void onExportFinished();
    }

    public ExportTask(Context context, final String path, final ExportCallback callback) {
        // The application context is kept instead of the given one, so the thread does not hold on
        // to an activity that may finish before the work ends.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                String mime = FileUtils.getType(path);
                // MediaStore dates are in seconds, hence the division; DURATION below is in
                // milliseconds.
                long now = System.currentTimeMillis() / 1000;
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, path);
                // For "VideoCut/a.mp4" the title is "a" and the display name is "a.mp4".
                values.put(MediaStore.Video.Media.TITLE, FileUtils.getBaseName(path));
                values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                // mime is null when the extension is unknown; the same value is passed to the
                // scanner.
                values.put(MediaStore.Video.Media.MIME_TYPE, mime);
                values.put(MediaStore.Video.Media.SIZE, file.length());
                values.put(MediaStore.Video.Media.DATE_ADDED, now);
                values.put(MediaStore.Video.Media.DATE_MODIFIED, now);
                values.put(MediaStore.Video.Media.DURATION, readDuration(path));
                try {
                    appContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } catch (Exception e) {
                    Log.e(TAG, "insert failed for " + path, e);
                }
                MediaScannerConnection.scanFile(appContext, new String[]{path}, new String[]{mime}, null);
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onExportFinished();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reads the length in milliseconds; a missing key, an unreadable file or a non-numeric value
     * gives 0. The retriever is released in finally, so it is freed on every path, and an error
     * from release is dropped so the result still comes back.
     */
    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
