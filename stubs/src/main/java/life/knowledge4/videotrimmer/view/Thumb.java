// Replacement for the K4LVideoTrimmer library's (life.knowledge4.videotrimmer, an Android library that
// can't be had here) thumb of a range bar: its index, value (0..100), position (px), picture and last
// touch x.
package life.knowledge4.videotrimmer.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class Thumb {

    private final int index;
    private final Bitmap bitmap;
    private final int widthBitmap;
    private final int heightBitmap;
    private float val;
    private float pos;
    private float lastTouchX;

    Thumb(int index, Bitmap bitmap, int width, int height) {
        this.index = index;
        this.bitmap = bitmap;
        this.widthBitmap = width;
        this.heightBitmap = height;
    }

    /** Two thumbs, index 0 with the left picture and index 1 with the right one. */
    public static List<Thumb> initThumbs(Resources resources, int leftRes, int rightRes) {
        List<Thumb> thumbs = new ArrayList<>();
        Bitmap left = toBitmap(resources.getDrawable(leftRes));
        Bitmap right = toBitmap(resources.getDrawable(rightRes));
        thumbs.add(new Thumb(0, left, left.getWidth(), left.getHeight()));
        thumbs.add(new Thumb(1, right, right.getWidth(), right.getHeight()));
        return thumbs;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static int getWidthBitmap(List<Thumb> thumbs) {
        return thumbs.get(0).getWidthBitmap();
    }

    public static int getHeightBitmap(List<Thumb> thumbs) {
        return thumbs.get(0).heightBitmap;
    }

    public int getIndex() {
        return index;
    }

    public float getVal() {
        return val;
    }

    public void setVal(float val) {
        this.val = val;
    }

    public float getPos() {
        return pos;
    }

    public void setPos(float pos) {
        this.pos = pos;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getLastTouchX() {
        return lastTouchX;
    }

    public void setLastTouchX(float lastTouchX) {
        this.lastTouchX = lastTouchX;
    }

    public int getWidthBitmap() {
        return widthBitmap;
    }
}
