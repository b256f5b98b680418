/*
 * Lists device music files with name, modification date and size, and keeps at most one selected.
 * The selection lives in the items themselves. A tap flips the tapped item, clears every other
 * one, redraws all rows and then tells the OnItemSelectListener.
 */
package com.garteto.videocropped.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garteto.videocropped.model.music.MusicItem;
import com.garteto.videocropped.utils.UiUtils;
import com.lixiangdonewg.viewcutter.R;

import java.util.ArrayList;

/**
 * Rows of the music library with one selected row. A tap selects the row (index in the shown
 * list, true); a tap on the selected row clears the selection (index, false).
 */
public class MusicAdapter2 extends RecyclerView.Adapter<MusicAdapter2.ViewHolder> {

    public interface OnItemSelectListener {
        void onItemSelect(int index, boolean selected);
    }

    private ArrayList<MusicItem> items;
    private OnItemSelectListener listener;

    public MusicAdapter2(ArrayList<MusicItem> items) {
        this.items = items;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<MusicItem> items) {
        // Only the reference changes and no notify call is made, so the rows keep showing the old
        // data until the caller notifies.
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_library, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MusicItem item = items.get(position);
        holder.name.setText(item.getName());
        // dateModified is in seconds, so it is multiplied by 1000 to get milliseconds. The size is
        // shown in whole KB by integer division, so 5000 bytes shows as 4KB.
        holder.info.setText(UiUtils.formatDate(item.getDateModified() * 1000) + "  " + item.getSize() / 1024 + "KB");
        holder.itemView.setSelected(item.isSelected());
        // Selected rows get a light translucent tint; the others get 0, a transparent background.
        holder.itemView.setBackgroundColor(item.isSelected() ? 0x33FFFFFF : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                // The new state is worked out before all items are cleared, so tapping the
                // selected row turns it off and tapping another row turns that one on.
                boolean select = !items.get(index).isSelected();
                for (MusicItem other : items) {
                    other.setSelected(false);
                }
                items.get(index).setSelected(select);
                // A full refresh is needed because the previously selected row can be anywhere in
                // the list.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemSelect(index, select);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView info;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_music_library_name);
            info = (TextView) itemView.findViewById(R.id.tv_music_library_info);
        }
    }
}
