/*
 * Holds one clip's start-frame bitmap and its ready-formatted length text for ClipAdapter. Both
 * are set once in the constructor and only read afterwards.
 */
package com.garteto.videocropped.activity.model;

import android.graphics.Bitmap;

/**
 * A clip of the cut screen's strip: a frame of its start and its length as text.
 */
public class ClipItem {

    private Bitmap thumbnail;
    private String duration;

    public ClipItem(Bitmap thumbnail, String duration) {
        this.thumbnail = thumbnail;
        this.duration = duration;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getDuration() {
        return duration;
    }
}
