/*
 * Trampoline activity: it applies the saved night-mode setting, logs that settings were opened
 * from a notification, and starts the settings screen with FLAG_ACTIVITY_NO_HISTORY so that screen
 * is not kept in the back stack.
 */
package jewish.bible.english.aboutburden;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import base.BaseActivity;

public class JerusalemThings extends BaseActivity {

    int modType;
    SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        // The stored int is passed unchanged as an AppCompatDelegate night mode; the default 1 is
        // MODE_NIGHT_NO.
        modType = prefs.getInt("modType", 1);
        AppCompatDelegate.setDefaultNightMode(modType);

        AnalyticsTracker.instance.logEvent(this, "Settings", "Open", "From notification");
        Intent intent = new Intent(this, DwellingTheir.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);

    }
}
