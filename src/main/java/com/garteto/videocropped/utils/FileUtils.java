/*
 * Path and file helpers for the editors: the name parts of a path, the type taken from the
 * extension, a video test, size and date info for the selector, the output folder, deletion and
 * sharing. getType feeds isVideoFile and getVideoInfo. All name work goes through File.getName, so
 * folder names in the path never count as an extension or a base name.
 */
package com.garteto.videocropped.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * File helpers for the editors. Output videos live in {@code <external storage>/VideoCut}.
 */
public class FileUtils {

    /**
     * Extensions the type map may not know but the editors still treat as video.
     */
    private static final String[] OTHER_VIDEO_EXTENSIONS = {"rmvb", "rm", "vob", "ts", "flv", "f4v", "mkv", "asf"};

    /**
     * What the selector reads of a file: size in kilobytes as a decimal string, type, and the
     * last-modified time in seconds.
     */
    public static class VideoInfo {
        private String size;
        private String type;
        private Long date;

        public VideoInfo(String size, String type, Long date) {
            this.size = size;
            this.type = type;
            this.date = date;
        }

        public String getSize() {
            return size;
        }

        public String getType() {
            return type;
        }

        public Long getDate() {
            return date;
        }
    }

    /**
     * The text after the last dot of the file name, without the dot; "" when there is none.
     */
    public static String getExtension(String path) {
        // Only the last path segment is searched, so a dot in a folder name is ignored:
        // "my.dir/clip" gives "", and ".nomedia" gives "nomedia".
        String name = new File(path).getName();
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1);
    }

    /**
     * The file name without its folder and extension.
     */
    public static String getBaseName(String path) {
        return stripExtension(new File(path).getName());
    }

    /**
     * "ring1.mp3" gives "ring1".
     */
    public static String stripExtension(String name) {
        // The last dot wins: "a.b.mp4" gives "a.b", and a name with no dot comes back whole.
        int i = name.lastIndexOf('.');
        return i < 0 ? name : name.substring(0, i);
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * The folder the editors save to, made when missing.
     */
    public static File getOutputDir(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), "VideoCut");
        ensureDirectory(dir);
        return dir;
    }

    public static void ensureDirectory(File dir) {
        // A null folder, or one already present, is left alone; mkdirs also makes any missing
        // parent folders.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Deletes a file. For a folder, everything in it is deleted and the folder itself is kept.
     */
    public static void deleteFile(File file) {
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles gives null when the folder cannot be read, and then nothing is deleted.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Subfolders are emptied first because File.delete removes only empty folders;
                    // the delete below then removes the emptied subfolder itself.
                    if (child.isDirectory()) {
                        deleteFile(child);
                    }
                    child.delete();
                }
            }
        } else {
            file.delete();
        }
    }

    /**
     * The MIME type known for the extension, or null.
     */
    public static String getType(String path) {
        // The extension is lowercased first, so "CLIP.MP4" is looked up as "mp4".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path).toLowerCase());
    }

    public static boolean isVideoFile(String path) {
        String type = getType(path);
        // A known video type answers at once; the extra extension list is only a fallback for
        // types the map does not report as video.
        if (type != null && type.startsWith("video/")) {
            return true;
        }
        String ext = getExtension(path).toLowerCase();
        for (String other : OTHER_VIDEO_EXTENSIONS) {
            if (other.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static VideoInfo getVideoInfo(String path) {
        File file = new File(path);
        // Sizes are whole kilobytes rounded down, so 1,536,000 bytes give "1500". For a missing
        // file, length and lastModified are both 0, so the info reads "0" and 0.
        return new VideoInfo(String.valueOf(file.length() / 1024), getType(path), file.lastModified() / 1000);
    }

    /**
     * Opens the share chooser for the file. From API 24 the file goes out as a content uri of the
     * app's FileProvider ({@code <package>.fileprovider}).
     */
    public static void shareFile(Context context, String mimeType, File file) {
        Uri uri;
        // From Android 7 a file uri handed to another app can raise FileUriExposedException, so a
        // content uri is used there instead. getUriForFile needs a provider declared under this
        // authority whose paths cover the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content uri; without this flag it cannot open the shared
        // file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title leaves the chooser with its default title.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
