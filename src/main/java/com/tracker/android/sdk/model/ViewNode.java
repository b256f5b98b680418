/*
 * Describes one view reported by ViewUtil.traverseViews. Equality and hashing use only the view's
 * identity, its path and its index, so nodes can be kept in hash sets and matched across
 * traversals.
 */
package com.tracker.android.sdk.model;

import android.view.View;

/**
 * A view found in a traversal. Its hashCode is the same for the same view at the same place in every traversal.
 */
public class ViewNode {
    public View view;
    public String content;
    public String path;
    public int index;
    public int position;
    public String objectInfo;

    @Override
    public int hashCode() {
        // identityHashCode matches the identity test in equals, and a null path hashes as the text
        // "null", just as equals compares String.valueOf(path).
        return (System.identityHashCode(view) * 31 + String.valueOf(path).hashCode()) * 31 + index;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ViewNode)) {
            return false;
        }
        ViewNode other = (ViewNode) o;
        return other.view == view && other.index == index && String.valueOf(path).equals(String.valueOf(other.path));
    }
}
