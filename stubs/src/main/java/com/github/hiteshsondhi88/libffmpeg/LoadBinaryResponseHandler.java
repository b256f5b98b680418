// Replacement for the handler class of WritingMinds ffmpeg-android-java (com.github.hiteshsondhi88.libffmpeg),
// whose bundled ffmpeg binaries can't run here: empty callbacks of FFmpeg.loadBinary for callers to override.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
