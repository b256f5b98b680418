/*
 * Describes one audio file found on the device, for MusicAdapter2. Path, name, modification time
 * and size never change after construction. selected is flipped by the adapter, which keeps at
 * most one item in its list marked.
 */
package com.garteto.videocropped.model.music;

/**
 * A music file of the device's library.
 */
public class MusicItem {

    private String path;
    private String name;
    /** Seconds, as MediaStore gives it. */
    private long dateModified;
    /** Bytes. */
    private long size;
    /**
     * Because the flag lives on the item, rebinding or recycling a row does not lose the choice.
     */
    private boolean selected;

    public MusicItem(String path, String name, long dateModified, long size, boolean selected) {
        this.path = path;
        this.name = name;
        this.dateModified = dateModified;
        this.size = size;
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getDateModified() {
        return dateModified;
    }

    public long getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
