/*
 * A full-screen, non-touchable overlay window that draws boxes over app views matching configured
 * tags. setTags clears old state, keeps messages of type "elem" for the current domain, and
 * addTagIfMatch turns those for the current page into TrackEvent filters in tagList.
 * ViewUtil.traverse then feeds views to TagListener, which adds a TagBoxView child for each match.
 * setFloatType must be called before the first show, because it supplies the window type.
 */
package com.alletro.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.alletro.sdk.lib.core.SdkContext;
import com.alletro.sdk.lib.model.TagMessage;
import com.alletro.sdk.lib.model.TagUpdateListener;
import com.alletro.sdk.lib.model.TrackEvent;
import com.syvaria.tracking.DimenUtil;
import com.syvaria.tracking.ThreadUtil;
import com.syvaria.tracking.ViewUtil;
import com.syvaria.tracking.WindowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag Window 悬浮窗
 */
public class TagFloatView extends FloatBaseView {
    private int floatType;
    private TrackEvent currentTag;
    /**
     * Counts the boxes added while currentTag is set, so their fade-ins start one after another.
     */
    private int animationIndex = 0;
    
    public TagFloatView(Context context) {
        super(context);
    }

    @SuppressLint("RtlHardcoded")
    public void show() {
        // If already attached to a window, the view is only made visible again; otherwise it is
        // added with the screen size from ScreenshotUtil, which is -1 (the value of MATCH_PARENT)
        // if initMetrics has not run.
        if (getParent() != null) {
            setVisibility(View.VISIBLE);
        } else {
            // The not-touchable and not-focusable flags let all touches and key input pass through
            // to the app below the overlay.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(ScreenshotUtil.getScreenWidth(), ScreenshotUtil.getScreenHeight(), floatType, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.setTitle("TagsWindow" + ":" + getContext().getPackageName());
            WindowUtil.getInstance().addView(this,layoutParams);
        }
    }

    /**
     * Tags whose page path is null apply on every page. Tags are dropped when there is no current
     * activity.
     */
    public void addTagIfMatch(TagMessage tag) {
        Activity current = SdkContext.getInstance().getCurrentActivity();
        if (current != null) {
            String currentPageClassName = SdkContext.getInstance().getPageName(current);
            if (tag.filter.pagePath == null || tag.filter.pagePath.equals(currentPageClassName)){
                TrackEvent event = new TrackEvent();
                if (!TextUtils.isEmpty(tag.filter.content)) {
                    event.content = tag.filter.content;
                }
                // Both a missing and an unparsable index become -2, which isSameTag treats as "any
                // index". For example, "3" gives 3, while "abc" gives -2 with hasIndex still true.
                event.hasIndex = !TextUtils.isEmpty(tag.filter.index);
                if (event.hasIndex) {
                    try {
                        event.index = Integer.valueOf(tag.filter.index);
                    } catch (NumberFormatException e) {
                        event.index = -2;
                    }
                } else {
                    event.index = -2;
                }
                event.xpath = tag.filter.xpath;
                tagList.add(event);
            }

        }

    }

    /**
     * Clears both the filters and the drawn boxes, so the overlay is left empty.
     */
    public void clearTags() {
        tagList.clear();
        removeAllViews();
    }

    private TagListener tagListener = new TagListener();
    private List<TrackEvent> tagList = new ArrayList<>();

    private class TagListener implements TagUpdateListener{
        /**
         * The rounded-corner drawables are shared by all the boxes; focus boxes are tinted red and
         * normal boxes yellow, both at the same translucency.
         */
        float radius = DimenUtil.dpToPx(getContext(), 3f);
        ShapeDrawable drawableFocus = new ShapeDrawable(new RoundRectShape(new float[] { radius, radius, radius, radius, radius, radius, radius, radius }, null, null));
        ShapeDrawable drawableNormal = new ShapeDrawable(new RoundRectShape(new float[] { radius, radius, radius, radius, radius, radius, radius, radius }, null, null));

        {
            drawableFocus.getPaint().setColor(0x4CFF4824);
            drawableFocus.getPaint().setStrokeWidth(DimenUtil.dpToPx(getContext(),1));
            drawableFocus.getPaint().setAntiAlias(true);

            drawableNormal.getPaint().setColor(0x4CFFDD24);
            drawableNormal.getPaint().setStrokeWidth(DimenUtil.dpToPx(getContext(),1));
            drawableNormal.getPaint().setAntiAlias(true);
        }

        /**
         * The check is one-way: tag1 is the filter, so its null content or -2 index matches
         * anything, while the xpaths are compared with DimenUtil.matchXPath.
         */
        boolean isSameTag(TrackEvent tag1, TrackEvent tag2) {
            return DimenUtil.matchXPath(tag1.xpath, tag2.xpath) && (tag1.content == null || tag1.content.equals(tag2.content)) && (tag1.index == -2 || tag1.index == tag2.index);
        }

        @Override
        public void onTagUpdate(TrackEvent tag) {
            // With currentTag set, only an exact xpath match counts. Otherwise each tagList entry
            // is checked, so a view matching two entries gets two boxes.
            if (currentTag != null) {
                if (TextUtils.equals(currentTag.xpath, tag.xpath)) {
                    addTagBox(tag);
                }
            }else {
                for (TrackEvent cur : tagList) {
                    if (isSameTag(cur, tag)) {
                        addTagBox(tag);
                    }
                }
            }
        }

        /**
         * The box is added to the overlay before its rect is set; the rect comes from the view's
         * on-screen bounds, worked out with its dialog flag.
         */
        void addTagBox(TrackEvent tag) {
            TagBoxView box = new TagBoxView(getContext());
            box.setBackgroundDrawable(currentTag != null ? drawableFocus : drawableNormal);
            addView(box);
            Rect rect = new Rect();
            DimenUtil.fillRect(tag.view, rect, tag.inDialog);
            box.setTagRect(rect);
            if (currentTag != null) {
                AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(150);
                // Fade-ins are staggered 30 ms apart: the third such box starts at 60 ms and lasts
                // 150 ms.
                alphaAnim.setStartOffset(animationIndex++ * 30);
                box.startAnimation(alphaAnim);
            }
        }
    }

    public void setFloatType(int floatType) {
        this.floatType = floatType;
    }

    public void setTags(List<TagMessage> tagMessages) {

        // Old tags are always cleared first, so passing null or an empty list, or having circling
        // disabled, removes every box.
        clearTags();
        if (tagMessages == null || tagMessages.size() == 0) {
            return;
        }

        if (!SdkContext.getInstance().isCircleEnabled()) {
            return;
        }

        String currentPageName = SdkContext.getInstance().getDomain();
        for (TagMessage tag : tagMessages) {
            //筛选出元素圈选并且是当前页面的tag
            if (tag.eventType.equals("elem") && currentPageName.equals(tag.filter.domain)) {
                addTagIfMatch(tag);
            }
        }
        // Traversing the live views is skipped when no tag applies to the current page.
        if (tagList.size() > 0) {
            ViewUtil.traverse(ThreadUtil.getViews(), tagListener);
        }
    }

    /**
     * Only passes through to the base class; show() relies on it to reveal a window that is
     * already attached.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
