/*
 * Binds ClipItem entries to strip rows and keeps the list in step with RecyclerView notifications.
 * addClip and removeClip change the list directly. onItemMove reorders the list and forwards the
 * move to the ClipListener. onItemDismiss only redraws the swiped row and passes its position on,
 * leaving removal to a later removeClip call. Row taps report the holder's current adapter
 * position.
 */
package com.garteto.videocropped.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteto.videocropped.activity.model.ClipItem;
import com.lixiangdonewg.viewcutter.R;

import java.util.Collections;
import java.util.List;

/**
 * The cut screen's strip of clips. Moves and swipes come from SwipeDismissCallback; the listener
 * keeps its own clip list in the same order and decides whether a swiped clip is deleted.
 */
public class ClipAdapter extends RecyclerView.Adapter<ClipAdapter.ViewHolder> {

    public interface ClipListener {
        void onItemMove(int from, int to);

        void onClipDelete(int position);

        void onClipSelected(int position);
    }

    private List<ClipItem> items;
    private ClipListener listener;

    /**
     * The list passed in is kept and changed in place, so the caller's list sees every add, remove
     * and move.
     */
    public ClipAdapter(List<ClipItem> items) {
        this.items = items;
    }

    public void setClipListener(ClipListener listener) {
        this.listener = listener;
    }

    public void addClip(android.graphics.Bitmap thumbnail, String duration) {
        items.add(new ClipItem(thumbnail, duration));
        // A new clip is always appended, so its position is the last index.
        notifyItemInserted(items.size() - 1);
    }

    public void removeClip(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public List<ClipItem> getItems() {
        return items;
    }

    /**
     * Moves the clip one step at a time, so the clips in between shift.
     */
    public void onItemMove(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++) {
                // Swapping neighbour by neighbour shifts the clips in between. A,B,C,D with from 1
                // and to 3 becomes A,C,B,D and then A,C,D,B.
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // One notifyItemMoved matches the net change, so the list and the RecyclerView stay in
        // agreement.
        notifyItemMoved(from, to);
        if (listener != null) {
            listener.onItemMove(from, to);
        }
    }

    /**
     * The swiped row comes back; the listener asks and removes the clip when confirmed.
     */
    public void onItemDismiss(int position) {
        // The rebind puts the row back in place, because onBindViewHolder scrolls the item view
        // back to 0,0.
        notifyItemChanged(position);
        if (listener != null) {
            listener.onClipDelete(position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clip, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ClipItem item = items.get(position);
        holder.thumb.setImageBitmap(item.getThumbnail());
        holder.duration.setText(item.getDuration());
        // Clears any scroll offset a swipe left on a recycled view.
        holder.itemView.scrollTo(0, 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, so a row that has moved reports its
                    // current index, not the one it was bound at.
                    listener.onClipSelected(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView duration;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.iv_clip_thumb);
            duration = (TextView) itemView.findViewById(R.id.tv_clip_duration);
        }
    }
}
