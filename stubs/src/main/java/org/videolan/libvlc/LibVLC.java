// Plain stand-in for LibVLC of libvlc-android (org.videolan.libvlc), a native player that can't run here:
// nothing to set up; Media reads durations through Debian's ffprobe instead.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
