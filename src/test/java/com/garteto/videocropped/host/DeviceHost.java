/*
 * Stands in for the device's media side under Robolectric. install creates an in-memory SQLite
 * media provider and walks external storage, entering each media file through the content
 * resolver. Every provider insert probes its file with ffprobe through describe. describe hands
 * the duration, picture size, rotation and track formats to the retriever, player and extractor
 * shadows, each keyed by source. The Retriever and MediaScanner shadows call back into the same
 * describe and insert, so a file is known when it is scanned, inserted, or first opened by a
 * retriever. Every external tool goes through run, which fails on a non-zero exit.
 */
package com.garteto.videocropped.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The device's part that Robolectric lacks, for the start and the tests: a media provider over the files in external
 * storage (MediaStore.Video and MediaStore.Audio queries, inserts, updates and deletes, kept in SQLite), and each
 * media file's duration, size, picture size and tracks, read with Debian's ffprobe, fed to Robolectric's
 * MediaMetadataRetriever (with the frame asked for, made by ffmpeg), MediaPlayer and MediaExtractor shadows, and a media
 * scanner that enters scanned files in that provider; the retriever reads files it was not told of on demand
 * (robolectric.properties registers both).
 */
public final class DeviceHost {

    /**
     * These lists decide, ignoring case, which files the scan and the scanner enter, and which
     * table a file goes to. A name with no dot is taken whole as its extension.
     */
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "mov", "avi", "ts", "vob", "rmvb", "flv", "wmv");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "amr", "flac");

    private DeviceHost() {
    }

    /** Registers the media provider and describes every media file already under external storage. */
    public static void install(Context context) {
        // Only the media authority is set, so the provider answers the uris that the MediaStore
        // constants build. The scan must come after this, because insert reaches the provider
        // through the content resolver.
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
        scan(context, Environment.getExternalStorageDirectory());
        describeRaw(context);
    }

    /** Tells the MediaPlayer shadow the length of each of the app's raw sounds, under the uri MediaPlayer.create is given. */
    private static void describeRaw(Context context) {
        // The path is relative to the test's working directory. A missing folder makes listFiles
        // return null, which is treated as empty.
        File[] files = new File("src/main/res/raw").listFiles();
        for (File f : files == null ? new File[0] : files) {
            // Each raw file is expected to have an extension. The part before the last dot is
            // looked up as the raw resource name.
            String name = f.getName().substring(0, f.getName().lastIndexOf('.'));
            int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            try {
                // With csv=p=0, ffprobe prints only the duration in seconds, which is trimmed and
                // parsed: 2.0 becomes 2000 ms. If the tool fails or prints text that does not
                // parse, the exception skips the file.
                double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", f.getPath()).trim());
                Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo((int) Math.round(seconds * 1000), 0));
            } catch (Exception e) {
                // not a media file
            }
        }
    }

    /** Copies a file into a folder of external storage and makes it known to the media provider. */
    public static File addMedia(Context context, File source, String folder) throws Exception {
        // An existing copy of the same name is overwritten. The copy is then entered in the
        // provider, and that insert runs describe.
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File target = new File(dir, source.getName());
        java.nio.file.Files.copy(source.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        insert(context, target);
        return target;
    }

    /** Makes a test clip with ffmpeg: a moving test picture with a tone, of the given size and length. */
    public static File makeClip(File file, int width, int height, int seconds) throws Exception {
        // The two lavfi sources give a 25 fps test pattern and a 440 Hz tone. -shortest ends the
        // file with the shorter stream, and -y overwrites the target. For example, 160, 120 and 2
        // give a 2-second 160x120 clip.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-shortest", file.getPath());
        return file;
    }

    private static void scan(Context context, File dir) {
        // Walks the folder depth first. A folder that cannot be listed yields null and is skipped.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                scan(context, f);
            } else if (kind(f) != null) {
                insert(context, f);
            }
        }
    }

    private static String kind(File f) {
        String name = f.getName();
        // For example, "Clip.MP4" becomes "mp4" and so counts as video.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return VIDEO.contains(ext) ? "video" : AUDIO.contains(ext) ? "audio" : null;
    }

    private static Uri insert(Context context, File f) {
        ContentValues values = new ContentValues();
        // Only the path is passed; the provider fills in every other column. Any file not classed
        // as video, an unknown extension included, goes to the audio table.
        values.put(MediaStore.MediaColumns.DATA, f.getPath());
        Uri uri = "video".equals(kind(f)) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return context.getContentResolver().insert(uri, values);
    }

    /** Reads a media file with ffprobe and tells the shadows about it; returns the probe's JSON, or null. */
    public static JsonObject describe(String path) {
        JsonObject probe;
        try {
            // Asks only for the format's duration and size, each stream's type, codec and picture
            // size, and any rotate tag, all as JSON.
            probe = JsonParser.parseString(run("ffprobe", "-v", "error", "-show_entries",
                    "format=duration,size:stream=codec_type,codec_name,width,height:stream_tags=rotate", "-of", "json", path)).getAsJsonObject();
        } catch (Exception e) {
            // If the tool or the JSON parsing fails, the result is null and no shadow is told
            // anything.
            return null;
        }
        JsonObject format = probe.getAsJsonObject("format");
        // Without a duration nothing is registered, and callers take the file to be not media.
        if (format == null || !format.has("duration")) {
            return null;
        }
        // Converts seconds to rounded milliseconds: "2.023000" becomes 2023.
        long durationMs = Math.round(format.get("duration").getAsDouble() * 1000);
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        DataSource uriSource = DataSource.toDataSource(org.robolectric.RuntimeEnvironment.getApplication(), Uri.fromFile(new File(path)));
        ShadowMediaMetadataRetriever.addMetadata(uriSource, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaPlayer.addMediaInfo(uriSource, new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        JsonArray streams = probe.getAsJsonArray("streams");
        // Each stream becomes one extractor track, in ffprobe's stream order, with empty sample
        // data. Tracks are registered under the plain-path source only.
        for (JsonElement e : streams) {
            JsonObject s = e.getAsJsonObject();
            String type = s.get("codec_type").getAsString();
            // A stream with no codec name yields "", so mime returns, for example, "video/".
            String codec = s.has("codec_name") ? s.get("codec_name").getAsString() : "";
            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setString(MediaFormat.KEY_MIME, mime(type, codec));
            ShadowMediaExtractor.addTrack(source, mediaFormat, new byte[0]);
            if ("video".equals(type)) {
                String w = s.get("width").getAsString();
                String h = s.get("height").getAsString();
                // With no rotate tag the rotation is "0". Otherwise the tag's text is used as it
                // stands.
                String rotate = s.has("tags") && s.getAsJsonObject("tags").has("rotate") ? s.getAsJsonObject("tags").get("rotate").getAsString() : "0";
                for (DataSource d : new DataSource[]{source, uriSource}) {
                    ShadowMediaMetadataRetriever.addMetadata(d, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, w);
                    ShadowMediaMetadataRetriever.addMetadata(d, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, h);
                    ShadowMediaMetadataRetriever.addMetadata(d, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotate);
                }
            }
        }
        return probe;
    }

    /**
     * The retriever reads any media file it is given, as a device's does: one not yet described is read with ffprobe,
     * and a frame is read with ffmpeg at the time asked for (at most the video's end).
     */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        /**
         * Kept so getFrameAtTime can hand ffmpeg the file. It stays null until
         * setDataSource(String) runs.
         */
        private String path;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            // super runs first so that metadata already registered for this path counts. ffprobe
            // then runs only for a file with no known duration, so reopening a described file does
            // not probe it again.
            super.setDataSource(path);
            this.path = path;
            if (extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) == null) {
                describe(path);
            }
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            String duration = extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                // The time is clamped between 0 and 100 ms before the end. With a duration of
                // "2000" and 5,000,000 µs asked, the seek is to 1,900,000 µs, which is "-ss
                // 1.900". An unknown duration fails parseLong, and the catch returns null.
                long us = Math.max(0, Math.min(timeUs, Long.parseLong(duration) * 1000 - 100000));
                File png = File.createTempFile("frame", ".png");
                // Locale.ROOT keeps a dot as the decimal separator whatever the default locale is.
                run("ffmpeg", "-y", "-v", "error", "-ss", String.format(Locale.ROOT, "%.3f", us / 1e6), "-i", path, "-frames:v", "1", png.getPath());
                byte[] bytes = Files.readAllBytes(png.toPath());
                png.delete();
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (Exception e) {
                return null; // no video, or no frame in it
            }
        }

        /** The frame scaled to fit in width x height, keeping its shape, as the device's. */
        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height, MediaMetadataRetriever.BitmapParams params) {
            Bitmap frame = getFrameAtTime(timeUs, option);
            if (frame == null) {
                return null;
            }
            // Uses the smaller of the two ratios, so the whole frame fits the box. For example, a
            // 160x120 frame in an 80x80 box scales by 0.5 to 80x60. A larger box scales the frame
            // up, and params is not used.
            float scale = Math.min((float) width / frame.getWidth(), (float) height / frame.getHeight());
            return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
        }
    }

    /** The media scanner: a scanned file is (re)entered in the media provider, a vanished one leaves it. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Each path is handled on its own. An existing media file is inserted, which replaces
            // any row with the same path and gives it a new id. Any other path, including an
            // existing non-media file, is deleted from both tables, and its callback gets a null
            // uri. The mimeTypes argument is not read.
            for (String path : paths) {
                File f = new File(path);
                Uri uri = null;
                if (f.exists() && kind(f) != null) {
                    uri = insert(context, f);
                } else {
                    for (Uri table : new Uri[]{MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI}) {
                        context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                    }
                }
                if (callback != null) {
                    // The callback runs at once on the caller's thread, once per path, before
                    // scanFile returns.
                    callback.onScanCompleted(path, uri);
                }
            }
        }
    }

    /**
     * Turns ffprobe codec names into Android MIME types. Any other codec falls back to type/codec,
     * such as "audio/opus".
     */
    private static String mime(String type, String codec) {
        switch (codec) {
            case "h264": return "video/avc";
            case "hevc": return "video/hevc";
            case "mpeg4": return "video/mp4v-es";
            case "h263": return "video/3gpp";
            case "aac": return "audio/mp4a-latm";
            case "amr_nb": return "audio/3gpp";
            case "mp3": return "audio/mpeg";
            default: return type + "/" + codec;
        }
    }

    /** Runs a Debian tool and returns what it printed; fails when it exits with an error. */
    public static String run(String... command) throws Exception {
        // stderr is merged into stdout, so the failure message carries the tool's error text.
        // stdin is closed straight away, so a tool that reads input sees end of file.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        p.getOutputStream().close();
        StringBuilder out = new StringBuilder();
        try (InputStreamReader r = new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)) {
            char[] buf = new char[4096];
            // All output is read before waitFor, so a tool that prints a lot cannot stall on a
            // full pipe.
            for (int n; (n = r.read(buf)) > 0; ) {
                out.append(buf, 0, n);
            }
        }
        // A non-zero exit throws, and the message holds the command line and its output. Callers
        // that catch this treat the file as not media.
        if (p.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + ": " + out);
        }
        return out.toString();
    }

    /** The media provider: one SQLite table for videos and one for audio, filled from each inserted file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The database is in memory, opened by create(null). Its rows last only as long as this
         * provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"video", "audio"}) {
                // The two tables are identical. Because _data is UNIQUE, inserting the same path
                // again replaces the old row.
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                        + " title TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, duration INTEGER,"
                        + " width INTEGER, height INTEGER, artist TEXT, album TEXT, album_id INTEGER, bucket_display_name TEXT)");
            }
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().contains("video") ? "video" : "audio";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // An id appended to the uri does not narrow the query; only the selection does. A null
            // projection returns every column.
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String path = values.getAsString(MediaStore.MediaColumns.DATA);
            File f = new File(path);
            // Probing here also registers the file with the shadows. A non-media file gives null,
            // and its row has no duration.
            JsonObject probe = describe(path);
            ContentValues row = new ContentValues();
            String name = f.getName();
            row.put("_data", path);
            row.put("_display_name", name);
            // Only the last extension is cut off: "a.b.mp4" gets the title "a.b".
            row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            row.put("_size", f.length());
            // Both dates are the file's modification time in seconds.
            row.put("date_added", f.lastModified() / 1000);
            row.put("date_modified", f.lastModified() / 1000);
            // The bucket and the album are both the parent folder's name: DCIM/Camera/a.mp4 gives
            // "Camera".
            row.put("bucket_display_name", f.getParentFile().getName());
            row.put("artist", "<unknown>");
            row.put("album", f.getParentFile().getName());
            row.put("album_id", 0);
            if (probe != null) {
                row.put("duration", Math.round(probe.getAsJsonObject("format").get("duration").getAsDouble() * 1000));
            }
            // The caller's values are put last, so they override the computed columns, _data
            // included.
            row.putAll(values);
            // On a path clash the old row is removed and a new id is given out. If the insert
            // fails, the id -1 is appended to the uri.
            long id = db.insertWithOnConflict(table(uri), null, row, SQLiteDatabase.CONFLICT_REPLACE);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Values are stored as given. A text duration such as "2000.5" is kept by SQLite as
            // the real number 2000.5 in the INTEGER column, because it is not a whole number.
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports a null type.
            return null;
        }
    }
}
