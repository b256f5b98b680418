/*
 * Binds MusicItem rows and passes taps to an OnItemClickListener. The adapter never changes the
 * selection itself. Because the highlight is read from MusicItem.isSelected only while binding, a
 * change made through setSelected shows once the row is rebound.
 */
package com.garteto.videocropped.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteto.videocropped.activity.model.MusicItem;
import com.lixiangdonewg.viewcutter.R;

import java.util.ArrayList;

/**
 * The music screen's rows: icon and name, the chosen row highlighted. Taps go to the listener,
 * which sets the selection.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, TextView musicItem, int position);
    }

    private Context context;
    private ArrayList<MusicItem> items;
    private OnItemClickListener listener;

    public MusicAdapter(Context context, ArrayList<MusicItem> items) {
        this.context = context;
        // The list is kept as given, and rows read it on every bind.
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MusicItem item = items.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.name.setText(item.getName());
        // Selected rows get line_color text and all others white. The row view's selected state is
        // set from the same flag.
        holder.name.setTextColor(context.getResources().getColor(item.isSelected() ? R.color.line_color : R.color.white));
        holder.itemView.setSelected(item.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener gets the row view, its name TextView and the position read at
                    // tap time rather than at bind time.
                    listener.onItemClick(v, holder.name, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_music_icon);
            name = (TextView) itemView.findViewById(R.id.tv_music_name);
        }
    }
}
