/*
 * Thin wrapper over AnalyticsTracker. Every named event goes through sendEvent with the
 * application from Bible, and the exit path is handed to AppHelper.
 */
package jewish.bible.english;

import jewish.bible.english.aboutburden.AnalyticsTracker;
import jewish.bible.english.aboutburden.AppHelper;

/**
 * Analytics of the support-library screens: events go to the Android log through
 * AnalyticsTracker, screens through the nullable {@link #tracker}. Also runs the exit ad.
 */
public class Analytics {

    // Screens are tracked with tracker.trackScreen(name); callers check it for null first.
    public AnalyticsTracker tracker = AnalyticsTracker.instance;

    public void sendEvent(String category, String action, String label) {
        // Uses AnalyticsTracker.instance rather than the tracker field, so events are still logged
        // after a screen sets tracker to null.
        AnalyticsTracker.instance.logEvent(Bible.getInstance(), category, action, label);
    }

    /** Start of a session, from the splash. */
    public void start() {
        sendEvent("Session", "Start", "Splash");
    }

    /** The reader was opened from the daily-verse notification. */
    public void logDailyOpen() {
        sendEvent("Daily verse", "Open", "Notification");
    }

    /** The exit interstitial on every exitInterval-th exit, then the app closes. */
    public void handleExit(int exitInterval) {
        AppHelper.instance.showExitAd(exitInterval, Bible.getInstance(), null);
    }
}
