/*
 * Collects image targets for a page off the main thread. Each submit call queues one job on a
 * single worker thread. The job skips nodes it has already handled and builds a ClickTarget for
 * each new image. It attaches a picture hash taken from ViewHashCache, or computed and then cached
 * there, and saves the list once it holds any target.
 */
package com.syvaria.tracking;

import android.widget.ImageView;

import com.c.a.a.d.exposure.ExposureTracker;
import com.tracker.android.sdk.model.ClickTarget;
import com.tracker.android.sdk.model.ClickTargetList;
import com.tracker.android.sdk.model.ViewNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Hashes the pictures of the pending ImageViews off the main thread, adds them to the page's targets and stores the
 * targets. A view is hashed and stored once: later scans of its page hand it over again.
 */
public class EventExecutor {
    private static final EventExecutor instance = new EventExecutor();
    /**
     * One worker thread runs the jobs in submit order, and seen is touched only inside those jobs,
     * so the plain HashSet is only ever used from that one thread.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Set<Integer> seen = new HashSet<>();

    public static EventExecutor getInstance() {
        return instance;
    }

    public void submit(final ClickTargetList list, final List<ViewNode> pendingImages) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (list.events == null) {
                    list.events = new ArrayList<>();
                }
                for (ViewNode node : pendingImages) {
                    // Keyed by the node's hashCode: add returns false for a key seen before, so
                    // different nodes with equal hash codes are skipped as well.
                    if (!seen.add(node.hashCode())) {
                        continue;
                    }
                    // A node that throws, including a view that is not an ImageView, is logged and
                    // skipped; its key stays in seen, so it is never tried again.
                    try {
                        ImageView view = (ImageView) node.view;
                        ClickTarget target = ExposureTracker.createViewEvent(node);
                        String hash = ViewHashCache.cache.get(ViewHashCache.keyOf(view));
                        if (hash == null) {
                            hash = ViewHashCache.computeHash(view);
                            ViewHashCache.cache.put(ViewHashCache.keyOf(view), hash);
                        }
                        target.imageHash = hash;
                        list.events.add(target);
                    } catch (Throwable e) {
                        Logger.logStackTrace(e);
                    }
                }
                // Events already in the list count too, so a list that arrived with targets is
                // saved even when every node was skipped.
                if (!list.events.isEmpty()) {
                    ViewUtil.saveTargets(list);
                }
            }
        });
    }
}
