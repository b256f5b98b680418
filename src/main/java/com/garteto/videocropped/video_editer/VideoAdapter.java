/*
 * Binds the activity's list of VideoSegment items to the My videos grid and turns taps into
 * listener calls. The activity owns items and selectedPaths and passes new ones in through
 * updateData and setSelectedPaths. Neither of those setters, nor setDeleteMode, calls
 * notifyDataSetChanged, so the caller must refresh the list after using them. Each cell's check
 * state is read from selectedPaths at bind time and is never written here.
 */
package com.garteto.videocropped.video_editer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteto.videocropped.utils.UiUtils;
import com.garteto.videocropped.video_selector.VideoGridAdapter;
import com.garteto.videocropped.video_selector.VideoSegment;
import com.lixiangdonewg.viewcutter.R;

import java.util.ArrayList;

/**
 * The "My videos" grid: thumbnail, title, duration, size and date of each video. In delete mode
 * every cell shows a check box (checked when its path is in selectedPaths) whose changes go to
 * onItemCheck; the activity keeps selectedPaths itself.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    public interface VideoItemListener {
        void onItemClick(VideoSegment item);

        void onItemLongClick(VideoSegment item, View v, int position);

        void onItemCheck(VideoSegment item, boolean checked);
    }

    private Context context;
    /**
     * The reference is held as given, so changes the activity makes to the list show at the next
     * bind.
     */
    private ArrayList<VideoSegment> items;
    private ArrayList<String> selectedPaths;
    private boolean deleteMode;
    /** The first selectionLimit rows (the newest videos) are the ones just made; they are marked. */
    private int selectionLimit;
    private VideoItemListener listener;

    public VideoAdapter(Context context, ArrayList<VideoSegment> items, ArrayList<String> selectedPaths) {
        this.context = context;
        this.items = items;
        this.selectedPaths = selectedPaths;
    }

    public void setSelectionLimit(int selectionLimit) {
        this.selectionLimit = selectionLimit;
    }

    public void setItemListener(VideoItemListener listener) {
        this.listener = listener;
    }

    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    public void updateData(ArrayList<VideoSegment> items) {
        this.items = items;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final VideoSegment item = items.get(position);
        VideoGridAdapter.loadThumbnail(holder.thumb, item.getPath());
        holder.title.setText(item.getTitle());
        // Rows below selectionLimit take the accent color and the others black; with a limit of 2,
        // rows 0 and 1 are accented.
        holder.title.setTextColor(context.getResources().getColor(position < selectionLimit ? R.color.accent : R.color.text_black));
        // Duration and date are decimal strings, and text that does not parse shows as 0. The date
        // is stored in seconds, hence the * 1000 for formatDate.
        holder.duration.setText(UiUtils.formatDuration(parseLong(item.getDuration())));
        holder.size.setText(item.getSize() + "KB");
        holder.date.setText(UiUtils.formatDate(parseLong(item.getDate()) * 1000));
        holder.check.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        // A recycled holder is reset here, so a check left over from an earlier item never carries
        // over.
        holder.check.setChecked(selectedPaths.contains(item.getPath()));
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The click has already toggled the box, so isChecked is the new state.
                    listener.onItemCheck(item, holder.check.isChecked());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteMode) {
                    // In delete mode a tap on the cell acts as a tap on the check box:
                    // performClick toggles it and runs the listener above, so both paths report
                    // onItemCheck the same way.
                    holder.check.performClick();
                } else if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    // getAdapterPosition is read at click time, since the position bound earlier
                    // can be stale after items move.
                    listener.onItemLongClick(item, v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Long.parseLong also throws NumberFormatException for null, so both null and bad text give 0.
     */
    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView title;
        TextView duration;
        TextView size;
        TextView date;
        CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.iv_my_video_thumb);
            title = (TextView) itemView.findViewById(R.id.tv_my_video_title);
            duration = (TextView) itemView.findViewById(R.id.tv_my_video_duration);
            size = (TextView) itemView.findViewById(R.id.tv_my_video_size);
            date = (TextView) itemView.findViewById(R.id.tv_my_video_date);
            check = (CheckBox) itemView.findViewById(R.id.cb_my_video_check);
        }
    }
}
