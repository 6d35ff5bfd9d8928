/*
 * Launches the app's launcher activity under Robolectric while a local AppServer listens on port
 * 8765, then waits for the splash to store its remote config in BiblePreferences. It then builds
 * the activity the splash starts and prints that screen's class, its title and the visible texts
 * of its grid. start relies on findGrid to locate the first list-like view, on title to read the
 * heading and on collect to gather texts. In native graphics mode it also renders the screen to
 * target/start.png. The server is stopped in finally, so a failing step still frees the port.
 */
package jewish.bible.english;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import testing.Loop;

/**
 * The start command (README): launches the app the way Android does, under Robolectric, and prints
 * the screen it lands on. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start(8765);
        try {
            android.content.Context context = RuntimeEnvironment.getApplication();
            // Gives the launched code a fixed ANDROID_ID to read during startup.
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "host");
            // The entry activity is resolved from the package's launch intent rather than named
            // here, so the run follows whichever activity the manifest declares as launcher.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            System.out.println("Launched " + splash.getClass().getSimpleName());

            // The splash asks the server for its config while its 1500 ms run.
            long deadline = System.currentTimeMillis() + 5000;
            // Polls until the "exits" key appears or 5000 ms pass. Each pass drains the main
            // looper so work posted from the server's reply runs, then sleeps 20 ms so background
            // threads can progress. On timeout the loop simply ends, and the config printed next
            // may lack the keys.
            while (!context.getSharedPreferences("BiblePreferences", 0).contains("exits")
                    && System.currentTimeMillis() < deadline) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("Remote config: " + context.getSharedPreferences("BiblePreferences", 0).getAll());
            // Advances the main looper's clock by 1500 ms so the splash's delayed start of the
            // next activity fires.
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

            // The intent the splash started; if it started none this is null and the next
            // statement throws.
            Intent next = shadowOf(splash).getNextStartedActivity();
            final Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // findGrid runs once, before any waiting, so a grid added later is never seen and grid
            // stays null; Loop.until then waits only for the grid's first children.
            final AbsListView grid = findGrid(screen.getWindow().getDecorView());
            Loop.until(() -> grid != null && grid.getChildCount() > 0);

            System.out.println("Screen: " + screen.getClass().getSimpleName());
            System.out.println("Title: " + title(screen));
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < grid.getChildCount(); i++) {
                collect(grid.getChildAt(i), texts);
            }
            System.out.println("Grid: " + texts);

            // The picture is written only when robolectric.graphicsMode is NATIVE, the mode in
            // which drawing to a Canvas produces real pixels.
            if (GraphicsMode.Mode.NATIVE.name().equals(System.getProperty("robolectric.graphicsMode"))) {
                View root = screen.getWindow().getDecorView();
                // createBitmap throws on a zero width or height, so this depends on setup having
                // laid out the decor view.
                Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(picture));
                File file = new File("target/start.png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Picture: " + file.getAbsolutePath());
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Prefers the text of toolbar_title when that view is a TextView, otherwise falls back to the
     * activity title; String.valueOf turns a null title into "null".
     */
    private static String title(Activity screen) {
        View custom = screen.getWindow().getDecorView().findViewById(R.id.toolbar_title);
        if (custom instanceof TextView) {
            return ((TextView) custom).getText().toString();
        }
        return String.valueOf(screen.getTitle());
    }

    /**
     * Depth-first search that checks a view before its children and returns the first AbsListView
     * met, or null when the tree holds none.
     */
    private static AbsListView findGrid(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Gathers texts in layout order. A view that is not VISIBLE is skipped together with its whole
     * subtree. A TextView with text is treated as a leaf, while empty TextViews and other
     * non-group views add nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
