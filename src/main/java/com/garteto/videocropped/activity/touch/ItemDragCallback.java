/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper and forwards each move to an
 * ItemEventListener. The allowed directions depend on the layout manager. Both long-press drag and
 * swipe are switched off here, so a drag starts only when other code calls startDrag on the
 * helper. While dragged, an item gets the selected background and a vertical scale of 1.2;
 * clearView restores alpha, Y scale and the default background once the gesture ends.
 */
package com.garteto.videocropped.activity.touch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;

import com.garteto.videocropped.adapter.ItemEventListener;

public class ItemDragCallback extends ItemTouchHelper.Callback {

    private ItemEventListener listener;

    private int defaultBackground = Color.parseColor("#000000");
    private int selectedBackground = Color.parseColor("#12111a");

    public ItemDragCallback(ItemEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        viewHolder.itemView.setAlpha(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
        viewHolder.itemView.setBackgroundColor(defaultBackground);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 设置拖拽和侧滑的方向
        int dragFlags;
        int swipeFlags;
        // Grids drag in all four directions and horizontal lists drag sideways. Vertical lists
        // drag up and down and name left as the swipe direction, which matters only for a swipe
        // started manually, since isItemViewSwipeEnabled returns false. Other layout managers get
        // no movement.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // 判断是什么方向的列表
            int orientation = ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = 0;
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
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            // Only in the idle state does the view fade with its horizontal offset: dX 50 on a
            // 200-pixel-wide item gives alpha 1 - 50/200 = 0.75. Drag and swipe states use the
            // default drawing, which translates the view.
            float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setScaleX(dY);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // With no listener the move is refused and the item stays in place. Otherwise the two
        // adapter positions go to onItemMove, and returning true makes ItemTouchHelper treat the
        // swap as done.
        if (listener == null) return false;
        // 获取fromPosition和toPosition
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        listener.onItemMove(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the drag state is highlighted; clearView undoes both changes when the interaction
        // ends.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            viewHolder.itemView.setBackgroundColor(selectedBackground);
            viewHolder.itemView.setScaleY(1.2f);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Reached only through a swipe started elsewhere, because isItemViewSwipeEnabled returns
        // false.
        int position = viewHolder.getAdapterPosition();
        listener.onItemDismiss(position);
        Log.d("ViewHolder", "onSwiped: " + viewHolder.itemView.getScrollX());
    }
}
