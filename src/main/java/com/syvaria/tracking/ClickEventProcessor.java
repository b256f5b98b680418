/*
 * Computes an image hash for a clicked view off the caller's thread and copies it into the click
 * event and into any matching entries of a target list. processClick drops the click if the view
 * is already gone, and otherwise queues assignViewHash on one background thread, so hashes are
 * computed one at a time in submission order. Hashes are memoized in ViewHashCache keyed by the
 * view, and that cache is wiped once it grows past 100 entries.
 */
package com.syvaria.tracking;

import android.view.View;
import android.widget.ImageView;

import com.tracker.android.sdk.model.ActionEvent;
import com.tracker.android.sdk.model.ClickTarget;
import com.tracker.android.sdk.model.ClickTargetList;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 异步执行点击事件处理，类似于AsyncTask,采用Executor
 */
public class ClickEventProcessor {
    /**
     * Created lazily by the first getInstance call and then reused for every later call.
     */
    private static ClickEventProcessor instance;
    /**
     * A single worker thread means queued hash jobs never run concurrently, so this class only
     * touches the shared cache from that thread.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    private ClickEventProcessor() {}

    public static ClickEventProcessor getInstance() {
        if (instance == null) {
            instance = new ClickEventProcessor();
        }
        return instance;
    }

    /**
     * A target matches only when its path equals the event's path and its index equals the event's
     * index; a null target or a null path never matches.
     */
    private boolean isSameEvent(ClickTarget clickTarget, ActionEvent event) {
        return clickTarget != null && clickTarget.path != null && clickTarget.path.equals(event.path) && clickTarget.index == event.index;
    }

    private void assignViewHash(final WeakReference<View> ref,final ActionEvent event,final ClickTargetList clickTargetList) {
        try {
            // A view that is not an ImageView, or one collected since the click, gives a null iv,
            // which is still passed on to the cache key and hash helpers.
            ImageView iv = ref.get() instanceof ImageView?((ImageView)ref.get()):null;
            if (ViewHashCache.cache.containsKey(ViewHashCache.keyOf(iv))) {
                event.imageHash = ViewHashCache.cache.get(ViewHashCache.keyOf(iv));
            } else {
                event.imageHash = ViewHashCache.computeHash(iv);
                ViewHashCache.cache.put(ViewHashCache.keyOf(iv), event.imageHash);
            }

            Logger.logDebug("Tracker.ClickEventAsyncExecutor","Dhashcode: " + event.imageHash);
            if (null == clickTargetList) {
                return;
            }

            // Every matching entry receives the hash, not just the first.
            for (ClickTarget clickTarget : clickTargetList.events) {
                if (isSameEvent(clickTarget, event)) {
                    clickTarget.imageHash = event.imageHash;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs on every outcome, including the early return for a null list and any thrown
            // error.
            ViewUtil.releaseTargets(clickTargetList,event);
            // Clearing everything keeps the cache bounded: the store that makes it 101 entries
            // triggers a full wipe.
            if (ViewHashCache.cache.size()>100) {
                ViewHashCache.cache.clear();
            }
        }
    }

    public void processClick(final WeakReference<View> ref,final ActionEvent event,final ClickTargetList clickTargetList){
        // Liveness is checked only at submit time; assignViewHash reads the reference again when
        // the job runs.
        if (ref.get()==null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                assignViewHash(ref, event, clickTargetList);
            }
        });
    }
}
