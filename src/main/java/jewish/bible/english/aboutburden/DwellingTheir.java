/*
 * Settings screen activity. It hosts a SettingsFragment in the container view and puts a custom
 * title view in the action bar in place of the default title. On every resume it blanks the
 * "ExtraData" string in its own preferences, and both back and the up arrow close it.
 */
package jewish.bible.english.aboutburden;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import base.BaseActivity;
import jewish.bible.english.R;
import settings.SettingsFragment;

public class DwellingTheir extends BaseActivity {

    private final AppHelper appHelper = AppHelper.instance;
    private SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        // Requests the two custom animations for the transition out of this screen, then lets the
        // default back handling close it.
        overridePendingTransition(R.anim.statutes_hagar, R.anim.after_pleased);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unclean_forth);
        appHelper.setupWindow(this, getWindow());

        // The store name handed to AppHelper is this class's simple name, "DwellingTheir".
        prefs = appHelper.getPrefs(this, getClass().getSimpleName());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // Custom title view for the action bar
            LayoutInflater mInflater = LayoutInflater.from(this);
            View mCustomView = mInflater.inflate(R.layout.thousand_forgiven, null);
            TextView mTitleTextView = mCustomView.findViewById(R.id.xpestilenceSkilfully);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
            mTitleTextView.setText(getResources().getString(R.string.rhearBattle));
        }

        // replace rather than add, so the container ends up holding a single SettingsFragment even
        // when onCreate runs again.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow finishes the activity directly; the item still goes on to the super
            // handler, whose result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // apply writes asynchronously, so the blank value may not be on disk yet when onResume
        // returns.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
