/*
 * Mutable holder for four ints, a width, a height and left and top padding; all start at 0,
 * setters accept any value including negatives, and toString prints all four.
 */
package com.garteto.videocropped.model;

public class VideoModel {

    private int actualWidth;
    private int actualHeight;
    private int padLeft;
    private int padTop;

    public VideoModel() {
    }

    public int getActualWidth() {
        return actualWidth;
    }

    public void setActualWidth(int actualWidth) {
        this.actualWidth = actualWidth;
    }

    public int getActualHeight() {
        return actualHeight;
    }

    public void setActualHeight(int actualHeight) {
        this.actualHeight = actualHeight;
    }

    public int getPadLeft() {
        return padLeft;
    }

    public void setPadLeft(int padLeft) {
        this.padLeft = padLeft;
    }

    public int getPadTop() {
        return padTop;
    }

    public void setPadTop(int padTop) {
        this.padTop = padTop;
    }

    @Override
    public String toString() {
        return "VideoModel{" +
                "actualWidth=" + actualWidth +
                ", actualHeight=" + actualHeight +
                ", padLeft=" + padLeft +
                ", padTop=" + padTop +
                '}';
    }
}
