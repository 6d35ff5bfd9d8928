/*
 * Calls AppHelper.restart with the current Bible instance whenever a broadcast arrives with a
 * non-null action.
 */
package jewish.bible.english.againstgileadite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jewish.bible.english.Bible;
import jewish.bible.english.aboutburden.AppHelper;

//Receiver that restarts the app state on any broadcast with an action
//Приёмник, перезапускающий состояние приложения при любом сообщении с действием
public class RestartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only a null action is filtered out; every other action value triggers the restart.
        if (action != null) {
            AppHelper helper = AppHelper.instance;
            helper.restart(Bible.current());
        }
    }
}
