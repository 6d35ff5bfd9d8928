/*
 * Gives one shared instance whose methods write screens and events to the Android log as info
 * lines; nothing is stored or sent elsewhere.
 */
package jewish.bible.english.aboutburden;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Screens and events of both app generations. No analytics service is named by the code, so they
 * are written to the Android log under the tag "Analytics". Reached through {@link #instance}.
 */
public class AnalyticsTracker {

    public static final AnalyticsTracker instance = new AnalyticsTracker();

    private static final String TAG = "Analytics";

    private AnalyticsTracker() {
    }

    /** A screen shown by an activity. */
    public void trackScreen(Activity activity, String screen) {
        // The activity's simple class name is added after the screen, for example "Home
        // (NumberedPass)".
        trackScreen(screen + " (" + activity.getClass().getSimpleName() + ")");
    }

    public void trackScreen(String screen) {
        // Both trackScreen overloads end here, so every screen line starts with "screen ".
        Log.i(TAG, "screen " + screen);
    }

    /** An event: category, action and label, e.g. "Home menu", "Click", "Favorites". */
    public void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }
}
