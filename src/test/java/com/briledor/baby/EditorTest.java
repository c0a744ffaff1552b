/*
 * Robolectric tests, with native graphics, of the editor and the preview. The first test follows
 * the full path: gallery pick, frame pick, frame change, OK, then the preview. The others check a
 * missing file, delete confirmation and sharing. writePhoto makes a uniform grey JPEG on the
 * emulated external storage, and FramesTest's helpers open the frame grid and tap a cell. Colours
 * are compared with assertNear because JPEG shifts them slightly.
 */
package com.briledor.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    /**
     * One uniform colour, so any pixel away from the frame can be compared with it.
     */
    private static final int PHOTO_COLOUR = Color.rgb(200, 200, 200);

    private static File writePhoto(String name) throws Exception {
        // 400x300 stays within EditImageActivity's 1024 bound, so it loads at a sample size of 1
        // and the saved image keeps a width of 400.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO_COLOUR);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Uses the same IMAGE_DATA key that EditImageActivity sends.
     */
    private static PreviewActivity openPreview(String path) {
        return Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("IMAGE_DATA", path)).setup().get();
    }

    /**
     * Each of red, green and blue must be within 23 of the expected value; alpha is ignored. The
     * failure message shows both colours in hex.
     */
    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 24
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    @Test
    public void okSavesThePhotoInTheChangedFrameAndPreviewsIt() throws Exception {
        PhotoSelectionActivity home = Robolectric.buildActivity(PhotoSelectionActivity.class).setup().get();
        home.findViewById(R.id.selectPhoto).performClick();
        // The result goes to the intent the tap started, with the file's Uri as the picked photo.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(writePhoto("photo.jpg"))));
        // Home then starts the frame grid. Picking position 0 records d1 and starts the editor,
        // whose intent is reused just below.
        SelectFrameActivity frames = FramesTest.openFrames(shadowOf(home).getNextStartedActivity());
        FramesTest.pick(frames, 0);
        ActivityController<EditImageActivity> editor = Robolectric.buildActivity(EditImageActivity.class,
                shadowOf(frames).getNextStartedActivity()).setup();

        editor.get().findViewById(R.id.selectFrameBtn).performClick();
        // Position 2 records d3. A grid opened with CHANGE_FRAME only records it, so pause and
        // resume are needed to make onResume redraw.
        FramesTest.pick(FramesTest.openFrames(shadowOf(editor.get()).getNextStartedActivity()), 2);
        editor.pause().resume();
        // d3's corner colour. The frame is stretched over the whole photo, so pixel (3,3) of the
        // composite should show d3's border, not d1's.
        int border = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.d3).getPixel(0, 0);
        ImageView image = editor.get().findViewById(R.id.image);
        assertNear(border, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(3, 3));

        editor.get().findViewById(R.id.okBtn).performClick();
        Intent preview = shadowOf(editor.get()).getNextStartedActivity();
        String path = preview.getStringExtra("IMAGE_DATA");
        // The saved file lands in the app's folder on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Kids Photo Frames"), new File(path).getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(path);
        // A width of 400 means nothing was subsampled.
        assertEquals(400, saved.getWidth());
        assertNear(border, saved.getPixel(3, 3));
        // The centre still shows the photo's grey, so the frame leaves the middle clear.
        assertNear(PHOTO_COLOUR, saved.getPixel(200, 150));

        // The preview is built from the exact intent the editor started. It reports success, stays
        // open, and sizes the image to the display height.
        PreviewActivity shown = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        assertEquals("Successfully Saved...", ShadowToast.getTextOfLatestToast());
        assertFalse(shown.isFinishing());
        assertEquals(shown.getResources().getDisplayMetrics().heightPixels, shown.findViewById(R.id.image).getLayoutParams().height);
    }

    @Test
    public void missingFileFailsToLoadAndCloses() {
        // none.jpg is never written, so the preview can't load it and closes itself.
        PreviewActivity preview = openPreview(new File(Environment.getExternalStorageDirectory(), "none.jpg").getPath());
        assertEquals("Failed to load image!", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void deleteAsksAndOnlyYesDeletes() throws Exception {
        File photo = writePhoto("saved.jpg");
        PreviewActivity preview = openPreview(photo.getPath());
        preview.findViewById(R.id.deleteBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm delete", shadowOf(confirm).getTitle().toString());
        // Negative first: the file must survive and the screen stay open. Idling the main looper
        // runs whatever the click posted before the checks.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(photo.exists());
        assertFalse(preview.isFinishing());

        preview.findViewById(R.id.deleteBtn).performClick();
        // Positive on a new dialog deletes the file and closes the preview.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photo.exists());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void shareSendsTheFileAsJpeg() throws Exception {
        File photo = writePhoto("saved.jpg");
        PreviewActivity preview = openPreview(photo.getPath());
        preview.findViewById(R.id.shareBtn).performClick();
        Intent share = shadowOf(preview).getNextStartedActivity();
        // The share intent carries the file Uri as EXTRA_STREAM, and its subject is built from
        // ApplicationProperties.appname.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals(Uri.fromFile(photo), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Check out " + ApplicationProperties.appname, share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
