/*
 * Reads the stored night-mode value (default 1) from the shared preferences file, applies it to
 * the whole app, logs an analytics event and forwards to DwellingTheir, keeping neither screen in
 * history.
 */
package jewish.bible.english;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import jewish.bible.english.aboutburden.DwellingTheir;

/**
 * Opened from the notification's settings action; it applies the saved night mode, then starts
 * DwellingTheir.
 */
public class Lifted extends AppCompatActivity {

    private Analytics analytics;

    SharedPreferences preferences;
    int modType;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = new Analytics();

        preferences = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        modType = preferences.getInt("modType", 1);

        // The stored int is passed straight to AppCompat, where 1 is MODE_NIGHT_NO. It takes
        // effect for every AppCompat activity in the process.
        AppCompatDelegate.setDefaultNightMode(modType);

        analytics.sendEvent("Settings", "Open", "From notification");

        Intent intent = new Intent(this, DwellingTheir.class);
        // With NO_HISTORY, DwellingTheir leaves the back stack as soon as the user moves away from
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
