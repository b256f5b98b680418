/*
 * visit returns true to skip the view's children; flush applies collected state.
 */
package com.c.a.a.page.visitor;

import android.app.Activity;
import android.view.View;

import java.util.Stack;

public interface Visitor {
    boolean visit(Activity activity, Object object, Stack<View> stack);
    boolean flush();
}
