/*
 * Turns raw touches on a RecyclerView into tap and long-press callbacks on the item under the
 * finger. Every event goes to a GestureDetectorCompat. Its listener finds the child view at the
 * event's coordinates and passes that child's holder to onTapItem or onLongPressItem, which are
 * empty hooks a subclass overrides. The shared AppConstants.skipLongPress flag is cleared on each
 * touch-down, so code that sets it during a gesture cancels that gesture's long press.
 */
package com.garteto.videocropped.activity.touch;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garteto.videocropped.adapter.ItemEventListener;
import com.garteto.videocropped.constans.AppConstants;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;

    public RecyclerTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
    }

    public void onTapItem(ItemEventListener.ItemViewHolder holder) {
    }

    public void onLongPressItem(ItemEventListener.ItemViewHolder holder) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returns false so the gesture is only observed; the RecyclerView and its children still
        // receive and handle every event.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("zhangsan", "onDown: ======");
            AppConstants.skipLongPress = false;
            return super.onDown(e);
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            Log.d("zhangsan", "onLongPress: ======");
            // Because onDown resets skipLongPress, setting it to true between the down event and
            // the long-press timeout suppresses this callback for the current gesture only.
            if (AppConstants.skipLongPress) {
                return;
            }
            View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            if (child != null) {
                // The cast requires each holder in the adapter to be an
                // ItemEventListener.ItemViewHolder; any other holder type throws
                // ClassCastException.
                ItemEventListener.ItemViewHolder holder = (ItemEventListener.ItemViewHolder) recyclerView.getChildViewHolder(child);
                onLongPressItem(holder);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (view != null) {
                ItemEventListener.ItemViewHolder holder = (ItemEventListener.ItemViewHolder) recyclerView.getChildViewHolder(view);
                onTapItem(holder);
            }
            // Returns true even when no child lies under the tap, so the detector reports the tap
            // as consumed.
            return true;
        }
    }
}
