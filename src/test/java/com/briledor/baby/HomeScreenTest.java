/*
 * Tests of start-up and the home screen. They cover the launch counter and folder, gallery and
 * camera picks stored in the application, the six more-apps icons with built-in or served entries,
 * the interstitial, and the dialog shown from the third launch. HTTP goes through the proxy set by
 * system properties: port 9 in setUp, or a MoreAppsServer's port after serve. AsyncTasks run
 * inline, so the list fetch ends inside openHome.
 */
package com.briledor.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import moreapps.MoreAppsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {
    /**
     * The JSON answer MoreAppsServer sends. Two tests write edited copies of it.
     */
    private static final Path SERVER_ANSWER = Paths.get("stubs/server/files/apps.json");
    /**
     * The six icon views in slot order, one per built-in entry.
     */
    private static final int[] ICONS = {R.id.moreapp1, R.id.moreapp2, R.id.moreapp3, R.id.moreapp4, R.id.moreapp5, R.id.moreapp6};

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final PhotoFrameApplication app = (PhotoFrameApplication) RuntimeEnvironment.getApplication();
    private MoreAppsServer server;

    @Before
    public void setUp() {
        // The server list is fetched as the screen opens; a closed port is "no server".
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every http URL the app opens goes to this local port, whatever its host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The device's media provider, as far as a file:// camera output asks it: scanning gives a content Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private PhotoSelectionActivity openHome() {
        return Robolectric.buildActivity(PhotoSelectionActivity.class).setup().get();
    }

    private void serve(Path answer) throws Exception {
        server = new MoreAppsServer(answer);
        // Must run before openHome, since the fetch happens as the screen opens.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /**
     * Taps the icon, checks that an ACTION_VIEW was started, and returns its data Uri.
     */
    private static String link(Activity home, int icon) {
        home.findViewById(icon).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void startCountsLaunchesMakesTheFolderAndOpensTheLauncher() {
        // Robolectric ran the application's onCreate once before the test, so the counter is
        // already 1 and the folder exists. Each further onCreate adds 1.
        assertEquals(1, app.getSharedPreferences("babyFrames", Context.MODE_PRIVATE).getInt("appcounter", 0));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Kids Photo Frames").isDirectory());
        app.onCreate();
        assertEquals(2, app.getSharedPreferences("babyFrames", Context.MODE_PRIVATE).getInt("appcounter", 0));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PhotoSelectionActivity.class.getName(), launch.getComponent().getClassName());
        assertNotNull(openHome().findViewById(R.id.takePhoto));
    }

    @Test
    public void galleryPhotoGoesToTheFramesGrid() {
        PhotoSelectionActivity home = openHome();
        home.findViewById(R.id.selectPhoto).performClick();
        // The tap starts a chooser that wraps the GET_CONTENT intent as EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The result is delivered to the chooser's intent, as a real pick would be.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, app.getSelectedImageUri());
        assertFalse(app.isFromCamera());
        assertEquals(SelectFrameActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraPhotoUriSurvivesRecreationAndGoesToTheFramesGrid() {
        // Answers the media provider's calls for the camera path.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ActivityController<PhotoSelectionActivity> controller = Robolectric.buildActivity(PhotoSelectionActivity.class).setup();
        controller.get().findViewById(R.id.takePhoto).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(controller.get()).getNextStartedActivityForResult().intent.getAction());

        // The photo's file Uri must still be known after the activity is rebuilt.
        controller.recreate(); // the camera app may take the screen away
        ShadowActivity home = shadowOf(controller.get());
        // No data intent, as the camera writes straight to the file it was given.
        home.callOnActivityResult(1, Activity.RESULT_OK, null); // 1: IMG_FROM_CAMERA
        File file = new File(app.getSelectedImageUri().getPath());
        // The selected Uri is a file path in the app folder's temp subfolder, named KidsFrame plus
        // digits plus .jpg.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Kids Photo Frames/temp"), file.getParentFile());
        assertTrue(file.getName().matches("KidsFrame\\d+\\.jpg"));
        assertTrue(app.isFromCamera());
        assertEquals(SelectFrameActivity.class.getName(), home.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoServerEachIconOpensItsOwnDefaultStoreLink() {
        PhotoSelectionActivity home = openHome();
        Set<String> links = new HashSet<>();
        for (int icon : ICONS) {
            String link = link(home, icon);
            // Six distinct market links, and the first title, Birthday Album, come from the
            // built-in entries.
            assertTrue(link, link.startsWith("market://details?id=com.briledor."));
            links.add(link);
        }
        assertEquals(6, links.size());
        assertEquals("Birthday Album", ((TextView) home.findViewById(R.id.moreapp_tv1)).getText().toString());
        // No dialog, so no interstitial appears without a served answer.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverListGivesTitlesLinksIconsAndTheInterstitial() throws Exception {
        serve(SERVER_ANSWER);
        PhotoSelectionActivity home = openHome();
        // The served list replaces titles and links, and the answer turns the interstitial on.
        assertEquals("School Frames", ((TextView) home.findViewById(R.id.moreapp_tv6)).getText().toString());
        assertEquals("market://details?id=com.briledor.puzzlekids", link(home, R.id.moreapp1));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());

        ImageView icon = home.findViewById(R.id.moreapp3);
        // Icons arrive after the list, so this waits until the third slot holds the 48 px wide
        // icon from the server.
        FramesTest.waitUntil(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 48); // the served icon
    }

    @Test
    public void serverAnswerWithoutAdsAndABlankEntryKeepsThatDefault() throws Exception {
        Path answer = temp.newFile("apps.json").toPath();
        // Every "Y" value becomes "N", which leaves getShowAd false, and the first app's link
        // becomes a single space.
        Files.writeString(answer, Files.readString(SERVER_ANSWER).replace("\"Y\"", "\"N\"")
                .replace("market://details?id=com.briledor.puzzlekids", " "));
        serve(answer);
        PhotoSelectionActivity home = openHome();
        // A blank link keeps that slot's built-in title and link, while the second slot still
        // takes its served link.
        assertEquals("Birthday Album", ((TextView) home.findViewById(R.id.moreapp_tv1)).getText().toString());
        assertEquals("market://details?id=com.briledor.birthdayalbum", link(home, R.id.moreapp1));
        assertEquals("market://details?id=com.briledor.coloringbook", link(home, R.id.moreapp2));
        assertFalse(app.getShowAd());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void badServerAnswerKeepsTheDefaults() throws Exception {
        Path answer = temp.newFile("apps.json").toPath();
        // Not JSON at all, so every slot keeps its built-in entry and no interstitial shows.
        Files.writeString(answer, "<html>Service unavailable</html>");
        serve(answer);
        PhotoSelectionActivity home = openHome();
        assertEquals("market://details?id=com.briledor.birthdayalbum", link(home, R.id.moreapp1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void youMayLikeDialogFromTheThirdLaunchSendsItsIntents() {
        // The application's onCreate counts launches: no dialog at the second, the dialog at the
        // third.
        app.onCreate();
        openHome();
        assertNull("second launch", ShadowDialog.getLatestDialog());

        app.onCreate();
        PhotoSelectionActivity home = openHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The dialog's buttons share text containing the app's store link, search the store by
        // developer name, and open the app's own store page.
        dialog.findViewById(R.id.btnshareapp).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.briledor.baby"));
        dialog.findViewById(R.id.btnmoreapp).performClick();
        assertEquals("market://search?q=pub:" + ApplicationProperties.developername, shadowOf(home).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.btnrateapp).performClick();
        assertEquals("market://details?id=com.briledor.baby", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
