// Replacement for the K4LVideoTrimmer library's (life.knowledge4.videotrimmer, an Android library that
// can't be had here) range bar: two thumbs with values 0..100 that the user drags; style 1 shows only
// the first one, as a single marker.
package life.knowledge4.videotrimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RangeSeekBarView extends View {

    /**
     * Unlike the library's listener, this one has no onCreate call for each thumb, and the bar
     * keeps one listener instead of the library's list.
     */
    public interface OnRangeSeekBarListener {

        void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value);

        void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);

        void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);
    }

    private final List<Thumb> thumbs = new ArrayList<>();
    private final int thumbWidth;
    private final Paint thumbPaint = new Paint();
    private final Paint shadePaint = new Paint();
    private int style;
    private int pressed = -1;
    private OnRangeSeekBarListener listener;

    public RangeSeekBarView(Context context) {
        this(context, null);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = (int) (12 * context.getResources().getDisplayMetrics().density);
        thumbs.add(new Thumb(0, null, thumbWidth, 0));
        thumbs.add(new Thumb(1, null, thumbWidth, 0));
        thumbs.get(1).setVal(100);
        thumbPaint.setColor(Color.WHITE);
        shadePaint.setColor(Color.BLACK);
        shadePaint.setAlpha(150);
    }

    public void setOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        this.listener = listener;
    }

    /** 0: two thumbs for a range; 1: the first thumb alone, as a marker. */
    public void setStyle(int style) {
        this.style = style;
        invalidate();
    }

    public void setThumbValue(int index, float value) {
        thumbs.get(index).setVal(value);
        thumbs.get(index).setPos(value / 100 * usableWidth());
        invalidate();
    }

    private float usableWidth() {
        return Math.max(1, getWidth() - thumbWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = thumbs.get(0).getVal() / 100 * usableWidth();
        float right = thumbs.get(1).getVal() / 100 * usableWidth();
        if (style == 0) {
            canvas.drawRect(0, 0, left, getHeight(), shadePaint);
            canvas.drawRect(right + thumbWidth, 0, getWidth(), getHeight(), shadePaint);
            canvas.drawRect(right, 0, right + thumbWidth, getHeight(), thumbPaint);
        }
        canvas.drawRect(left, 0, left + thumbWidth, getHeight(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = -1;
                float best = Float.MAX_VALUE;
                for (int i = 0; i < (style == 1 ? 1 : thumbs.size()); i++) {
                    float center = thumbs.get(i).getVal() / 100 * usableWidth() + thumbWidth / 2f;
                    float distance = Math.abs(x - center);
                    if (distance <= 2 * thumbWidth && distance < best) {
                        best = distance;
                        pressed = i;
                    }
                }
                if (pressed == -1) {
                    return false;
                }
                thumbs.get(pressed).setLastTouchX(x);
                if (listener != null) {
                    listener.onSeekStart(this, pressed, thumbs.get(pressed).getVal());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressed == -1) {
                    return false;
                }
                float value = (x - thumbWidth / 2f) / usableWidth() * 100;
                float min = pressed == 1 ? thumbs.get(0).getVal() : 0;
                float max = pressed == 0 && style == 0 ? thumbs.get(1).getVal() : 100;
                setThumbValue(pressed, Math.max(min, Math.min(max, value)));
                thumbs.get(pressed).setLastTouchX(x);
                if (listener != null) {
                    listener.onSeek(this, pressed, thumbs.get(pressed).getVal());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressed == -1) {
                    return false;
                }
                int index = pressed;
                pressed = -1;
                if (listener != null) {
                    listener.onSeekStop(this, index, thumbs.get(index).getVal());
                }
                return true;
            default:
                return false;
        }
    }
}
