/*
 * Tests of SelectFrameActivity: the thirty cells, recording a picked frame in the application,
 * starting the editor only without CHANGE_FRAME, and the banner counter kept in the "babyFrames"
 * preferences. Its static helpers, waitUntil, pick and openFrames, are shared with EditorTest and
 * HomeScreenTest.
 */
package com.briledor.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesTest {
    /**
     * The Application instance Robolectric created for this test. Calling its onCreate again acts
     * as a new launch.
     */
    private final PhotoFrameApplication app = (PhotoFrameApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("babyFrames", Context.MODE_PRIVATE);

    /** Runs the main looper, in steps of 100 ms of its clock, until the condition holds (10 s at most). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Advancing the looper's clock runs posted and delayed work. The real sleep gives
            // another thread time to post before the next round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** Taps the frame at the position; the screen closes itself from a thread of its own. */
    static void pick(SelectFrameActivity frames, int position) throws InterruptedException {
        GridView grid = frames.findViewById(R.id.gridview);
        // No item view is passed. The id is the adapter's, that is, the drawable id the activity
        // will record.
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
        waitUntil(frames::isFinishing);
    }

    static SelectFrameActivity openFrames(Intent intent) {
        return Robolectric.buildActivity(SelectFrameActivity.class, intent).setup().get();
    }

    @Test
    public void gridShowsThirtyFramesAndATapRecordsItAndOpensTheEditor() throws Exception {
        // A null intent means no CHANGE_FRAME, as when opening from home.
        SelectFrameActivity frames = openFrames(null);
        GridView grid = frames.findViewById(R.id.gridview);
        assertEquals(30, grid.getCount());
        assertEquals(R.drawable.d1, grid.getItemIdAtPosition(0));
        assertEquals(R.drawable.d30, grid.getItemIdAtPosition(29));
        Set<Integer> borders = new HashSet<>();
        // Thirty different corner colours show that every position holds a different drawable.
        for (int i = 0; i < 30; i++) {
            borders.add(BitmapFactory.decodeResource(app.getResources(), (int) grid.getItemIdAtPosition(i)).getPixel(0, 0));
        }
        assertEquals(30, borders.size());

        // Position 4 records d5 and starts EditImageActivity.
        pick(frames, 4);
        assertEquals(R.drawable.d5, app.getFrameId());
        assertEquals(EditImageActivity.class.getName(), shadowOf(frames).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeFrameOnlyRecordsTheFrame() throws Exception {
        SelectFrameActivity frames = openFrames(new Intent().putExtra("CHANGE_FRAME", true));
        pick(frames, 9);
        assertEquals(R.drawable.d10, app.getFrameId());
        // Nothing was started, so with CHANGE_FRAME the screen only records the frame.
        assertNull(shadowOf(frames).getNextStartedActivity());
    }

    @Test
    public void bannerGoesAtTheFifthOpeningUntilANewDay() {
        AdView banner = openFrames(null).findViewById(R.id.adView_frame);
        // Each tap reaches the listener's onAdOpened through the AdView's click listener. The
        // banner stays visible through the fifth tap and is gone after it.
        for (int i = 1; i <= 5; i++) {
            assertEquals("opening " + i, View.VISIBLE, banner.getVisibility());
            banner.performClick();
        }
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(5, prefs.getInt("adCounter", 0));

        // A relaunch with the stored date unchanged keeps the count, and new grids keep the banner
        // hidden.
        app.onCreate(); // the same day
        assertEquals(View.GONE, openFrames(null).findViewById(R.id.adView_frame).getVisibility());

        // commit writes synchronously, so onCreate reads the earlier date and treats this launch
        // as a new day.
        prefs.edit().putString("lastdate", "2000-01-01").commit();
        app.onCreate(); // a later day
        banner = openFrames(null).findViewById(R.id.adView_frame);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        app.onCreate(); // the same day again: the count stays
        // A count of 1 means the new day reset the count and the same-day relaunch left it alone.
        assertEquals(1, prefs.getInt("adCounter", 0));
    }
}
