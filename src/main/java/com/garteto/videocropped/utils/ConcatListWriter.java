/*
 * Turns a list of media paths into a UTF-8 list file for ffmpeg's concat demuxer, with one entry
 * per path in the given order.
 */
package com.garteto.videocropped.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Writes the list file of ffmpeg's concat demuxer ({@code -f concat -safe 0 -i <dir><name>}).
 */
public class ConcatListWriter {

    /**
     * One {@code file '<path>'} line per path, quotes in a path escaped as {@code '\''}. The folder
     * is made when missing and an older list is overwritten.
     */
    public static void write(List<String> paths, String dir, String name) {
        File folder = new File(dir);
        // The result of mkdirs is ignored. If the folder cannot be made, opening the file fails
        // and the IOException branch handles it.
        folder.mkdirs();
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(folder, name)), "UTF-8");
            for (String path : paths) {
                // The quote is closed, an escaped quote is written and the quote is reopened, so
                // it's becomes 'it'\''s'.
                writer.write("file '" + path.replace("'", "'\\''") + "'\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing also flushes the buffered text to the file.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
