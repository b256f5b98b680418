/*
 * Starts the app under Robolectric outside the test run and reports what the home screen shows.
 * main runs the single test through JUnitCore and exits with 0 or 1. The test stocks DCIM/Camera
 * with either the files of the -Dvideos folder or two generated clips, and only then calls
 * AppHost.prepare so the media scan finds them. It launches home, prints its texts, saves a PNG,
 * opens the drawer without animation and repeats the print and save. Finally it prints how many
 * videos the media provider reports.
 */
package com.garteto.videocropped.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lixiangdonewg.viewcutter.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric as its host. It starts the loopback server, gives the app the videos of
 * the folder named by -Dvideos (default: two short clips made with ffmpeg), launches the launcher activity, follows
 * it to the home screen, prints the texts the screen shows and saves pictures of it as target/home.png and, with the
 * drawer open, target/home-drawer.png.
 * Run it with the README's start command; surefire does not pick it up as a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    public static void main(String[] args) {
        // Failures are printed as stack traces, and the exit code says whether the run passed.
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String videos = System.getProperty("videos", "");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // With no folder given, two clips of different shapes are made, 640x360 and 480x480.
        if (videos.isEmpty()) {
            DeviceHost.makeClip(new File(camera, "clip1.mp4"), 640, 360, 4);
            DeviceHost.makeClip(new File(camera, "clip2.mp4"), 480, 480, 3);
        } else {
            for (File f : new File(videos).listFiles()) {
                // Each file in the folder is copied flat into the camera folder under its own
                // name.
                java.nio.file.Files.copy(f.toPath(), new File(camera, f.getName()).toPath());
            }
        }
        AppHost.prepare();
        Activity home = AppHost.launch();
        System.out.println("Screen: " + home.getClass().getSimpleName());
        printTexts(home.getWindow().getDecorView());
        save(home, "home.png");
        DrawerLayout drawer = home.findViewById(R.id.home_drawer);
        // Opening without animation and then idling lets the drawer lay out before it is printed
        // and drawn.
        drawer.openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Drawer:");
        // Only the drawer's second child is walked, so the texts of the content behind it are not
        // repeated.
        printTexts(drawer.getChildAt(1));
        save(home, "home-drawer.png");
        try (android.database.Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                .query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            System.out.println("Videos on the device: " + rows.getCount());
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes draw
        // fill in real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, so "target" must already exist there.
        File png = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are printed, depth first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
