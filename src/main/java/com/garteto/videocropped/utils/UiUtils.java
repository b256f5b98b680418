/*
 * Static helpers for screens: duration and date text, file-extension extraction, status-bar
 * styling by API level, activity launching with 1004 as a no-result code, keyboard show and hide,
 * MaterialDialog message boxes, touch hit-testing and reading manifest meta-data. No state is
 * kept; each call works only on the Activity, Context or view passed in. setup and init both end
 * in setStatusBarColor with the navigationColor resource.
 */
package com.garteto.videocropped.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.lixiangdonewg.viewcutter.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;

public class UiUtils {
    
    /**
     * Splits milliseconds into h, m, s: 3,725,000 ms is 3725 s, giving 5 s, 2 min, 1 h and
     * "1:02:05"; 65,000 ms gives "01:05" because zero hours drop the hour field.
     */
    public static String formatDuration(long millis) {
	int seconds;
	int minutes;
	int hours;

        // Any value under 1000 also yields "00:00" through the arithmetic below; zero just returns
        // early.
        if (millis == 0) {
            return "00:00";
        }

	long secondsAll = millis / 1000;
	seconds = (int) (secondsAll % 60);
	minutes = (int) ((secondsAll / 60) % 60);
	// Hours do not wrap at 24, so 90,000,000 ms gives "25:00:00".
	hours = (int) (secondsAll / 3600);

	Formatter formatter = new Formatter();
	return hours > 0 ?
		formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
		formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public static String formatDate(long time) {
        // A new formatter per call, using the default locale and time zone; zero or negative times
        // are replaced by the current time.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(time <= 0 ? new Date(System.currentTimeMillis()) : new Date(time));
    }

    public static String formatTime(long time, String pattern) {
        // Same rule for non-positive times; an invalid pattern makes SimpleDateFormat throw
        // IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(time <= 0 ? new Date(System.currentTimeMillis()) : new Date(time));
    }

    /**
     * "a/clip.mp4" gives "mp4"; a path with no dot or ending in a dot comes back unchanged, and
     * null or "" are returned as given.
     */
    public static String getFileExtension(String path) {
        if (path != null && path.length() > 0) {
            int i = path.lastIndexOf('.');
            if (i > -1 && i < path.length() - 1) {
                return path.substring(i + 1);
            }
        }

        return path;
    }

    public static void setTransparentStatusBar(Activity activity) {
        // API 21 and up lay content under a transparent status bar; KitKat only adds the
        // translucent flag to the window attributes; older versions do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            activity.getWindow().getDecorView().setSystemUiVisibility(option);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            attributes.flags |= bits;
        }
    }

    /**
     * A screen's first setup: its status bar takes the top bars' colour, as setStatusBarColor does.
     */
    public static void setup(Activity activity) {
        setStatusBarColor(activity, R.color.navigationColor);
    }

    /**
     * Same as setup.
     */
    public static void init(Activity activity) {
        setup(activity);
    }

    public static void showToast(Context context, String text) {
        // The context argument is unused; ToastUtils shows the text on its own.
        ToastUtils.showShort(text);
    }

    /**
     * when request code equals 1004, we don't need to get result
     * or when intent equals NULL, just ignore it......
     */
    public static void startActivityWithRequest(Activity activity, Intent intent, int requestCode) {
        if (intent == null)
            return;

        // Every other code goes to startActivityForResult, so onActivityResult receives it.
        if (requestCode == 1004)
            activity.startActivity(intent);
        else
            activity.startActivityForResult(intent, requestCode);
    }

    /**
     * when request code equals 1004, we don't need to get result
     */
    public static void startActivityOfClass(Activity activity, Class<?> target, int requestCode) {
        // No null check is needed here because the Intent is built from the class.
        Intent intent = new Intent(activity, target);
        if (requestCode == 1004)
            activity.startActivity(intent);
        else
            activity.startActivityForResult(intent, requestCode);
    }

    public static void hideKeyboard(Context context, IBinder token) {
        // A null window token does nothing; HIDE_NOT_ALWAYS leaves a keyboard the user opened
        // explicitly.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showMessageDialog(Context context, String message) {
        // The OK button dismisses the dialog, and a tap outside it also closes it.
        new MaterialDialog.Builder(context).content(message).positiveText(android.R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }).canceledOnTouchOutside(true).show();
    }

    public static void showTitledDialog(Context context, String title, String message) {
        // Same dialog as showMessageDialog with a title added.
        new MaterialDialog.Builder(context).title(title).content(message).positiveText(android.R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }).canceledOnTouchOutside(true).show();
    }

    public static void showKeyboard(EditText editText, Context context) {
        // The keyboard is requested only if the view actually took focus.
        if (editText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * using values/color.xml
     */
    public static boolean setStatusBarColor(Activity activity, int statusColor) {
        // Returns true only when the KitKat branch runs; on API 21 and up, or below KitKat, it
        // returns false even when the color was applied.
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // statusColor must be a color resource id, resolved here into a color value.
                window.setStatusBarColor(activity.getResources().getColor(statusColor));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                result = true;
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= bits;
            }
        } catch (Exception e) {
            // Any failure is printed and the result reached so far is returned.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Only for a non-null EditText can this be true; other views give false. With the view at
     * window x 100 and width 200, an event x of 50 or 300 is outside; the edges themselves count
     * as outside because the comparisons are strict.
     */
    public static boolean isTouchOutsideView(View view, MotionEvent event) {
        boolean outside = false;
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1];
            int bottom = top + view.getHeight(), right = left + view.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                outside = false;
            } else {
                outside = true;
            }
        }

        return outside;
    }

    /**
     * get value seeded in AndroidManifest.xml File.
     */
    public static String getMetaDataString(Context context, String key) {
        // Null context or empty key returns null without touching the PackageManager.
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String dest = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    // Bundle.getString gives null when the key is missing or its value is not a
                    // string, so numeric meta-data comes back null.
                    dest = info.metaData.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If this package cannot be found, the trace is printed and null returned.
            e.printStackTrace();
        }

        return dest;
    }
}
