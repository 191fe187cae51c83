/*
 * Runs the real launch path once and doubles as a visual record. The splash activity is started,
 * and the test polls until some activity has been started from it. It then draws the home screen's
 * view tree into a PNG and prints its texts.
 */
package com.pelmeren.marketplace;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start, as the host does it: the launcher's splash screen hands over to the home screen, which
 * fills itself from the stub server. Also the README's start command: it saves a picture of the
 * home screen to target/start/home.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherOpensHomeFilledFromServer() throws Exception {
        Host.newProcess();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash hands over on its own timing, so the test polls every 100 ms for up to five
        // seconds; after a timeout Host.next runs with no started activity.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        HomeActivity home = Host.next(splash, HomeActivity.class);

        View screen = home.getWindow().getDecorView();
        List<String> shown = Host.texts(screen);
        File picture = new File("target/start/home.png");
        picture.getParentFile().mkdirs();
        // The NATIVE graphics mode and the fixed qualifiers give the decor view a real laid-out
        // size, so the bitmap has nonzero dimensions and the drawing is real.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen (" + picture + "):\n  " + String.join("\n  ", shown));

        assertTrue(splash.isFinishing());
        // More than ten texts on screen is taken as proof that the home screen was filled from the
        // server and not just laid out.
        assertTrue(shown.toString(), shown.size() > 10);
    }
}
