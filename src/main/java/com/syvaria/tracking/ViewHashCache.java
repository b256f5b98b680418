/*
 * Turns the picture an ImageView shows into a 64-bit difference hash. The picture is shrunk to 9
 * by 8 pixels and each pixel is turned to gray. Each of the 8 rows then gives 8 bits, each telling
 * whether a pixel is brighter than its right neighbour. Callers look up the cache with keyOf and
 * store the hex string from computeHash under that key; the map's put refuses null, so a failed
 * hash is never kept.
 */
package com.syvaria.tracking;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Difference hash ("dHash", 64 bits as 16 hex digits) of an ImageView's picture, cached by the identity hash of the
 * view's drawable, so a view that shows another picture is hashed again.
 */
public class ViewHashCache {
    /** Keeps no null, so a picture that was not loaded yet is hashed on the next click. */
    public static final Map<Integer, String> cache = Collections.synchronizedMap(new HashMap<Integer, String>() {
        @Override
        public String put(Integer key, String value) {
            // A null value removes the key instead of storing it, so cache.get returns null both
            // for an unknown picture and for one that was not loaded yet.
            return value == null ? remove(key) : super.put(key, value);
        }
    });

    /** The cache key of the picture the view shows now. */
    public static int keyOf(ImageView imageView) {
        // Keys on the drawable's identity, not the view's, so setting a new drawable on the same
        // view gives a new key; a view with no drawable gets the identity hash of null, which is
        // 0.
        return System.identityHashCode(imageView.getDrawable());
    }

    /** Returns null when the view shows no picture. The view's own drawable is not touched. */
    public static String computeHash(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // A missing drawable and a BitmapDrawable without a bitmap both count as no picture.
        if (drawable == null || drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == null) {
            return null;
        }
        Bitmap small;
        if (drawable instanceof BitmapDrawable) {
            // Bitmap.createScaledBitmap with filtering on returns a new 9 by 8 bitmap and leaves
            // the source bitmap alone.
            small = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), 9, 8, true);
        } else {
            // Other drawables are drawn from a mutated copy made from their constant state, so
            // setBounds does not move the drawable the view is showing; without a constant state
            // no copy can be made and the result is null.
            Drawable.ConstantState state = drawable.getConstantState();
            if (state == null) {
                return null;
            }
            Drawable copy = state.newDrawable().mutate();
            small = Bitmap.createBitmap(9, 8, Bitmap.Config.ARGB_8888);
            copy.setBounds(0, 0, 9, 8);
            copy.draw(new Canvas(small));
        }
        long hash = 0;
        // Each row compares columns 0 to 7 with columns 1 to 8, which is why the bitmap is 9 wide;
        // bits shift in from the low end row by row, so the comparison at row 0, column 0 ends up
        // as the top bit.
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                hash <<= 1;
                if (gray(small.getPixel(x, y)) > gray(small.getPixel(x + 1, y))) {
                    hash |= 1;
                }
            }
        }
        // Prints all 64 bits as 16 lowercase hex digits with leading zeros, so a hash of 1 gives
        // 0000000000000001.
        return String.format("%016x", hash);
    }

    private static int gray(int color) {
        // Weighted luminance 0.299R + 0.587G + 0.114B in integer arithmetic; pure red 255 gives
        // 255*299/1000 = 76.
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }
}
