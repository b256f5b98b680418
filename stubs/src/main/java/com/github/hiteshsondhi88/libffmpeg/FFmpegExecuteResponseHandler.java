// Replacement for the handler interface of WritingMinds ffmpeg-android-java (com.github.hiteshsondhi88.libffmpeg),
// whose bundled ffmpeg binaries can't run here: the callbacks FFmpeg.execute reports on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {

    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
