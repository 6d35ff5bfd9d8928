/*
 * Facade over AppHelper.instance for code that has no Context. Most methods pass
 * Bible.getInstance() as the context and forward their arguments unchanged. Only extractNumber and
 * isVolumeLow do work of their own.
 */
package jewish.bible.english;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;

import jewish.bible.english.aboutburden.AppHelper;

/**
 * Utilities of the support-library screens. They take no Context, so the application context is
 * used; work that AppHelper already does is handed on to it.
 */
public class AppUtils {

    // Request code of the daily-verse alarm that fires Heart.
    private static final int VERSE_ALARM = 0;

    private final AppHelper helper = AppHelper.instance;

    /** Default reminder hour [0] and minute [1]. */
    public String[] getDefaultTime() {
        return helper.getDefaultTime();
    }

    /** Daily-verse alarm at "h:m" that fires Heart, repeated by the frequency ("day", "week"). */
    public void scheduleAlarm(String time, String frequency) {
        // The leading 1, the "Heart" target, the request code and "verTime" are fixed here, so
        // callers vary only the time and the frequency.
        helper.scheduleAlarm(1, time, Bible.getInstance(), frequency, "Heart", VERSE_ALARM, "verTime");
    }

    public boolean isOnline() {
        return helper.isOnline(Bible.getInstance());
    }

    /** Encoding of the request parameter. */
    public String encode(String value) {
        return helper.encode(value);
    }

    /** Per-screen setup, called right after setContentView. */
    public void applySettings(Activity activity) {
        helper.setupWindow(activity, activity.getWindow());
    }

    public void showRateDialog(Activity activity) {
        helper.createPlayDialog(activity, activity);
    }

    /** Book name or verse text for a translation key. */
    public String formatText(String text, String translation) {
        return helper.formatText(text, translation);
    }

    public View getViewByPosition(int position, ListView list) {
        return helper.getViewByPosition(position, list);
    }

    public void animateBackground(View view, int from, int to, int duration, int delay) {
        helper.animateBackground(Bible.getInstance(), view, from, to, duration, delay);
    }

    /** Snackbar on the given root; length "SHORT" or "LONG". */
    public void showSnackbar(View root, String text, String length) {
        helper.showSnackbar(Bible.getInstance(), root, text, length, 0);
    }

    public boolean isAppInstalled(String packageName) {
        return helper.isPackageInstalled(Bible.getInstance(), packageName);
    }

    public int dpToPx(float dp) {
        return helper.dpToPx(Bible.getInstance(), dp);
    }

    /** The number in a chapter label, "3:" gives "3". */
    public String extractNumber(String text) {
        // Every colon is removed and spaces at both ends are trimmed, so " 12: " gives "12".
        return text.replace(":", "").trim();
    }

    /** Opens the verse in Verses, from the application context. */
    public void openVerse(String bookName, int chapter, int bookId, int verse, int chapterCount) {
        helper.openVerse(Bible.getInstance(), bookName, chapter, bookId, verse, chapterCount, 0);
    }

    /** Facebook ads may be loaded: switched on in Bible and Facebook usable. */
    public boolean canLoadFacebookAds() {
        // The static flag is checked first, so isFacebookAvailable is not called while Facebook
        // ads are off.
        return Bible.facebookAdsEnabled && helper.isFacebookAvailable(Bible.getInstance());
    }

    /** True when the media volume is off or below a fifth of its range. */
    public boolean isVolumeLow() {
        AudioManager audio = (AudioManager) Bible.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // Without an audio service, the volume is not reported as low.
        if (audio == null) {
            return false;
        }
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // With a maximum of 15, volume 2 gives 10 < 15 and counts as low, while volume 3 gives 15,
        // which does not. The zero test also covers a stream whose maximum is 0.
        return volume == 0 || volume * 5 < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
}
