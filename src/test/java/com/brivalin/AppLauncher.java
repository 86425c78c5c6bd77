/*
 * launch makes sure the backend answers on port 8089, then opens the activity named by the
 * package's launcher intent. It lets the main looper run two seconds so that screen can start
 * another, and opens at most one follow-up screen. It then lays the reached screen out at 480 by
 * 800 pixels and draws it into a bitmap saved as PNG.
 */
package com.brivalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;

import server.BackendServer;

/**
 * Starts the app in its host (Robolectric) from its launcher, as a user opens it, beside the
 * backend stand-in (the one already on port 8089, else its own), and writes a picture of the
 * screen it reaches to target/screen.png.
 * Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        try {
            // A failure to start arrives as an IllegalStateException; only one caused by a
            // BindException is ignored.
            BackendServer.start(8089);
        } catch (IllegalStateException e) {
            if (!(e.getCause() instanceof BindException)) throw e; // step 1 of the README already serves 8089
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(launcher);
        // Two simulated seconds let delayed work posted by the first screen run, including any
        // activity start it schedules.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Only one hop is followed; a screen that forwards again is pictured as it is.
        if (next != null) {
            screen = open(next);
        }
        View root = screen.getWindow().getDecorView();
        // Exact measure specs and a manual layout fix the view at the bitmap's 480 by 800 size
        // before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative, so it resolves against the working directory. PNG is lossless, so
        // the quality of 100 is ignored.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + screen.getClass().getSimpleName() + "; picture in target/screen.png");
    }

    private static Activity open(Intent intent) throws Exception {
        // The intent must name an explicit component; asSubclass throws if that class is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume; idle() then runs what
        // those steps posted.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
