/*
 * Scans an activity's view tree on the main thread to find the visible page, handing each kind of
 * container to a visitor. observe debounces calls: it cancels any queued scan, points the single
 * shared ScanTask at the new activity and reposts it 300 ms later, so a burst of calls yields one
 * scan of the latest activity. The scan walks the decor view depth first, sending ViewGroups to
 * visit and leaf views to visitEditText, then flushes all four visitors so each applies what it
 * collected.
 */
package com.c.a.a.page;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tracking.sdk.core.context.TrackingContext;
import com.c.a.a.page.visitor.FragmentTrackVisitor;
import com.c.a.a.page.visitor.FragmentVisitor;
import com.c.a.a.page.visitor.PagerVisitor;
import com.c.a.a.page.visitor.ViewVisitor;
import com.c.a.a.page.visitor.Visitor;
import com.syvaria.tracking.Logger;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class PageObserver {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One task instance serves every activity, so its visitors keep their state from one scan to
     * the next.
     */
    private static ScanTask scanTask = new ScanTask();

    public static void observe(Activity activity) {
        handler.removeCallbacks(scanTask);
        scanTask.setActivity(activity);
        handler.postDelayed(scanTask, 300L);
    }

    static class ScanTask implements Runnable {
        private Visitor fragmentVisitor;
        private Visitor pagerVisitor;
        private Visitor viewVisitor;
        private Visitor fragmentTrackVisitor;
        /**
         * Held weakly so a queued scan does not keep a finished activity alive; run skips the scan
         * once it is collected.
         */
        private WeakReference<Activity> activityRef;

        public ScanTask() {
            fragmentVisitor = new FragmentVisitor();
            pagerVisitor = new PagerVisitor();
            viewVisitor = new ViewVisitor();
            fragmentTrackVisitor = new FragmentTrackVisitor();
        }

        /**
         * Runs only after a full traversal, and the visitors apply their pending page changes in
         * this fixed order.
         */
        void flush() {
            fragmentVisitor.flush();
            pagerVisitor.flush();
            viewVisitor.flush();
            fragmentTrackVisitor.flush();
        }

        public void setActivity(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }


        void visitEditText(View v, Activity activity) {
            if (v != null && v.isShown() && v instanceof EditText) {
                TrackingContext.getInstance().registerEditText((EditText) v);
                viewVisitor.visit(activity, v, null);
            }
        }

        /**
         * Children are pushed in index order and popped in reverse, so a group's last child is
         * visited first. A group's children are pushed only when visit returns false; visitors may
         * push a substitute subtree, such as a fragment's view, onto the same stack.
         */
        void traverse(View[] views, Activity activity) {
            // DFS
            for (View root : views) {
                if (root == null) {
                    continue;
                }
                Stack<View> stack = new Stack<>();
                stack.push(root);
                while (!stack.isEmpty()) {
                    View top = stack.pop();
                    if (!(top instanceof ViewGroup)) {
                        visitEditText(top, activity);
                    } else {
                        boolean breakFlag = visit(top, activity, stack);
                        if (!breakFlag) {
                            // 继续遍历子元素
                            ViewGroup viewGroup = (ViewGroup) top;
                            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                                stack.push(viewGroup.getChildAt(i));
                            }
                        }
                    }
                }
            }
        }

        // returns true when the children of the view should not be traversed
        boolean visit(View view, Activity activity, Stack<View> stack) {
            // A null or hidden view returns true and prunes its subtree. Fragment pagers are
            // tested before plain pagers because both are ViewPager instances.
            if (view != null && view.isShown()) {
                if (view instanceof ViewPager && PageHelper.isFragmentPager((ViewPager) view)) {
                    return fragmentVisitor.visit(activity, view, stack);
                } else if (view instanceof ViewPager) {
                    return pagerVisitor.visit(activity, view, stack);
                } else if (TrackingContext.getInstance().isPageView(activity, view) && TrackingContext.getInstance().getPageObject(activity, view) != null) {
                    return fragmentTrackVisitor.visit(activity, TrackingContext.getInstance().getPageObject(activity, view), stack);
                } else {
                    // Ordinary groups go to the view visitor and their children are still
                    // traversed.
                    viewVisitor.visit(activity, view, null);
                    return false;
                }
            }
            return true;
        }

        @Override
        public void run() {
            try {
                if (activityRef.get() == null) {
                    Logger.logError("TRK.PageObserver", "mActivity == null");
                    return;
                }
                traverse(new View[]{activityRef.get().getWindow().getDecorView()}, activityRef.get());
                flush();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
