/*
 * Shows the preferences from R.xml.pref and listens for preference changes only while the screen
 * is resumed. A change to the verse time or frequency reschedules the verse alarms through
 * AppHelper and AppUtils, using the current values of both settings.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import jewish.bible.english.AppUtils;
import jewish.bible.english.R;
import jewish.bible.english.aboutburden.AppHelper;

/**
 * The settings of R.xml.pref. A new verse time ("verTime", "h:m") or frequency ("verFreq", "day"
 * or "week") sets both daily verse alarms again.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref, rootKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so changes are handled only while the screen is
        // in front and the listener is not left attached after the screen goes.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Other keys are ignored. Whichever of the two keys changed, both values are read back
        // from prefs, so the alarms always get the current pair.
        if ("verTime".equals(key) || "verFreq".equals(key)) {
            AppHelper helper = AppHelper.instance;
            Context context = requireContext();
            // Same alarm as NumberedPass and RescheduleReceiver set: action 1 to ForthMidianites.
            String time = prefs.getString("verTime", helper.getDefaultTime()[0] + ":" + helper.getDefaultTime()[1]);
            String frequency = prefs.getString("verFreq", "day");
            helper.scheduleAlarm(1, time, context, frequency, "againstgileadite.ForthMidianites", 1, "verTime");
            // And the home screen's alarm to Heart, as Melted sets it again at boot.
            new AppUtils().scheduleAlarm(time, frequency);
        }
    }
}
