/*
 * Launches the app as a device would, finding the launcher activity through the package's launch
 * intent instead of naming a class. It then draws the window into a PNG. Nothing is asserted, so
 * it passes whenever start-up and drawing don't throw.
 */
package com.briledor.baby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import moreapps.MoreAppsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric, as the host, creates the manifest's Application and opens its launcher
 * activity, with the more-apps server stand-in answering; the home screen goes to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        MoreAppsServer server = new MoreAppsServer(Paths.get("stubs/server/files/apps.json"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The app's http requests reach the server through the proxy settings.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class isn't an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        // A fixed wait of about 3 s of looper clock plus 3 s of real time, with no condition
        // checked. Anything later than that leaves built-in entries in the shot.
        for (int i = 0; i < 30; i++) { // the server's answer and its icons arrive
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View screen = home.getWindow().getDecorView();
        // createBitmap throws if the decor view has zero width or height.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target folder must already exist, or opening the file throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }
}
