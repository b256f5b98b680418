/*
 * Binds each VideoSegment to a row with a thumbnail, name, trimmed length and range bar, and adds
 * one extra row for adding videos. Range-bar events go to the TrimListener, and the segments
 * themselves carry the trim state. onItemMove and onItemDismiss reorder or remove segments in the
 * shared list and notify the RecyclerView. The add row stays last because the item count is always
 * the list size plus one.
 */
package com.garteto.videocropped.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteto.videocropped.constans.AppConstants;
import com.garteto.videocropped.utils.UiUtils;
import com.garteto.videocropped.video_selector.VideoGridAdapter;
import com.garteto.videocropped.video_selector.VideoSegment;
import com.lixiangdonewg.viewcutter.R;

import java.util.ArrayList;
import java.util.Collections;

import life.knowledge4.videotrimmer.view.RangeSeekBarView;

/**
 * The merge screen's clip list, in merge order, followed by an "add videos" row. Each clip row
 * has a range bar (values 0..100 of the clip's duration) whose released thumb stores the trimmed
 * start or end into the clip's VideoSegment.
 */
public class ItemEventListener extends RecyclerView.Adapter<ItemEventListener.ItemViewHolder> {

    public interface TrimListener {
        void onSeekStart(RangeSeekBarView rangeSeekBarView, int type, float value);

        void onSeekStop(RangeSeekBarView rangeSeekBarView, int type, float value, String videoPath, long startMillis, long endMillis);

        void onSeekChanged(RangeSeekBarView rangeSeekBarView, int type, float value);

        /** isClick is true for the "add videos" row. */
        void onClick(ArrayList<VideoSegment> items, String videoPath, long startMillis, long endMillis, boolean isClick);
    }

    /**
     * TYPE_CLIP is used for positions inside the list, and TYPE_ADD for the one extra position
     * after it.
     */
    private static final int TYPE_CLIP = 0;
    private static final int TYPE_ADD = 1;

    private Context context;
    private ArrayList<VideoSegment> items;
    private TrimListener trimListener;

    public ItemEventListener(Context context, ArrayList<VideoSegment> items) {
        this.context = context;
        // The list is used as given, so edits made here change the caller's list.
        this.items = items;
    }

    public void setTrimListener(TrimListener trimListener) {
        this.trimListener = trimListener;
    }

    public ArrayList<VideoSegment> getItems() {
        return items;
    }

    /**
     * Moves a clip one step at a time, so the clips in between shift. The "add videos" row stays
     * last.
     */
    public void onItemMove(int from, int to) {
        // A from or to equal to items.size() is the add row, so such moves are ignored and the add
        // row is never displaced. With 3 clips, a move to position 3 returns without changes.
        if (from >= items.size() || to >= items.size()) {
            return;
        }
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
    }

    public void onItemDismiss(int position) {
        // The segment leaves the shared list at once, unlike ClipAdapter, which waits for its
        // listener.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the list size is the add row; getItemCount makes that exactly
        // one position.
        return position < items.size() ? TYPE_CLIP : TYPE_ADD;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_CLIP ? R.layout.item_merge_clip : R.layout.item_merge_add;
        return new ItemViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (trimListener != null) {
                        // The add row reports the whole list with no path and zero times, and the
                        // true flag marks it as the add tap.
                        trimListener.onClick(items, null, 0, 0, true);
                    }
                }
            });
            return;
        }
        final VideoSegment item = items.get(position);
        // The duration is stored as a string. A value that does not parse reads as 0, and the
        // thumbs are then not set from the segment.
        final long duration = parseLong(item.getDuration());
        VideoGridAdapter.loadThumbnail(holder.thumb, item.getPath());
        holder.name.setText(item.getName());
        holder.duration.setText(UiUtils.formatDuration(item.getEndMs() - item.getStartMs()));
        if (duration > 0) {
            // Start and end in milliseconds become percentages of the duration. A 40000 ms clip
            // trimmed to 10000..30000 puts the thumbs at 25 and 75.
            holder.rangeBar.setThumbValue(0, item.getStartMs() * 100f / duration);
            holder.rangeBar.setThumbValue(1, item.getEndMs() * 100f / duration);
        }
        // A new listener is set on every bind, so a recycled bar reports to the segment it now
        // shows, captured through the final item and duration.
        holder.rangeBar.setOnRangeSeekBarListener(new RangeSeekBarView.OnRangeSeekBarListener() {
            @Override
            public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
                // The flag is raised as soon as a thumb drag starts, before the listener hears of
                // it.
                AppConstants.skipLongPress = true;
                if (trimListener != null) {
                    trimListener.onSeekStart(rangeSeekBarView, index, value);
                }
            }

            @Override
            public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
                if (trimListener != null) {
                    trimListener.onSeekChanged(rangeSeekBarView, index, value);
                }
            }

            @Override
            public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
                // This reverses the bind step: a value of 25 on a 40000 ms clip gives 10000 ms.
                // With a duration of 0, every value gives 0 ms.
                long millis = (long) (value * duration / 100);
                if (index == 0) {
                    item.setStartMs(millis);
                } else {
                    item.setEndMs(millis);
                }
                // The length text updates at once from the stored times, without a rebind.
                holder.duration.setText(UiUtils.formatDuration(item.getEndMs() - item.getStartMs()));
                if (trimListener != null) {
                    trimListener.onSeekStop(rangeSeekBarView, index, value, item.getPath(), item.getStartMs(), item.getEndMs());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra one is the add row, so an empty list still shows it.
        return items.size() + 1;
    }

    private static long parseLong(String value) {
        // Long.parseLong throws NumberFormatException for null as well as for bad text, so both
        // return 0.
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Holder of every row, the "add videos" row included (its clip views are null).
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView name;
        TextView duration;
        RangeSeekBarView rangeBar;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.iv_merge_clip_thumb);
            name = (TextView) itemView.findViewById(R.id.tv_merge_clip_name);
            duration = (TextView) itemView.findViewById(R.id.tv_merge_clip_duration);
            rangeBar = (RangeSeekBarView) itemView.findViewById(R.id.rsb_merge_clip_range);
        }
    }
}
