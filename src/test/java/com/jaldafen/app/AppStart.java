/*
 * Builds the activity named by the current intent through setup, then polls the shadow application
 * for the next started activity, idling the main looper between polls, and draws the screen to a
 * PNG before going on. A pass that sees no new start within its wait leaves intent null and ends
 * the loop, and the last activity built is printed.
 */
package com.jaldafen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app in Robolectric against the stand-in servers. It starts
 * the launcher activity, or the activity named by -Dstart.activity, follows the activities it
 * opens while the splash countdown passes, saves each screen as target/screen-NAME.png and prints
 * the activity shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void run() throws Exception {
        // Without the start.activity system property, SplashActivity is the first screen.
        String name = System.getProperty("start.activity", "com.jaldafen.app.activity.SplashActivity");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        Activity shown = null;
        while (intent != null) {
            shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Each screen gets about four seconds to start another; at one poll every 50 ms that
            // is roughly 80 polls before the chain ends.
            long end = System.currentTimeMillis() + 4000;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                    && System.currentTimeMillis() < end) {
                // Idling runs the work posted to the main looper, such as delayed tasks that may
                // start the next activity.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            save(shown);
        }
        System.out.println("Shown: " + shown.getClass().getName());
    }

    private static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measures and lays out the decor view at exactly the screen's pixel size before drawing;
        // 360x640 dp at xhdpi (density 2) gives 720x1280 px.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named by the activity's simple name, so a second screen of the same class overwrites the
        // first; the target directory has to exist or the stream throws.
        File file = new File("target/screen-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
