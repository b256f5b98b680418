/*
 * Enables long-press drag and swipe-to-dismiss for a RecyclerView backed by ClipAdapter,
 * forwarding moves to its onItemMove and swipes to its onItemDismiss. Directions depend on the
 * layout manager: horizontal lists are swiped up and vertical lists are swiped left. While a drag
 * or swipe is active the item is stretched to 1.2 horizontally. During a swipe its contents are
 * scrolled instead of the view being translated, and clearView resets scale, alpha and scroll when
 * the gesture ends.
 */
package com.garteto.videocropped.activity.touch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.garteto.videocropped.adapter.ClipAdapter;

public class SwipeDismissCallback extends ItemTouchHelper.Callback {
    private ClipAdapter listener;

    private int defaultBackground = Color.parseColor("#000000");  //000000
    private int selectedBackground = Color.parseColor("#12111a");  //12111a

    public SwipeDismissCallback(ClipAdapter listener) {
        this.listener = listener;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Alpha, the X scale of onSelectedChanged and the content scroll of a swipe are restored
        // here; the background is left as it is.
        viewHolder.itemView.setAlpha(1.0f);
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.scrollTo(0, 0);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 设置拖拽和侧滑的方向
        int dragFlags;
        int swipeFlags;
        // Grids drag in all directions and cannot be swiped; layout managers other than grid or
        // linear get no movement at all.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                // Horizontal strips (the cut screen's clips) dismiss with an up swipe.
                swipeFlags = ItemTouchHelper.UP;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT;
            }
        } else {
            dragFlags = 0;
            swipeFlags = 0;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            // Scrolls the item's contents opposite to the offset instead of moving the view: dX of
            // -80 gives scrollTo(80, 0), which shifts the contents 80 pixels left. The default
            // drawing is skipped in this state.
            viewHolder.itemView.scrollTo(-(int) dX, 0);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // A null adapter refuses the move. Otherwise the adapter positions of the dragged and
        // target holders go to ClipAdapter.onItemMove, and returning true reports the move as
        // done.
        if (listener == null) return false;
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        listener.onItemMove(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Covers both the drag and swipe states; clearView resets the widening.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setScaleX(1.2f);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Passes the swiped item's current adapter position to ClipAdapter.onItemDismiss.
        int position = viewHolder.getAdapterPosition();
        listener.onItemDismiss(position);
    }
}
