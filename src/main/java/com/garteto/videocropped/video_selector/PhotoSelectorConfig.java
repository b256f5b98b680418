/*
 * Holds one album of the selector: its folder path, display name, cover, media type, its files as
 * parallel public lists, and the album's current selection.
 */
package com.garteto.videocropped.video_selector;

import java.util.ArrayList;
import java.util.List;

/**
 * One album of the selector: a folder, or all videos. The lists paths, types, dates, durations
 * and sizes run in parallel (index i is one file); selectedPaths and selectedItems hold this
 * album's selection.
 */
public class PhotoSelectorConfig {

    public enum MediaType2 {
        IMAGE, VEDIO
    }

    public String dirPath;
    public String name;
    public String coverPath;
    public MediaType2 mediaType;
    public List<String> paths = new ArrayList<String>();
    public List<String> types = new ArrayList<String>();
    public List<String> dates = new ArrayList<String>();
    /** Milliseconds as decimal strings. */
    public List<String> durations = new ArrayList<String>();
    public List<Long> sizes = new ArrayList<Long>();
    public List<String> selectedPaths = new ArrayList<String>();
    public List<VideoSegment> selectedItems = new ArrayList<VideoSegment>();

    public PhotoSelectorConfig(String dirPath) {
        this.dirPath = dirPath;
    }

    /**
     * Each file needs one call each to addPath, addType, addDate, addDuration and addSize, so that
     * index i names the same file in every list. Nothing here checks that, and index lookups such
     * as VideoGridAdapter's would pair the wrong values if the lists fell out of step.
     */
    public void addPath(String path) {
        paths.add(path);
    }

    public void addType(String type) {
        types.add(type);
    }

    public void addDate(String date) {
        dates.add(date);
    }

    public void addDuration(String duration) {
        durations.add(duration);
    }

    public void addSize(Long size) {
        sizes.add(size);
    }

    public void setMediaType(MediaType2 mediaType) {
        this.mediaType = mediaType;
    }
}
