/*
 * Helpers that describe views and walk view trees for the tracking code. getPath, getIndex and
 * getContent give the path, index and text used in click, focus and traversal events.
 * releaseTargets, saveTargets and onEditTextFocus turn these into JSON and store them through
 * EventTracker. traverse and traverseViews walk each tree depth-first with an explicit stack,
 * children pushed in reverse so they come out in child order, and report views to a listener.
 */
package com.syvaria.tracking;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alletro.view.FloatBaseView;
import com.c.a.a.d.exposure.ViewFilter;
import com.track.sdk.core.EventTracker;
import com.alletro.sdk.lib.model.TrackEvent;
import com.tracker.android.sdk.model.ActionEvent;
import com.tracker.android.sdk.model.ClickTarget;
import com.tracker.android.sdk.model.ClickTargetList;
import com.tracker.android.sdk.model.TagUpdateListener;
import com.tracker.android.sdk.model.ViewNode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Stack;

/**
 * View checks and traversals of the SDK. A view's path names its ancestors from the window root down, each with its
 * index in its parent ("/DecorView[0]/LinearLayout[1]/ImageView"); its index is its own index in its parent.
 */
public class ViewUtil {
    public static boolean isDisplayed(View view) {
        return view != null && view.isShown();
    }

    /**
     * Built bottom-up: the view itself is named without an index, and each View ancestor is put in
     * front with its own index in its parent. The loop stops at the first parent that is not a
     * View. For example, an ImageView at index 1 of a LinearLayout that sits at index 0 of a
     * FrameLayout root gives "/FrameLayout[0]/LinearLayout[0]/ImageView".
     */
    public static String getPath(View view) {
        StringBuilder path = new StringBuilder("/").append(name(view));
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            View p = (View) parent;
            path.insert(0, "/" + name(p) + "[" + getIndex(p) + "]");
            parent = p.getParent();
        }
        return path.toString();
    }

    public static int getIndex(View view) {
        ViewParent parent = view.getParent();
        // A root view, whose parent is not a ViewGroup, has index 0.
        return parent instanceof ViewGroup ? ((ViewGroup) parent).indexOfChild(view) : 0;
    }

    public static String getContent(View view) {
        // A TextView's text comes first; when that is empty, or the view is no TextView, the
        // content description is used, and null is returned when both are empty.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (TextUtils.isEmpty(text)) {
            text = view.getContentDescription();
        }
        return TextUtils.isEmpty(text) ? null : text.toString();
    }

    private static String name(View view) {
        Class<?> c = view.getClass();
        // Anonymous classes have an empty simple name, so the walk climbs to the first named
        // superclass; View itself is named, so the loop always ends.
        while (c.getSimpleName().isEmpty()) {
            c = c.getSuperclass();
        }
        return c.getSimpleName();
    }

    /** Stores the finished click, and the target list when there is one. */
    public static void releaseTargets(ClickTargetList clickTargetList, ActionEvent event) {
        // The click is recorded as a "clck" event before the page's target list is saved as "imp",
        // so the click comes first in storage. JSONObject.put with a null value removes the key,
        // so a click without content or imageHash simply lacks those keys.
        try {
            JSONObject json = new JSONObject();
            json.put("path", event.path);
            json.put("index", event.index);
            json.put("content", event.content);
            json.put("imageHash", event.imageHash);
            EventTracker.getInstance().record("clck", json);
            if (clickTargetList != null) {
                saveTargets(clickTargetList);
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    /** Stores the views seen on a page as one "imp" event. */
    public static void saveTargets(ClickTargetList list) {
        try {
            JSONArray targets = new JSONArray();
            // Each target becomes an object with the same four keys as a click; time, position and
            // objectInfo are not stored.
            for (ClickTarget target : CollectionUtil.nonNull(list.events)) {
                JSONObject t = new JSONObject();
                t.put("path", target.path);
                t.put("index", target.index);
                t.put("content", target.content);
                t.put("imageHash", target.imageHash);
                targets.put(t);
            }
            JSONObject json = new JSONObject();
            // A null page leaves the "page" key out; pageTime is always written.
            json.put("page", list.page);
            json.put("pageTime", list.pageTime);
            json.put("targets", targets);
            EventTracker.getInstance().record("imp", json);
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    /**
     * Counts windows that are present, visible and not one of the SDK's FloatBaseView overlays;
     * invisible or gone roots are not counted.
     */
    public static int countRootViews(View[] roots) {
        int count = 0;
        for (View root : roots) {
            if (root != null && !(root instanceof FloatBaseView) && root.getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns true for every filter result except ViewFilter.IGNORE.
     */
    public static boolean shouldCapture(View root, int filterResult, boolean isDialog) {
        return filterResult != ViewFilter.IGNORE;
    }

    /** Stores a focus change of an EditText. */
    public static void onEditTextFocus(View view) {
        try {
            JSONObject json = new JSONObject();
            json.put("path", getPath(view));
            json.put("index", getIndex(view));
            // hasFocus is read from the view when this runs, not passed in by the caller.
            json.put("hasFocus", view.hasFocus());
            EventTracker.getInstance().record("focus", json);
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    /** Reports every shown view under the roots (the SDK's own overlays left out). */
    public static void traverse(View[] roots, com.alletro.sdk.lib.model.TagUpdateListener listener) {
        for (View root : roots) {
            // Null roots and the SDK's FloatBaseView overlays are skipped, so the SDK's own
            // windows are not reported.
            if (root == null || root instanceof FloatBaseView) {
                continue;
            }
            // The dialog flag is worked out once per root from ViewFilter's classification of the
            // window and copied to every view under it.
            boolean inDialog = ViewFilter.getInstance().classify(root) == ViewFilter.DIALOG;
            Stack<View> stack = new Stack<>();
            stack.push(root);
            while (!stack.isEmpty()) {
                View view = stack.pop();
                // A view that is not shown is skipped along with its whole subtree, since its
                // children are never pushed.
                if (!view.isShown()) {
                    continue;
                }
                TrackEvent event = new TrackEvent();
                event.xpath = getPath(view);
                event.index = getIndex(view);
                event.hasIndex = true;
                event.content = getContent(view);
                event.view = view;
                event.inDialog = inDialog;
                // Every shown view, group or leaf, is reported, each parent before its children.
                listener.onTagUpdate(event);
                pushChildren(view, stack);
            }
        }
    }

    /**
     * Reports each shown leaf, clickable view and WebView under root, leaving out views (and their children) whose
     * tag is viewTag.
     */
    public static void traverseViews(View root, String viewTag, TagUpdateListener listener) {
        Stack<View> stack = new Stack<>();
        stack.push(root);
        while (!stack.isEmpty()) {
            View view = stack.pop();
            // A view tagged with viewTag cuts off its whole subtree; a null viewTag turns this
            // check off.
            if (!view.isShown() || (viewTag != null && viewTag.equals(view.getTag()))) {
                continue;
            }
            // Groups that are not clickable are walked but not reported; leaves, clickable groups,
            // WebViews and views that ViewSupportHelper.isWebView accepts are reported.
            if (!(view instanceof ViewGroup) || view.isClickable() || view instanceof WebView
                    || ViewSupportHelper.isWebView(view)) {
                ViewNode node = new ViewNode();
                node.view = view;
                node.path = getPath(view);
                node.index = getIndex(view);
                node.content = getContent(view);
                // A view with no View parent, such as a root, gets position -1.
                node.position = view.getParent() instanceof View
                        ? ViewSupportHelper.getChildPosition((View) view.getParent(), view) : -1;
                node.objectInfo = view.getClass().getName();
                listener.onViewFound(node);
            }
            // Children of reported views are walked too, so a clickable group and the leaves
            // inside it are all reported.
            pushChildren(view, stack);
        }
    }

    private static void pushChildren(View view, Stack<View> stack) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Pushing the last child first makes the stack pop child 0 first, so children are
            // visited in layout order.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                stack.push(group.getChildAt(i));
            }
        }
    }
}
