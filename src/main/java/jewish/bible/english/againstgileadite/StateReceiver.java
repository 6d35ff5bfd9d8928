/*
 * Receives broadcasts and reads the "state" string extra from the intent, but only when AppHelper
 * reports isEnabled for the given context.
 */
package jewish.bible.english.againstgileadite;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jewish.bible.english.aboutburden.AppHelper;

//Broadcast receiver that reads the "state" extra when enabled
//Приёмник широковещательных сообщений, читающий параметр "state", когда он включён
public class StateReceiver extends BroadcastReceiver {

    /**
     * Taken from the shared AppHelper instance when the receiver is constructed.
     */
    private final AppHelper helper;

    public StateReceiver() {
        helper = AppHelper.instance;
    }

    /**
     * The action is not checked, so every intent delivered here goes through the isEnabled test.
     */
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {

        if (helper.isEnabled(context)) {
            intent.getStringExtra("state");
        }
    }

}
