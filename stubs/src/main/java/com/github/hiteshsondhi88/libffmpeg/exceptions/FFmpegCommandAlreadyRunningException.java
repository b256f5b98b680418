// Replacement for the exception of WritingMinds ffmpeg-android-java (com.github.hiteshsondhi88.libffmpeg),
// whose bundled ffmpeg binaries can't run here: thrown by FFmpeg.execute while a command still runs.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
