/*
 * Launches the app the way a launcher would, under Robolectric with native graphics, and renders
 * its first real screen to a PNG. It resolves the launch intent for the package and builds that
 * activity with a full setup. If that activity starts another one, it follows that one as well. It
 * then measures, lays out and draws the window's decor view into a 1080×1920 bitmap. Backend.start
 * runs before the launch and Backend.resetParse runs at the end.
 */
package com.dalmerix.igrimace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would, with the backend stand-in running, follows it to its first
 * screen and saves that as target/first-screen.png. Run: mvn test -Dtest=Start (on x86_64 and Arm).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        try {
            // A BindException is taken to mean something already serves the port, so the run goes
            // on against it. Any other failure from start ends the test.
            Backend.start(null);
        } catch (BindException running) {
            System.out.println("Using the stand-in that already runs on 127.0.0.1:1337");
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalmerix.igrimace");
        // The activity class comes from the intent the package manager gives for the package, not
        // from a fixed class. Changing the launcher in the manifest therefore changes what gets
        // rendered. setup() runs create, start and resume.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Only one hop is followed. If the second activity starts a third, the picture still shows
        // the second.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        View content = screen.getWindow().getDecorView();
        // Nothing attaches the decor view to a display here, so it is measured and laid out by
        // hand to the bitmap's exact size before draw().
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(shot));
        // FileOutputStream creates no folders, so target/ must already exist, as it does in a
        // Maven build.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen: " + screen.getClass().getSimpleName() + ", saved to target/first-screen.png");
        Backend.resetParse();
    }
}
