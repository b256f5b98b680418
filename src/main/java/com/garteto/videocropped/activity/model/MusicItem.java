/*
 * Holds one row of MusicAdapter. Name and icon are fixed at construction, while selected is the
 * one mutable field; the adapter reads it to colour the row, and setSelected changes it.
 */
package com.garteto.videocropped.activity.model;

import android.graphics.drawable.Drawable;

/**
 * A row of the music screen's list: name, icon and whether it is chosen.
 */
public class MusicItem {

    private String name;
    private Drawable icon;
    private boolean selected;

    public MusicItem(String name, Drawable icon, boolean selected) {
        this.name = name;
        this.icon = icon;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
