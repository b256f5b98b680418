// Plain stand-in for MediaPlayer of libvlc-android (org.videolan.libvlc), a native player that can't run
// here: keeps its paused/released state and plays nothing.
package org.videolan.libvlc;

public class MediaPlayer {

    private final LibVLC libVLC;
    private boolean playing;
    private boolean released;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void pause() {
        playing = false;
    }

    public void release() {
        playing = false;
        released = true;
    }
}
