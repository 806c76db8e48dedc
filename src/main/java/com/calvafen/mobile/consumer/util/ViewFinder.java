/*
 * Collects descendants of a ViewGroup by a recursive depth-first walk, matching by runtime class
 * so subclasses of the requested type count.
 */
package com.calvafen.mobile.consumer.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public class ViewFinder {

    /**
     * The root itself is excluded; a matching ViewGroup is listed before its own descendants.
     */
    public static <V> List<V> findChildrenOfType(ViewGroup viewGroup, Class<V> type) {
        List<V> views = new LinkedList<>();
        int count = viewGroup.getChildCount();
        for (int i=0; i<count; i++) {
            View child = viewGroup.getChildAt(i);
            if (type.isAssignableFrom(child.getClass())) {
                //noinspection unchecked
                views.add((V) child);
            }
            if (child instanceof ViewGroup) {
                views.addAll(findChildrenOfType((ViewGroup) child, type));
            }
        }
        return views;
    }

    /**
     * Every view is a View, so this returns all descendants.
     */
    public static List<View> findChildViews(ViewGroup viewGroup) {
        return findChildrenOfType(viewGroup, View.class);
    }
}
