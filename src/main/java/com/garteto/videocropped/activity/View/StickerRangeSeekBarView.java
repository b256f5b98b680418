/*
 * Draws a two-thumb range bar and turns thumb drags into percentage values for listeners.
 * initThumbs loads the thumb bitmaps and paints. The first onMeasure puts the first thumb at the
 * left end with value 0 and the second at maxWidth with value 100. onTouchEvent picks a thumb on
 * ACTION_DOWN, moves it on ACTION_MOVE with clamping so the thumbs never cross, and reports press,
 * move and release. Each move stores a pixel position, which computeThumbValue converts to a
 * percentage. When mode is 0, the area outside the thumbs is shaded and both thumbs are drawn;
 * otherwise only the first thumb is drawn.
 */
package com.garteto.videocropped.activity.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lixiangdonewg.viewcutter.R;

import java.util.ArrayList;
import java.util.List;

import life.knowledge4.videotrimmer.view.Thumb;

public class StickerRangeSeekBarView extends View {


    //SeekBar 模式
    private int mode = 0;

    private static final String TAG = StickerRangeSeekBarView.class.getSimpleName();

    /**
     * The touch code expects two entries: index 0 is the left thumb, and its partner is index 1.
     */
    private List<Thumb> thumbs;
    /**
     * Created by the first addOnRangeChangeListener call, which is why every notify method checks
     * for null.
     */
    private List<RangeSeekBarListener> listeners;

    private int thumbHeight;
    private float thumbWidth;
    private float thumbInset;

    /**
     * Measured width in pixels, set in onMeasure. maxWidth is this value minus thumbWidth, the
     * largest pixel position a thumb can take.
     */
    private int viewWidth;

    private float minPosition;
    private float maxWidth;

    private float maxValue;

    /**
     * True until the first onMeasure has placed the thumbs. Later measures update maxWidth but
     * leave thumb positions alone.
     */
    private boolean needsLayout;

    private final Paint shadePaint = new Paint();
    private final Paint linePaint = new Paint();

    /**
     * Index of the thumb being dragged, or -1 after an ACTION_DOWN that hits no thumb.
     */
    private int selectedIndex = 0;


    /**
     * Receives thumb value changes and touch events of the thumbs
     */
    public interface RangeSeekBarListener {

        void onThumbsChanged(StickerRangeSeekBarView rangeView, int index, float value);

        void onThumbMoved(StickerRangeSeekBarView rangeView, int index, float value);

        void onThumbPressed(StickerRangeSeekBarView rangeView, int index, float value);

        void onThumbReleased(StickerRangeSeekBarView rangeView, int index, float value);

    }

    public StickerRangeSeekBarView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public StickerRangeSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initThumbs();
    }

    /**
     * Converts a pixel position to a percentage of maxWidth, then shifts it by up to one thumb
     * width, also expressed as a percentage. Example with maxWidth 900 and thumbWidth 100:
     * position 450 is 50%, which becomes 55.56 for thumb 0 and 44.44 for thumb 1. Position 0 gives
     * 0 for thumb 0, and position 900 gives 100 for thumb 1. maxWidth is set only in onMeasure, so
     * values computed before measurement are meaningless.
     */
    private float computeThumbValue(int index, float curValue) {
        curValue = curValue * 100 / maxWidth;
        if (index == 0) {
            return curValue + (thumbWidth * curValue / 100) * 100f / maxWidth;
        } else {
            return curValue - ((100F - curValue) * thumbWidth / 100) * 100f / maxWidth;
        }
    }


    /**
     * Get thumb index at current position {@code X}
     * @param X position at X
     * @return index of the thumb at X, or -1 if there is none
     */
    private int getThumbIndexAt(final float X) {
        // The hit range runs from getPos() to getPos() + thumbWidth, with both ends inclusive. The loop does
        // not stop at the first hit, so where ranges overlap, the last thumb in the list wins.
        int index = -1;
        if (this.thumbs.isEmpty()) return index;
        for (int i = 0; i < this.thumbs.size(); i ++) {
            final float maxX = this.thumbs.get(i).getPos() + thumbWidth;
            if (X >= this.thumbs.get(i).getPos() && X <= maxX) {
                index = this.thumbs.get(i).getIndex();
            }
        }
        return index;
    }


    /**
     * Init the list of thumb & others some metrics
     */
    private void initThumbs() {
        this.thumbs = Thumb.initThumbs(getResources(), R.drawable.ic_leftdrag, R.drawable.ic_rightdrag);
        this.thumbWidth = Thumb.getWidthBitmap(this.thumbs);
        this.thumbInset = Thumb.getHeightBitmap(this.thumbs);
        maxValue = 100f;
        // Minimum content height used by onMeasure, and also the height of the shade rectangles.
        this.thumbHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.range_seek_bar_height);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Makes the first onMeasure assign the starting positions and values.
        needsLayout = true;

        int shadeColor = ContextCompat.getColor(getContext(), R.color.blackColor);
        shadePaint.setAntiAlias(true);
        shadePaint.setColor(shadeColor);
        // Alpha 177 out of 255 keeps the black shade partly transparent.
        shadePaint.setAlpha(177);

        int lineColor = ContextCompat.getColor(getContext(), R.color.line_color);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setAlpha(200);
    }

    /**
     * Recomputes the stored value from the thumb's current pixel position and reports it through
     * onThumbMoved. An index at or beyond the list size is ignored.
     */
    private void updateThumb(int thumbIndex) {
        if (thumbIndex < this.thumbs.size() && !this.thumbs.isEmpty()) {
            final Thumb selectedThumb = this.thumbs.get(thumbIndex);
            selectedThumb.setVal(computeThumbValue(thumbIndex, selectedThumb.getPos()));
            notifyThumbMoved(this, thumbIndex, selectedThumb.getVal());
        }
    }



    /**
     * Shades the span left of the first thumb and right of the second, each within thumbWidth of
     * the view edges. Example with viewWidth 1000, thumbWidth 100 and no padding: a first thumb at
     * 200 shades 100 to 300, and a second thumb at 700 shades 700 to 900. A thumb sitting at its
     * outer limit (0 or maxWidth) gets no shade.
     */
    private void drawShade(Canvas canvas) {
        if (this.thumbs.isEmpty()) {
            return;
        }
        for (Thumb thumb : thumbs) {
            if (thumb.getIndex() == 0) {
                float x = thumb.getPos() + getPaddingLeft();
                if (x > minPosition) {
                    Rect rect = new Rect((int) thumbWidth, 0, (int) (x + thumbWidth), thumbHeight);
                    canvas.drawRect(rect, shadePaint);
                }
            } else {
                float x = thumb.getPos() - getPaddingRight();
                if (x < maxWidth) {
                    Rect rect = new Rect((int) x, 0, (int) (viewWidth - thumbWidth), thumbHeight);
                    canvas.drawRect(rect, shadePaint);
                }
            }
        }
    }

    private void notifyThumbsChanged(StickerRangeSeekBarView rangeView, int index, float value) {
        if (null != listeners) {
            for (RangeSeekBarListener listener : listeners) {
                listener.onThumbsChanged(rangeView, index, value);
            }
        }
    }

    private float getThumbValue(int thumbIndex) {
        return this.thumbs.get(thumbIndex).getVal();
    }

    /**
     * Moves a thumb to a pixel position, derives and broadcasts its value, then requests a redraw.
     */
    private void setThumbValue(final int index, float value) {
        this.thumbs.get(index).setPos(value);
        updateThumb(index);
        invalidate();
    }


    /**
     * The first thumb is offset by the left padding and the second by the negative right padding.
     */
    private void drawThumbs(Canvas canvas) {
        if (thumbs.isEmpty()) {
            return;
        }
        for (Thumb thumb : thumbs) {
            if (thumb.getIndex() == 0) {
                canvas.drawBitmap(thumb.getBitmap(), thumb.getPos() + getPaddingLeft(), getPaddingTop(), null);
            } else {
                if (mode == 0) {
                    canvas.drawBitmap(thumb.getBitmap(), thumb.getPos() - getPaddingRight(), getPaddingTop(), null);
                }
            }
        }
    }

    private void notifyThumbMoved(StickerRangeSeekBarView rangeView, int index, float value) {
        if (listeners != null) {
            for (RangeSeekBarListener listener : listeners) {
                listener.onThumbMoved(rangeView, index, value);
            }
        }
    }

    private void notifyThumbPressed(StickerRangeSeekBarView rangeView, int index, float value) {
        if (listeners != null) {
            for (RangeSeekBarListener listener : listeners) {
                listener.onThumbPressed(rangeView, index, value);
            }
        }
    }

    private void notifyThumbReleased(StickerRangeSeekBarView rangeView, int index, float value) {
        if (listeners != null) {
            for (RangeSeekBarListener listener : listeners) {
                listener.onThumbReleased(rangeView, index, value);
            }
        }
    }

    /**
     * Listeners are appended without a duplicate check, so the same listener added twice receives
     * each event twice.
     */
    public void addOnRangeChangeListener(RangeSeekBarListener listener) {

        if (null == listeners) {
            listeners = new ArrayList<>();
        }
        this.listeners.add(listener);
    }



    /**
     * Returns the view's own list, so changes to it or to its thumbs directly affect drawing and
     * touch handling.
     */
    public List<Thumb> getThumbs() {
        return this.thumbs;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shade is drawn before the thumbs so the thumb bitmaps paint over it.
        if (mode == 0) {
            drawShade(canvas);
        }
        drawThumbs(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int minWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        this.viewWidth = resolveSizeAndState(minWidth, widthMeasureSpec, 1);
        // The height is the thumb strip height plus vertical padding, resolved against the
        // parent's constraint.
        final int minHeight = getPaddingBottom() + getPaddingTop() + this.thumbHeight;
        final int viewHeight = resolveSizeAndState(minHeight, heightMeasureSpec, 1);
        setMeasuredDimension(viewWidth, viewHeight);

        minPosition = 0;
        // Rightmost pixel position for a thumb, so that the thumb's bitmap ends at the view's
        // right edge.
        maxWidth = viewWidth - thumbWidth;


        if (!needsLayout) {
            return;
        }


        for (int i = 0; i < this.thumbs.size(); i++) {
            Thumb thumb = this.thumbs.get(i);

            // Thumb 0 starts at position 0 with value 0, and thumb 1 starts at maxWidth with value
            // 100, covering the full range.
            thumb.setVal(i * maxValue);
            thumb.setPos(i * maxWidth);
        }

        // Reports the starting value of the selected thumb, index 0 by default, so listeners see
        // the initial state once.
        notifyThumbsChanged(this, selectedIndex, getThumbValue(selectedIndex));
        needsLayout = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        boolean handled = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A tap outside both thumbs sets -1 and leaves handled false. Returning false for
                // ACTION_DOWN means this view gets no further events from that gesture, so
                // ACTION_MOVE does not run with -1.
                selectedIndex = getThumbIndexAt(x);
                if (selectedIndex != -1) {
                    final Thumb thumbSelected = this.thumbs.get(selectedIndex);
                    // Remembers the finger position so ACTION_MOVE can measure the drag as a
                    // difference from it.
                    thumbSelected.setLastTouchX(x);
                    notifyThumbPressed(this, selectedIndex, thumbSelected.getVal());
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final Thumb thumbSelected = this.thumbs.get(selectedIndex);
                // The partner thumb supplies the limits that keep the two thumbs from crossing.
                final Thumb another = this.thumbs.get(selectedIndex == 0 ? 1 : 0);
                // Example: thumb position 100, last touch at 150 and the finger now at 180 give a
                // change of 30 and a tentative position of 130.
                float valueChanged = x - thumbSelected.getLastTouchX();
                float curValue = thumbSelected.getPos() + valueChanged;

                // The first thumb stops at the partner's getPos() minus getWidthBitmap() and at minPosition. The
                // second stops at the partner's getPos() plus getWidthBitmap() and at maxWidth, so the thumbs never
                // cross. Only an unclamped move passes x to setLastTouchX(x).
                if (selectedIndex == 0) {
                    if (curValue + thumbSelected.getWidthBitmap() >= another.getPos()) {
                        thumbSelected.setPos(another.getPos() - thumbSelected.getWidthBitmap());
                    } else if (curValue <= minPosition){
                        //set minimum value
                        thumbSelected.setPos(minPosition);
                    } else {
                        thumbSelected.setPos(thumbSelected.getPos() + valueChanged);
                        thumbSelected.setLastTouchX(x);
                    }
                } else {
                    if (curValue <= another.getPos() + another.getWidthBitmap()) {
                        thumbSelected.setPos(another.getPos() + thumbSelected.getWidthBitmap());
                    } else if (curValue >= maxWidth) {
                        //set maximum tail value
                        thumbSelected.setPos(maxWidth);
                    } else {
                        thumbSelected.setPos(thumbSelected.getPos() + valueChanged);
                        thumbSelected.setLastTouchX(x);
                    }
                }
                // Converts the new position into a value and notifies onThumbMoved on every move,
                // whether clamped or not.
                setThumbValue(selectedIndex, thumbSelected.getPos());
                invalidate();
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                if (selectedIndex != -1) {
                    final Thumb thumbSelectedUp = this.thumbs.get(selectedIndex);
                    // Reports the value from the last move, or the pressed value if the thumb
                    // never moved.
                    notifyThumbReleased(this, selectedIndex, thumbSelectedUp.getVal());
                    handled = true;
                }
                break;
            default:
                break;
        }
        return handled;
    }
}
