/*
 * Robolectric tests that build a small activity and check what the tracking SDK records from it.
 * The activity holds three texts, a shown and a gone edit field, and a patterned bitmap image
 * whose click listener calls TrackHook. Before each test SdkContext is started with ACCOUNT. Each
 * test then drives the activity lifecycle, either advancing the main looper or polling with real
 * sleeps, and reads EventTracker's event list. It matches events by their "t" type and matches
 * views by ViewUtil path and index. The tests cover page events and edit-text registration on
 * resume, late exposure, focus and click events with image hashes, one-shot ExposureTracker
 * collection, and DataDecryptor's account-keyed AES.
 */
package com.syvaria.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alletro.sdk.lib.core.SdkContext;
import com.c.a.a.d.exposure.ExposureTracker;
import com.c.a.a.d.exposure.SdkConfig;
import com.garteto.videocropped.utils.ClearEditText;
import com.track.sdk.core.EventTracker;
import com.tracker.android.sdk.model.ClickTarget;
import com.tracker.android.sdk.model.ClickTargetList;
import com.tracking.sdk.aop.hook.TrackHook;
import com.tracking.sdk.core.context.TrackingContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * NATIVE graphics mode makes Bitmap and drawing work on real pixel data rather than Robolectric's
 * legacy shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackingSdkTest {
    /**
     * Account id handed to SdkContext.init before every test.
     */
    static final String ACCOUNT = "acc12345";

    /**
     * The vertical root holds texts 0 to 2, then shown, hidden and image; fields are
     * package-visible so the tests can reach them directly.
     */
    public static class FormActivity extends Activity {
        EditText shown;
        EditText hidden;
        ImageView image;
        TextView[] texts = new TextView[3];

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < texts.length; i++) {
                texts[i] = new TextView(this);
                texts[i].setText("text " + i);
                root.addView(texts[i]);
            }
            // Typed as EditText but built as ClearEditText; the tests expect this one registered,
            // exposed and reporting focus.
            shown = new ClearEditText(this);
            hidden = new EditText(this);
            // GONE from the start, so the tests expect it neither in TrackingContext's edit texts
            // nor in any exposure list.
            hidden.setVisibility(View.GONE);
            root.addView(shown);
            root.addView(hidden);
            // Stripes keep the image from being one flat colour: pixel (0,0) gives 0 and is black,
            // (5,0) gives 35 and is black, (7,0) gives 49 and is white.
            Bitmap bitmap = Bitmap.createBitmap(90, 80, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 90; x++) {
                for (int y = 0; y < 80; y++) {
                    bitmap.setPixel(x, y, (x * 7 + y * 13) % 90 < 45 ? Color.BLACK : Color.WHITE);
                }
            }
            image = new ImageView(this);
            image.setImageBitmap(bitmap);
            image.setContentDescription("picture");
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inside the anonymous class, this is the listener rather than the activity,
                    // so TrackHook gets the listener and the clicked view.
                    TrackHook.onClick(this, v);
                }
            });
            root.addView(image);
            setContentView(root);
        }
    }

    @Before
    public void startSdk() {
        // Runs before every test, so each test starts from an initialised SdkContext.
        SdkContext.init(RuntimeEnvironment.getApplication(), ACCOUNT);
    }

    /**
     * Scans from the end, so it returns the newest event of that type, or null when there is none.
     */
    private static JSONObject lastEvent(String type) throws Exception {
        JSONArray events = EventTracker.getInstance().getEvents();
        for (int i = events.length() - 1; i >= 0; i--) {
            if (type.equals(events.getJSONObject(i).getString("t"))) {
                return events.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void resumedActivityIsScannedAndItsShownEditTextRegistered() throws Exception {
        FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();
        // Advances the paused main looper by 400 ms, so tasks posted with delays up to that run
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertSame(activity, SdkContext.getInstance().getCurrentActivity());
        // The page event's "p" value is expected to be the activity's simple class name.
        assertEquals("FormActivity", lastEvent("page").getString("p"));
        List<EditText> editTexts = TrackingContext.getInstance().getEditTexts();
        assertTrue(editTexts.contains(activity.shown));
        assertFalse(editTexts.contains(activity.hidden));
    }

    private static int count(String type) throws Exception {
        JSONArray events = EventTracker.getInstance().getEvents();
        int count = 0;
        for (int i = 0; i < events.length(); i++) {
            if (type.equals(events.getJSONObject(i).getString("t"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns true if any event's "targets" array has an entry with the view's path and index;
     * optJSONArray gives null for events without targets, which the inner loop then skips.
     */
    private static boolean exposed(View view) throws Exception {
        JSONArray events = EventTracker.getInstance().getEvents();
        for (int i = 0; i < events.length(); i++) {
            JSONArray targets = events.getJSONObject(i).optJSONArray("targets");
            for (int j = 0; targets != null && j < targets.length(); j++) {
                if (ViewUtil.getPath(view).equals(targets.getJSONObject(j).getString("path"))
                        && ViewUtil.getIndex(view) == targets.getJSONObject(j).getInt("index")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void viewShownAfterResumeIsExposed() throws Exception {
        // Only create() runs here, so texts[2] can be made invisible before the activity starts
        // and resumes.
        ActivityController<FormActivity> controller = Robolectric.buildActivity(FormActivity.class).create();
        TextView later = controller.get().texts[2];
        later.setVisibility(View.INVISIBLE);
        // The rest of setup()'s lifecycle, run by hand after the change.
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The view was invisible when the page was scanned, so no target may name it yet.
        assertFalse(exposed(later));

        // shown as a drawer's rows are: no new layout
        later.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(exposed(later));
    }

    @Test
    public void focusChangeOfScannedClearEditTextIsStoredOnce() throws Exception {
        FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Counted after the looper idled, so focus events raised during setup are not counted.
        int before = count("focus");
        // No looper idle follows: the focus event is expected to be stored synchronously, and
        // exactly once.
        activity.shown.requestFocus();

        assertEquals(before + 1, count("focus"));
        JSONObject focus = lastEvent("focus");
        assertEquals(ViewUtil.getPath(activity.shown), focus.getString("path"));
        assertTrue(focus.getBoolean("hasFocus"));
    }

    @Test
    public void clickOnImageViewStoresClickWithItsHash() throws Exception {
        FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();
        activity.image.performClick();

        JSONObject click = null;
        // Polls with real sleeps, up to 100 times 50 ms or 5 s, instead of idling the looper,
        // until some click event appears.
        for (int i = 0; i < 100 && click == null; i++) {
            Thread.sleep(50);
            click = lastEvent("clck");
        }
        assertNotNull(click);
        // Computed after the click from the same ImageView, and it must equal the hash the click
        // event carried.
        String hash = ViewHashCache.computeHash(activity.image);
        assertNotNull(hash);
        assertEquals(hash, click.getString("imageHash"));
        assertEquals(ViewUtil.getPath(activity.image), click.getString("path"));
    }

    @Test
    public void clickAfterTheImageChangedStoresTheNewHash() throws Exception {
        FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();
        // Taken before the first click, so the loops below can wait for exactly one and then two
        // new click events.
        int before = count("clck");
        activity.image.performClick();
        for (int i = 0; i < 100 && count("clck") == before; i++) {
            Thread.sleep(50);
        }
        // a list recycles the view for another picture
        activity.image.setImageDrawable(new ColorDrawable(Color.WHITE));
        // The expected hash is recomputed from the white ColorDrawable, so a hash kept from the
        // first click would fail the assertion.
        activity.image.performClick();
        for (int i = 0; i < 100 && count("clck") < before + 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(ViewHashCache.computeHash(activity.image), lastEvent("clck").getString("imageHash"));
    }

    @Test
    public void collectPageEventsListsEachViewOnce() {
        FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();
        // Built directly on the decor view, with no looper idling, so collection runs only when
        // the test asks.
        ExposureTracker tracker = new ExposureTracker("FormActivity", 1L, activity.getWindow().getDecorView(), null);

        // One list is expected for the page on the first call.
        List<ClickTargetList> lists = tracker.collectPageEvents();
        assertEquals(1, lists.size());
        Set<String> seen = new HashSet<>();
        for (ClickTarget target : lists.get(0).events) {
            // HashSet.add returns false for a path#index key seen before, so any view listed twice
            // fails here.
            assertTrue(seen.add(target.path + "#" + target.index));
        }
        for (TextView text : activity.texts) {
            assertTrue(seen.contains(ViewUtil.getPath(text) + "#" + ViewUtil.getIndex(text)));
        }
        assertTrue(seen.contains(ViewUtil.getPath(activity.shown) + "#" + ViewUtil.getIndex(activity.shown)));
        assertFalse(seen.contains(ViewUtil.getPath(activity.hidden) + "#" + ViewUtil.getIndex(activity.hidden)));
        // A second call yields no lists, because every view was already reported by this tracker.
        assertEquals(0, tracker.collectPageEvents().size());
    }

    @Test
    public void decryptOpensAesTextKeyedByAccountId() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        String accountId = SdkConfig.getInstance().getAccountId();
        // The account id is repeated until there are at least 16 characters, then cut to 16; an
        // 8-character id such as ACCOUNT is appended twice.
        StringBuilder key = new StringBuilder();
        while (key.length() < 16) {
            key.append(accountId);
        }
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes("UTF-8"), "AES"));
        // The URL_SAFE Base64 text is what DataDecryptor.decrypt must turn back into the original
        // JSON.
        String encrypted = Base64.encodeToString(cipher.doFinal("{\"vip\":false}".getBytes("UTF-8")), Base64.URL_SAFE);

        assertEquals("{\"vip\":false}", DataDecryptor.decrypt(encrypted));
    }
}
