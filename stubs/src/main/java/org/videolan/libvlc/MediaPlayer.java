// Plain stand-in for MediaPlayer of libvlc-android (org.videolan.libvlc), a native player that can't run
// here: it plays nothing, so pausing and releasing it leave nothing to do.
package org.videolan.libvlc;

public class MediaPlayer {

    public MediaPlayer(LibVLC libVLC) {
    }

    public void pause() {
    }

    public void release() {
    }
}
