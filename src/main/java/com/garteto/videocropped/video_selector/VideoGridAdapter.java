/*
 * Fills the selector's grid from one album's parallel lists and reports check and tap events to an
 * OnVideoSelectListener. Each cell's state is read fresh in getView: the thumbnail loads off the
 * main thread, the check state comes from whichever album in the host activity's albumMap holds
 * the path, and clicks build a VideoSegment covering the whole video. The adapter needs a
 * PhotoSelectorActivity as its context.
 */
package com.garteto.videocropped.video_selector;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteto.videocropped.utils.UiUtils;
import com.lixiangdonewg.viewcutter.R;

/**
 * The selector's grid: one cell per video of an album, with thumbnail, duration and check state.
 * A video is in the all-videos album and in its folder's, so the check state is that of the
 * album whose selectedPaths holds it, and the check box reports that album through
 * onCheckedChanged (the selector applies its limit there); a tap on a cell reports onItemClick.
 */
public class VideoGridAdapter extends BaseAdapter {

    public interface OnVideoSelectListener {
        void onCheckedChanged(CompoundButton button, boolean checked, PhotoSelectorConfig album, String path, VideoSegment segment);

        void onItemClick(String path, VideoSegment segment);
    }

    private Context context;
    private PhotoSelectorConfig album;
    /**
     * Null until set; taps and checks are dropped while it is null.
     */
    private OnVideoSelectListener listener;

    public VideoGridAdapter(Context context, PhotoSelectorConfig album) {
        this.context = context;
        this.album = album;
    }

    /** Every cell stays checkable either way: the selector enforces the single choice in onCheckedChanged. */
    public void setSingleSelect(boolean singleSelect) {
    }

    public void setOnVideoSelectListener(OnVideoSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Same as tapping the first cell.
     */
    public void selectFirst() {
        // An empty album or a missing listener makes this do nothing.
        if (album.paths.size() > 0 && listener != null) {
            listener.onItemClick(album.paths.get(0), segmentAt(0));
        }
    }

    @Override
    public int getCount() {
        return album.paths.size();
    }

    @Override
    public Object getItem(int position) {
        return album.paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_grid, parent, false);
        }
        ImageView thumb = (ImageView) convertView.findViewById(R.id.iv_video_thumb);
        TextView duration = (TextView) convertView.findViewById(R.id.tv_video_duration);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_video_check);
        // Cells are reused, so every view and listener is set again from this position.
        final String path = album.paths.get(position);

        loadThumbnail(thumb, path);
        duration.setText(UiUtils.formatDuration(parseLong(album.durations.get(position))));
        // A path can be selected under the all-videos album or under its folder's album, so the
        // check reads whichever album holds it, and the cell shows checked in either grid.
        check.setChecked(holderOf(path).selectedPaths.contains(path));
        // A click listener is used rather than a checked-change one, so setChecked above does not
        // report to the listener while binding.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The box has already toggled, so isChecked is the new state. holderOf is
                    // asked again at click time because the selection may have moved since the
                    // bind.
                    listener.onCheckedChanged(check, check.isChecked(), holderOf(path), path, segmentAt(position));
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(path, segmentAt(position));
                }
            }
        });
        return convertView;
    }

    /** The selector's album whose selection holds path, else this one. */
    private PhotoSelectorConfig holderOf(String path) {
        // Casts the context to PhotoSelectorActivity, so any other context throws
        // ClassCastException. Albums are searched in the map's order, and the first one holding
        // the path wins.
        for (PhotoSelectorConfig other : ((PhotoSelectorActivity) context).albumMap.values()) {
            if (other.selectedPaths.contains(path)) {
                return other;
            }
        }
        return album;
    }

    /**
     * The whole video at position as a segment (0 to its duration).
     */
    private VideoSegment segmentAt(int i) {
        // A duration of "12500" gives a segment from 0 to 12500 ms, and text that does not parse
        // gives an end of 0. The type list fills the title slot and the name is left null, so
        // getName falls back to the path.
        String duration = album.durations.get(i);
        return new VideoSegment(album.paths.get(i), album.types.get(i), album.dates.get(i), duration,
                album.sizes.get(i), null, 0L, parseLong(duration));
    }

    private static long parseLong(String value) {
        try {
            // Null and bad text both throw NumberFormatException here, and both give 0.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shows a frame of the video in the view, read off the main thread. The view's tag keeps the
     * path, so a recycled view only gets the frame of its latest video.
     */
    public static void loadThumbnail(final ImageView view, final String path) {
        // Tagged under a resource-id key so any other tags on the view are kept; the image is
        // cleared first so a reused view never shows the previous video's frame while the new one
        // loads.
        view.setTag(R.id.iv_video_thumb, path);
        view.setImageBitmap(null);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Runs on the thread pool, so many cells load at once instead of one after another
                // on AsyncTask's default serial executor.
                return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null frame from an unreadable video leaves the view blank, and a view since
                // retagged for another path ignores this late result.
                if (bitmap != null && path.equals(view.getTag(R.id.iv_video_thumb))) {
                    view.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
