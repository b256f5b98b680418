/*
 * Captures the app's visible views into a JPEG whose width is scaled to about 720 pixels,
 * optionally marking one area with a highlight box, and returns the bytes. initMetrics must run
 * first: it sets the screen size, scale and scaled size that captureViews reads, and it builds the
 * fallback failure image. captureImage calls compressCapture, which calls captureViews. Before
 * initMetrics succeeds the sizes are -1, so createBitmap throws, the exception is caught,
 * failBitmap is still null, and captureImage returns an empty array.
 */
package com.alletro.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.alletro.sdk.lib.core.SdkContext;
import com.c.a.a.d.exposure.ViewFilter;
import com.syvaria.tracking.DimenUtil;
import com.syvaria.tracking.ViewUtil;

import java.io.ByteArrayOutputStream;

/**
 * 屏幕截图帮助类.
 */
public class ScreenshotUtil {
    /**
     * Small white image with the failure notice text, built by initMetrics and JPEG-encoded at
     * quality 50 by compressCapture whenever capturing throws; it stays null until initMetrics has
     * run fully.
     */
    private static Bitmap failBitmap;
    private static boolean initialized = false;
    /**
     * The sizes and the scale stay at -1 until initMetrics succeeds, so the getters below return
     * -1 before that.
     */
    private static int screenWidth = -1;
    private static int scaledWidth = -1;
    private static int screenHeight = -1;
    private static int scaledHeight = -1;
    private static double scale = -1;
    private static float maxTextWidth = -1;
    private static float minTextHeight = -1;

    /**
     * Draws each eligible view into one bitmap of the scaled size, placing each at its on-screen
     * position; views later in the array paint over earlier ones.
     */
    static Bitmap captureViews(final View[] viewToCaptures) {
        Bitmap bitmap = Bitmap.createBitmap(ScreenshotUtil.getScaledWidth(), ScreenshotUtil.getScaledHeight(), Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas lets views be drawn in full-screen pixel coordinates while they land
        // in the smaller bitmap; with scale 0.5, a view at screen x=400 lands at bitmap x=200.
        canvas.scale((float) ScreenshotUtil.getScale(), (float) ScreenshotUtil.getScale());

        int[] locs = new int[2];
        // More than one root view is taken as a dialog being shown, which ViewUtil.shouldCapture
        // uses to decide which views to keep.
        boolean isDialog = ViewUtil.countRootViews(viewToCaptures) > 1;
        for (View view : viewToCaptures) {
            // Floating overlay views such as TagFloatView are skipped, so the markers they draw
            // never appear in the screenshot.
            if (view instanceof FloatBaseView) {
                continue;
            }

            if (view.getVisibility() == View.VISIBLE && view.getWidth() != 0 && view.getHeight() != 0) {
                int filterResult = ViewFilter.getInstance().classify(view);
                if (ViewUtil.shouldCapture(view, filterResult, isDialog)) {
                    Object tagToFilter = view.getTag();
                    // Views tagged with the exact string "DO_NOT_DRAW" are left out of the
                    // picture.
                    if (tagToFilter == null || !"DO_NOT_DRAW".equals(tagToFilter)) {
                        view.getLocationOnScreen(locs);

                        // The translate must be undone with restore after each view; without it
                        // the offsets of successive views would add up.
                        canvas.save(Canvas.MATRIX_SAVE_FLAG);
                        canvas.translate(locs[0], locs[1]);
                        view.draw(canvas);
                        canvas.restore();
                    }
                }
            }
        }
        return bitmap;
    }



    static void initMetrics() {
        // The work runs once; initialized is set only after the metrics are stored, so an early
        // return below lets a later call try again.
        if (!initialized ) {
            SdkContext sdkContext = SdkContext.getInstance();
            if (sdkContext == null) {
                return;
            }
            Context ctx = sdkContext.getContext();
            if (ctx == null) {
                return;
            }
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            // From API 17, getRealMetrics includes the system bar areas, so the size matches what
            // getLocationOnScreen coordinates span.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(metrics);
            } else {
                display.getMetrics(metrics);
            }
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            // 截图宽度统一缩放到 720 像素
            scale = 720.0 / screenWidth;

            // For example, a 1440x3200 screen gives scale 0.5 and a 720x1600 capture.
            scaledWidth = (int) (screenWidth * (scale));
            scaledHeight = (int) (screenHeight * (scale));

            initialized = true;

            // 圈选文本相关
            minTextHeight = DimenUtil.dpToPx(ctx, 100f);
            maxTextWidth = screenWidth - DimenUtil.dpToPx(ctx, 50f);
            TextPaint textPaint = new TextPaint();
            // A 2dp margin in pixels; at density 3 the margin is 6 px and the text size is 42 px.
            int pad = (int) (2 * metrics.density);
            Rect noticeRect = new Rect();
            String txt = "截图失败";
            textPaint.setAntiAlias(true);
            textPaint.setColor(0xff333333);
            textPaint.setTextSize(14 * metrics.density);
            textPaint.getTextBounds(txt, 0, txt.length(), noticeRect);
            // The bitmap is the measured text bounds plus the margin on each side.
            failBitmap = Bitmap.createBitmap(noticeRect.width() + 2 * pad, noticeRect.height() + 2 * pad, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(failBitmap);
            canvas.drawColor(0xffffffff);
            // The text baseline is placed at the bounds height, so the glyphs sit inside the top
            // part of the white image.
            canvas.drawText(txt, pad, noticeRect.height(), textPaint);
        }
    }

    /**
     * 截取屏幕画面
     *
     * @param viewToCaptures 目标 View
     * @return 截取的二进制画面
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static byte[] captureImage(View[] viewToCaptures, RectF areaRect) {
        byte[] bitmapBuff = compressCapture(viewToCaptures, areaRect);

        // Callers never get null: a failure with no fallback image yields an empty array.
        if (bitmapBuff == null) {
            bitmapBuff = new byte[0]; // 填充空值
        }

        return bitmapBuff;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * 获取压缩过的屏幕宽度
     */
    public static int getScaledWidth() {
        return scaledWidth;
    }

    /**
     * 获取压缩过的屏幕高度
     */
    public static int getScaledHeight() {
        return scaledHeight;
    }

    /**
     * 获取屏幕截图的压缩率
     */
    public static double getScale() {
        return scale;
    }

    private static byte[] compressCapture(View[] viewToCaptures, RectF areaRect) {
        byte[] bitmapBuff = null;

        try {
            Bitmap originBitmap = captureViews(viewToCaptures);
            // This Canvas has no scale applied, so areaRect is in the pixels of the scaled bitmap,
            // not screen pixels. A translucent fill (alpha 0x4C) is drawn first, then a more
            // opaque 1dp outline, both with 3dp corners.
            if (areaRect != null) {
                Canvas canvas = new Canvas(originBitmap);
                Context sysContext = SdkContext.getInstance().getContext();
                Paint rectPaint = new Paint();
                float radius = DimenUtil.dpToPx(SdkContext.getInstance().getContext(), 3f);
                rectPaint.setColor(0x4CFF4824);
                canvas.drawRoundRect(areaRect, radius, radius, rectPaint);
                rectPaint.setStyle(Paint.Style.STROKE);
                float borderWidth = DimenUtil.dpToPx(sysContext, 1);
                rectPaint.setStrokeWidth(borderWidth);
                rectPaint.setColor(0xE5FF4824);
                canvas.drawRoundRect(areaRect, radius, radius, rectPaint);
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // 获取 Bitmap 原始数据，根据质量压缩到 0 ～ 100 百分比
            originBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);

            // 释放 Bitmap 占用内存
            originBitmap.recycle();
            bitmapBuff = outputStream.toByteArray();
            outputStream.close();
        } catch (Exception e) {
            // Any exception during capture, drawing or encoding falls back to the failure image;
            // if initMetrics never finished, the result stays null.
            if (failBitmap != null) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                failBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                bitmapBuff = outputStream.toByteArray();
            }
        }
        return bitmapBuff;
    }


}
