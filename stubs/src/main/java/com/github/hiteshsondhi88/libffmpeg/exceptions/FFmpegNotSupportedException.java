// Replacement for the exception of WritingMinds ffmpeg-android-java (com.github.hiteshsondhi88.libffmpeg),
// whose bundled ffmpeg binaries can't run here: declared by FFmpeg.loadBinary as in the original.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
