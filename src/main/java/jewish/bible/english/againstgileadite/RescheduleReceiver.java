/*
 * On any broadcast that has an action, restarts the app state through AppHelper. It then
 * reschedules the daily-verse alarm for ForthMidianites, using the time and frequency saved in the
 * default shared preferences.
 */
package jewish.bible.english.againstgileadite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;

import jewish.bible.english.Bible;
import jewish.bible.english.aboutburden.AppHelper;

//Receiver that restarts the app state and reschedules the verse alarm
//Приёмник, перезапускающий состояние приложения и заново устанавливающий будильник стихов
public class RescheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String timeKey = "verTime";
        final String freqKey = "verFreq";

        String action = intent.getAction();

        if (action != null) {

            AppHelper helper = AppHelper.instance;
            helper.restart(Bible.current());

            // If no time is saved, the fallback is built from the first two entries of
            // getDefaultTime joined by ":". If no frequency is saved, it is "day". getDefaultTime
            // runs twice even when a time is saved, because Java evaluates the argument before
            // getString runs.
            helper.scheduleAlarm(1, prefs.getString(timeKey, helper.getDefaultTime()[0] + ":" + helper.getDefaultTime()[1]), context,
                    prefs.getString(freqKey, "day"),
                    "againstgileadite.ForthMidianites", 1, timeKey);

        }

    }

}
