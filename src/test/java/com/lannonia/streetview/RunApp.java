/*
 * Starts the app against BackendRule's server and clicks the left-menu row whose text equals the
 * `screen` property, which defaults to the Walks title. It then moves the main looper on in 100 ms
 * steps until every shown ImageView has a drawable on ten checks in a row, or until 15 seconds of
 * wall time pass. Finally it renders the decor view into a bitmap and writes it out as PNG.
 * picturesShown is the only settle check, so views other than images are never waited for.
 */
package com.lannonia.streetview;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannonia.streetview.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Runs the app: the replacement server from stubs/ (BackendRule), then MainActivity under
 * Robolectric, and draws the screen it shows into target/screen.png. Not part of the test run:
 * started on its own with `mvn -B -ntp test -Dtest=RunApp`, and `-Dscreen=Shop` (or another
 * left-menu title) opens that screen first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void run() throws Exception {
        final MainActivity activity = BackendRule.startApp();

        String screen = System.getProperty("screen", activity.getString(R.string.Walks));
        ListView menu = (ListView) activity.findViewById(R.id.left_menu_list);
        for (int position = 0; position < menu.getCount(); position++) {
            // Items are compared with equals, so the property must match a title exactly. An
            // unknown title clicks nothing, and the screen the app starts on is drawn. There is no
            // break, so every row with a matching title is clicked.
            if (screen.equals(menu.getItemAtPosition(position))) {
                menu.performItemClick(null, position, position);
            }
        }
        // Time for the prices and the pictures to come in. The main looper's clock stands still
        // unless moved on, and Picasso's batches and fade-ins go by it.
        final View window = activity.getWindow().getDecorView();
        long end = System.currentTimeMillis() + 15000;
        // settled counts passes in a row and drops back to 0 on any miss, so a late picture
        // restarts the count. The wall-clock bound ends the loop even if the screen never settles,
        // and the screen is drawn anyway.
        for (int settled = 0; settled < 10 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives work on other threads wall time to finish before the next
            // check, since idleFor only moves the looper's clock.
            Thread.sleep(50);
            settled = picturesShown(window) ? settled + 1 : 0;
        }

        // The size is the decor view's laid-out size; under w360dp at xhdpi (2x), the width comes
        // to 720 pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app's screen: " + file.getAbsolutePath());
    }

    private static boolean picturesShown(View view) {
        if (view instanceof ImageView) {
            // A hidden ImageView counts as done, so images in parts that are not shown never
            // block; a shown one needs a drawable.
            return !view.isShown() || ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!picturesShown(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        // Any other leaf view, and a group with no children, counts as done.
        return true;
    }
}
