/*
 * Broadcast receiver that, once the device finishes booting, reschedules the reminder from the
 * time and frequency stored in the default preferences.
 */
package jewish.bible.english;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;

public class Melted extends BroadcastReceiver {

    @Override public void onReceive(final Context context, Intent intent) {
        AppUtils appUtils = new AppUtils();

        // reschedule the reminder after boot
        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String alarmTime = prefs.getString("verTime", appUtils.getDefaultTime()[0] + ":" + appUtils.getDefaultTime()[1]);
            // Falls back to the same hour:minute default and "day" frequency that MainActivity
            // uses.
            String alarmDay = prefs.getString("verFreq", "day");
            appUtils.scheduleAlarm(alarmTime, alarmDay);
        }
    }
}
