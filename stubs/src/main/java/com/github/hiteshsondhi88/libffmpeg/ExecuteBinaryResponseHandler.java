// Replacement for the handler class of WritingMinds ffmpeg-android-java (com.github.hiteshsondhi88.libffmpeg),
// whose bundled ffmpeg binaries can't run here: empty callbacks for callers to override.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler implements FFmpegExecuteResponseHandler {

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onFinish() {
    }
}
