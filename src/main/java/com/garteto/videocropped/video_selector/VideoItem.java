/*
 * Holds a path, a name and a selected flag set at construction; the path can be read back and the
 * flag reset.
 */
package com.garteto.videocropped.video_selector;

/**
 * A built-in music file of the music screen.
 */
public class VideoItem {

    private String path;
    private String name;
    private boolean selected;

    public VideoItem(String path, String name, boolean selected) {
        this.path = path;
        this.name = name;
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
