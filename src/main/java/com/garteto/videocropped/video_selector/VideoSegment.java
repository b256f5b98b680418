/*
 * Carries one video or clip between screens as a Parcelable. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, and CREATOR ties the two together for
 * Android's unparceling. Besides the range, it holds the strings the lists show and a size that
 * may be null.
 */
package com.garteto.videocropped.video_selector;

import android.os.Parcel;
import android.os.Parcelable;

import com.garteto.videocropped.utils.FileUtils;

/**
 * One video or clip handed between the selector, My videos and the editors. startMs and endMs
 * are the clip's range in milliseconds.
 */
public class VideoSegment implements Parcelable {

    private String path;
    /** The title in My videos; the selector puts the file type here. */
    private String title;
    private String date;
    /** Milliseconds as a decimal string. */
    private String duration;
    private Long size;
    private String name;
    private long startMs;
    private long endMs;

    public VideoSegment() {
    }

    public VideoSegment(String path, String title, String date, String duration, Long size, String name, long startMs, long endMs) {
        this.path = path;
        this.title = title;
        this.date = date;
        this.duration = duration;
        this.size = size;
        this.name = name;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    /**
     * Reads must follow writeToParcel's order field by field, so a new field has to be added at
     * the same spot in both.
     */
    protected VideoSegment(Parcel in) {
        path = in.readString();
        title = in.readString();
        date = in.readString();
        duration = in.readString();
        // size is a boxed Long written with writeValue, which can also store null; readLong could
        // not carry a null.
        size = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        startMs = in.readLong();
        endMs = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(duration);
        dest.writeValue(size);
        dest.writeString(name);
        dest.writeLong(startMs);
        dest.writeLong(endMs);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild segments from a Parcel.
     */
    public static final Creator<VideoSegment> CREATOR = new Creator<VideoSegment>() {
        @Override
        public VideoSegment createFromParcel(Parcel in) {
            return new VideoSegment(in);
        }

        @Override
        public VideoSegment[] newArray(int size) {
            return new VideoSegment[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public Long getSize() {
        return size;
    }

    /**
     * The name without extension; taken from the path when none was given.
     */
    public String getName() {
        // An empty name counts as none: with name "" and path "VideoCut/clip.mp4", the result is
        // "clip".
        if (name == null || name.length() == 0) {
            return FileUtils.getBaseName(path);
        }
        return name;
    }

    public long getStartMs() {
        return startMs;
    }

    public void setStartMs(long startMs) {
        this.startMs = startMs;
    }

    public long getEndMs() {
        return endMs;
    }

    public void setEndMs(long endMs) {
        this.endMs = endMs;
    }
}
