/*
 * Gathers the app-wide helpers that screens, receivers and services call through one shared
 * instance. Most state lives in the "BiblePreferences" file, so a value written by one caller is
 * read by another: the exit counter, the service and call flags, the daily verse and the shortcut
 * version. The toolbar switch and the alarm times live in the default preferences instead. The
 * only state kept in the object itself is the exiting flag: exitApp sets it, startSession clears
 * it and shouldExit reports it. The interstitials are held by Bible and are only shown or released
 * here.
 */
package jewish.bible.english.aboutburden;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.text.HtmlCompat;
import androidx.preference.PreferenceManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import jewish.bible.english.Bible;
import jewish.bible.english.Curtains;
import jewish.bible.english.NumberedPass;
import jewish.bible.english.R;
import jewish.bible.english.Verses;
import jewish.bible.english.psalmbeginning.ServantsBooths;

/**
 * Helper shared by the AndroidX screens, receivers and services: preferences, the verse alarm,
 * dialogs, sharing, mark colours, backgrounds, ads, and the toolbar service's state. Reached
 * through {@link #instance}.
 */
public class AppHelper {

    /**
     * This instance is created when the class loads and keeps no context; each method is given its
     * own.
     */
    public static final AppHelper instance = new AppHelper();

    // Every screen of both generations reads and writes this one preference file.
    private static final String PREFS = "BiblePreferences";
    // Receiver class names given to scheduleAlarm are relative to this package.
    private static final String BASE_PACKAGE = "jewish.bible.english.";
    /**
     * The package name is added to this to form the web store page, which the rating fallback and
     * the share texts use.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    // Default-preference key of the toolbar notification switch.
    private static final String TOOLBAR_KEY = "pref_toolbar";
    // Default time of the daily verse, 8:30.
    private static final int DEFAULT_HOUR = 8;
    private static final int DEFAULT_MINUTE = 30;

    // The mark colours of the lists' colour sheets; a mark is stored as its colour's ARGB value.
    private static final String[] COLOR_NAMES = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
    /**
     * This array must keep the same order and length as COLOR_NAMES, because resolveColor pairs
     * the two by index.
     */
    private static final int[] COLOR_VALUES = {R.color.mark_soft_gray, R.color.mark_soft_blue,
            R.color.mark_soft_pink, R.color.mark_soft_skyblue, R.color.mark_soft_marineblue,
            R.color.mark_soft_yellow, R.color.mark_soft_orange, R.color.mark_soft_violet,
            R.color.mark_soft_green, R.color.mark_soft_brown};

    /**
     * Any one of these being installed makes isFacebookAvailable true.
     */
    private static final String[] FACEBOOK_PACKAGES = {"com.facebook.katana", "com.facebook.orca",
            "com.facebook.android", "com.facebook.lite"};

    /**
     * One generator lasts for the object's life and serves every random background pick.
     */
    private final Random random = new Random();

    // Set by exitApp and cleared when a session starts; shouldExit reports it to the screens.
    private boolean exiting;

    private AppHelper() {
    }

    // ---------------------------------------------------------------------------------------
    // Preferences and window

    /** The app's preference file, "BiblePreferences", whatever name the caller passes. */
    public SharedPreferences getPrefs(Context context, String callerName) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Colours the status bar of a screen's window. */
    public void setupWindow(Context context, Window window) {
        // setStatusBarColor exists only from Lollipop, so older devices keep their default bar.
        // The flag must be set for the colour to be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.helper_status_bar));
        }
    }

    /** Applies a font scale (the screens pass 1.0 plus a tenth per "fontSize" step). */
    public void applyFontScale(Context context, Configuration configuration, float scale) {
        // A scale of 1.2 on a density 2.0 screen sets scaledDensity to 2.4, so 10 sp text becomes
        // 24 px.
        configuration.fontScale = scale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // From here on, resources read through this context use the changed configuration and
        // metrics.
        context.getResources().updateConfiguration(configuration, metrics);
    }

    // ---------------------------------------------------------------------------------------
    // Daily verse

    /** Default hour [0] and minute [1] of the daily verse. */
    public String[] getDefaultTime() {
        // The values are returned as strings, matching the "h:m" parts that scheduleAlarm splits.
        return new String[] {String.valueOf(DEFAULT_HOUR), String.valueOf(DEFAULT_MINUTE)};
    }

    /**
     * Sets a repeating alarm at time "h:m" that broadcasts the given action to the receiver class
     * (relative to jewish.bible.english, e.g. "againstgileadite.ForthMidianites"). Frequency "week"
     * repeats weekly, anything else daily. The time scheduled is kept under prefKey in the default
     * preferences.
     */
    public void scheduleAlarm(int action, String time, Context context, String frequency,
                              String receiverClass, int requestCode, String prefKey) {
        // The time must hold a colon with a number on each side, or the split and parseInt throw.
        // Spaces around the numbers are trimmed.
        String[] parts = time.split(":");
        Calendar when = Calendar.getInstance();
        when.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        when.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        // A time already past today fires first tomorrow.
        if (when.getTimeInMillis() <= System.currentTimeMillis()) {
            // At 9:00 with a time of 8:30, the first alarm is tomorrow at 8:30. A time exactly
            // equal to now is also pushed forward a day.
            when.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Only the exact string "week" gives seven days; null, "Week" or anything else repeats
        // daily.
        long interval = "week".equals(frequency) ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;

        // The action is the number as text, so action 3 becomes the action string "3" for the
        // receiver to read.
        Intent intent = new Intent(String.valueOf(action));
        // This names the receiver explicitly: "againstgileadite.ForthMidianites" resolves to
        // jewish.bible.english.againstgileadite.ForthMidianites in this app's package.
        intent.setComponent(new ComponentName(context.getPackageName(), BASE_PACKAGE + receiverClass));
        // A later call with the same requestCode and an equal intent updates this PendingIntent,
        // so setRepeating replaces the earlier alarm instead of adding a second one. Different
        // requestCodes keep alarms apart.
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent, pendingFlags());

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without the alarm service nothing is scheduled, but the time is still saved below.
        if (alarms != null) {
            alarms.setRepeating(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), interval, pending);
        }
        // The time is saved in the default preferences, not in BiblePreferences, and only after
        // scheduling has been attempted.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(prefKey, time).apply();
    }

    /**
     * The daily verse that ForthMidianites stores in "dailyVerse" as
     * bid|bookInfo|chapter|verse|imgBg|chapQuant|bookName|text, in the order its readers index:
     * [0] chapter count, [1] text, [2] book id, [3] book name, [4] verse, [5] chapter,
     * [6] background (read as an int only), [7] background. Empty when none is stored.
     */
    public ArrayList<String> getDailyVerseData(Context context) {
        ArrayList<String> values = new ArrayList<>();
        String stored = getPrefs(context, "").getString("dailyVerse", "");
        // The text is last, so a "|" inside it stays in the text.
        String[] fields = stored.split("\\|", 8);
        // A missing entry, or one with fewer than seven separators, returns the empty list.
        if (fields.length < 8) {
            return values;
        }
        // For example, "1|x|12|3|4|50|Genesis|Now the Lord said" gives 50, the text, 1, Genesis,
        // 3, 12, 4, 4. Field 1 is never returned.
        values.add(fields[5]);
        values.add(fields[7]);
        values.add(fields[0]);
        values.add(fields[6]);
        values.add(fields[3]);
        values.add(fields[2]);
        values.add(fields[4]);
        values.add(fields[4]);
        return values;
    }

    // ---------------------------------------------------------------------------------------
    // Dialogs

    /**
     * The "tool" dialog offers the toolbar notification, any other kind ("dial") the verse shown
     * after a phone call. Yes switches the feature on.
     */
    public Dialog createDialog(final Context context, String kind) {
        // Any kind other than exactly "tool", null included, gets the call-verse texts and action.
        final boolean toolbar = "tool".equals(kind);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.helper_dialog_offer);
        TextView title = dialog.findViewById(R.id.offer_title);
        TextView message = dialog.findViewById(R.id.offer_message);
        title.setText(toolbar ? R.string.helper_tool_title : R.string.helper_dial_title);
        message.setText(toolbar ? R.string.helper_tool_message : R.string.helper_dial_message);

        dialog.findViewById(R.id.offer_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbar) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(TOOLBAR_KEY, true).apply();
                    // The switch is written first, so that restart's isToolbarEnabled check sees
                    // it on and starts the service at once.
                    restart(Bible.current());
                } else {
                    // State 1 is the value isEnabled checks for the verse-after-call feature.
                    getPrefs(context, "").edit().putInt("state", 1).apply();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.offer_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Callers receive a dialog that is already showing, unless the context is a finishing
        // activity.
        show(dialog, context);
        return dialog;
    }

    /** The rating dialog: "rate" opens the store page. */
    public Dialog createPlayDialog(final Context context, Activity activity) {
        // The dialog is built on the activity, which supplies the window; the separate context is
        // used only to open the store page.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.helper_dialog_rate);
        dialog.findViewById(R.id.rate_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rateApp(context);
            }
        });
        dialog.findViewById(R.id.rate_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        show(dialog, activity);
        return dialog;
    }

    // A dialog needs a live window: none is shown over a finishing activity.
    private void show(Dialog dialog, Context context) {
        // A context that is not an activity, such as a service or the application, is shown to
        // regardless.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Network, store and web sections

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // There is no active network info when nothing is connected, and that reads as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Opens the app's page in the store app, or on the web when there is no store app. */
    public void rateApp(Context context) {
        // The market scheme is handled by the store app. The new-task flag lets a context that is
        // not an activity start it.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(market);
        } catch (ActivityNotFoundException e) {
            // When no app takes market links, the same page opens in a browser through openUrl.
            openUrl(context, STORE_URL + context.getPackageName());
        }
    }

    /** Whether the web section "str" (store) or "vid" (video) is switched on. */
    public boolean isFeatureEnabled(Context context, String section) {
        int switchRes;
        switch (section) {
            case "str":
                switchRes = R.string.helper_store_enabled;
                break;
            case "vid":
                switchRes = R.string.helper_video_enabled;
                break;
            default:
                return false;
        }
        // The switch is a string resource and only the exact value "1" turns the section on.
        // Unknown sections are always off.
        return "1".equals(context.getString(switchRes));
    }

    /** Opens the web section ("str" or "vid") in ServantsBooths. */
    public void openStoreLink(Context context, String section) {
        Intent intent = new Intent(context, ServantsBooths.class);
        // The section code travels in the "whoUrl" extra.
        intent.putExtra("whoUrl", section);
        start(context, intent);
    }

    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When nothing can show the URL, the exception is swallowed and the caller gets no
            // sign of it.
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    // Starts a screen; outside an activity it needs a task of its own.
    private void start(Context context, Intent intent) {
        // For example, a receiver's context gets the flag, while a screen opening Verses does not,
        // so that reader joins the screen's own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------------------------------
    // Session and exit

    /** Starts a home session: no exit is pending, and the background state runs. */
    public void startSession(Context context) {
        // The flag is cleared first, so screens of a new session are not told to close after an
        // exit that left the process alive.
        exiting = false;
        // The service is started only when "serviceRunning" reads false. restart itself does
        // nothing when Bible.current() is null or the toolbar switch is off.
        if (!isRunning(context)) {
            restart(Bible.current());
        }
    }

    /** True once the app is exiting; screens that see it close themselves. */
    public boolean shouldExit(Activity activity) {
        return exiting;
    }

    /** Marks the app as exiting; with killProcess the process ends too. */
    public void exitApp(Context context, boolean killProcess) {
        // The flag is set before any kill, so when the process survives (killProcess false) the
        // screens that call shouldExit close themselves.
        exiting = true;
        if (killProcess) {
            // This ends the process at once; no code after it in the same flow runs.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Counts the exit and, on every exits-th one, shows the interstitial that Bible holds
     * (AdMob, else Facebook); the app closes when it is dismissed, or at once when none is shown.
     * With no activity the app's tasks are finished and the process ends.
     */
    public void showExitAd(int exits, final Context context, final Activity activity) {
        // Every path below uses this one Runnable, so the app closes the same way whether the ad
        // was closed, failed or never shown.
        final Runnable close = new Runnable() {
            @Override
            public void run() {
                exitApp(context, false);
                if (activity != null) {
                    // finishAffinity finishes this activity and the ones below it in the task that
                    // share its affinity.
                    activity.finishAffinity();
                } else {
                    // No activity to finish (Analytics.handleExit): the app's tasks close and the
                    // process ends, as the home screen's exit without an ad does.
                    for (ActivityManager.AppTask task : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getAppTasks()) {
                        task.finishAndRemoveTask();
                    }
                    exitApp(context, true);
                }
            }
        };

        SharedPreferences prefs = getPrefs(context, "");
        // The count goes up on every call, even when no ad is due, and it lasts across restarts
        // because it is kept in the preferences.
        int count = prefs.getInt("exitCount", 0) + 1;
        prefs.edit().putInt("exitCount", count).apply();

        Bible app = Bible.current();
        // With exits 3, the 3rd, 6th and 9th calls try an ad. An exits of 0 or less never shows
        // one, and the check runs before the modulo, so nothing is divided by zero.
        if (app != null && exits > 0 && count % exits == 0) {
            InterstitialAd admob = app.getAdMobInterstitial();
            // AdMob is tried first. Its listener is set only when the ad is loaded, and closing
            // the ad is what finishes the app.
            if (admob != null && admob.isLoaded()) {
                admob.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        close.run();
                    }
                });
                admob.show();
                // Returning here leaves the closing to onAdClosed, so the app stays open while the
                // ad is on screen.
                return;
            }
            com.facebook.ads.InterstitialAd facebook = app.getFacebookInterstitial();
            if (facebook != null && facebook.isAdLoaded()) {
                facebook.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        close.run();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A failed show still runs close, so the exit is not lost.
                        close.run();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                // show returns false when it could not display the ad; the code then falls through
                // and closes at once.
                if (facebook.show()) {
                    return;
                }
            }
        }
        // This is reached when no ad is due, or when neither ad is loaded.
        close.run();
    }

    /** When home finishes for good (not recreated), the interstitials are let go unless kept. */
    public void releaseResources(boolean keepAds, Activity activity) {
        Bible app = Bible.current();
        // The ads are kept when asked, when there is no app object, and when the activity is only
        // being recreated, for example on rotation. Only a real finish releases them.
        if (keepAds || app == null || !activity.isFinishing() || activity.isChangingConfigurations()) {
            return;
        }
        if (app.getFacebookInterstitial() != null) {
            // The Facebook ad is destroyed before its reference is dropped; the AdMob ad is only
            // dropped.
            app.getFacebookInterstitial().destroy();
            app.setFacebookInterstitial(null);
        }
        app.setAdMobInterstitial(null);
    }

    // ---------------------------------------------------------------------------------------
    // Services and app state

    /** Initialises the AdMob and Audience Network SDKs once. */
    public void initServices(Context context) {
        MobileAds.initialize(context);
        AudienceNetworkAds.initialize(context);
        // Both flags are set straight after the calls return, without waiting for the SDKs to
        // report that they are ready.
        Bible.servicesInitialized = true;
        Bible.adsInitialized = true;
    }

    /** Checks for the billing service; until it is there, the check is made again. */
    public void initExtraServices(Context context) {
        // Both flags follow the check, so a false result leaves them false until a later call
        // finds the service.
        boolean available = BillingProcessor.isIabServiceAvailable(context);
        Bible.extraServicesInitialized = available;
        Bible.billingInitialized = available;
    }

    /** Restarts the app's background state: the toolbar service runs when its setting is on. */
    public void restart(Bible app) {
        if (app != null && isToolbarEnabled(app)) {
            // ContextCompat uses startForegroundService where the platform has it and plain
            // startService on older releases.
            ContextCompat.startForegroundService(app, new Intent(app, ZalmunnaCattle.class));
        }
    }

    public boolean isToolbarEnabled(Context context) {
        // The default comes from a string resource and counts as on only when it is exactly "1". A
        // stored switch value always takes precedence.
        boolean byDefault = "1".equals(context.getString(R.string.helper_toolbar_enabled));
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TOOLBAR_KEY, byDefault);
    }

    /** The verse-after-call feature: pref "state" 1 (default from R.string.hutterlyMoses). */
    public boolean isEnabled(Context context) {
        // The resource must hold an integer, or parseInt throws; any stored "state" takes
        // precedence over it.
        int byDefault = Integer.parseInt(context.getString(R.string.hutterlyMoses));
        return getPrefs(context, "").getInt("state", byDefault) == 1;
    }

    public boolean isRunning(Context context) {
        return getPrefs(context, "").getBoolean("serviceRunning", false);
    }

    public void setServiceRunning(Context context, boolean running) {
        getPrefs(context, "").edit().putBoolean("serviceRunning", running).apply();
    }

    public void setNotificationShown(Context context, boolean shown) {
        getPrefs(context, "").edit().putBoolean("notificationShown", shown).apply();
    }

    public void setCallMode(Context context, boolean on) {
        getPrefs(context, "").edit().putBoolean("callMode", on).apply();
    }

    /** "phone", "music" or "none". */
    public String getAudioState(Context context) {
        return getPrefs(context, "").getString("audioState", "none");
    }

    public void setAudioState(Context context, String state) {
        getPrefs(context, "").edit().putString("audioState", state).apply();
    }

    /** Puts the audio mode back to normal after a call. */
    public void resetAudioMode(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /** True when the phone's call state differs from idleState (callers pass CALL_STATE_IDLE, 0). */
    public boolean isInCall(int idleState) {
        Context context = Bible.getAppContext();
        // Without an application context no call can be checked, so the answer is false.
        TelephonyManager phone = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // With idleState 0, the ringing (1) and off-hook (2) call states both count as being
            // in a call.
            return phone != null && phone.getCallState() != idleState;
        } catch (SecurityException e) {
            // Without the phone-state permission no call can be seen.
            return false;
        }
    }

    /** Setup is complete once the app has counted a first run. */
    public boolean isSetupComplete(Context context) {
        // A missing "numRun" counts as 0, so a fresh install is never complete.
        return getPrefs(context, "").getInt("numRun", 0) > 0;
    }

    /** Ends the intro: home opens with "Ref" telling where it came from. */
    public void finishScreen(Context context, String ref) {
        Intent intent = new Intent(context, NumberedPass.class);
        intent.putExtra("Ref", ref);
        start(context, intent);
        // Only an activity context is finished; from any other context the home screen opens on a
        // new task of its own.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Base64 of the UTF-8 text, one line (the purchase record, the config request). */
    public String encode(String value) {
        // NO_WRAP keeps the result on one line; for example, "abc" becomes "YWJj".
        return Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    public int getAppVersion(Context context) {
        try {
            // versionCode is the manifest's integer build number; 0 means the app's own package
            // could not be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Home screen shortcut and reading place

    public int getShortcutVersion(Context context) {
        // The resource must be an integer string; it is the value stored in "ShorcutInstalled"
        // after a pin request.
        return Integer.parseInt(context.getString(R.string.helper_shortcut_version));
    }

    public boolean isShortcutSupported(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /** Asks the launcher to pin a shortcut to the app; the version asked is kept in "ShorcutInstalled". */
    public void createShortcut(Context context) {
        Intent launch = new Intent(context, Curtains.class);
        launch.setAction(Intent.ACTION_MAIN);
        // The fixed id "bible" makes a later request refer to the same shortcut rather than
        // creating a new one.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "bible")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher))
                .setIntent(launch)
                .build();
        // True means the launcher accepted the request, not that the user placed the shortcut, so
        // the version is recorded even if the pin is then declined.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getPrefs(context, "").edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
        }
    }

    /** The last chapter read in a book ("last" + book name), or null. */
    public String getLastChapter(Context context, String bookName) {
        // The key is "last" joined to the book name, for example "lastGenesis"; the result is null
        // when no value is stored.
        return getPrefs(context, "").getString("last" + bookName, null);
    }

    /** Opens a verse in the reader. */
    public void openVerse(Context context, String bookName, int chapter, int bookId, int verse,
                          int chapterCount, int daily) {
        // This uses the same extra keys as the text-size restart, including "moRning" for the
        // chapter count.
        Intent intent = new Intent(context, Verses.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("moRning", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        start(context, intent);
    }

    // ---------------------------------------------------------------------------------------
    // Lists and views

    /** Scrolls the grid back to its top over the given time. */
    public void smoothScrollGrid(GridView grid, int duration) {
        // Position 0 with an offset of 0 brings the first item to the grid's top edge.
        grid.smoothScrollToPositionFromTop(0, 0, duration);
    }

    /** The row view at a list position, built by the adapter when the row is off screen. */
    public View getViewByPosition(int position, ListView list) {
        int first = list.getFirstVisiblePosition();
        // With rows 10 to 15 on screen (six children), position 12 is child 2.
        int last = first + list.getChildCount() - 1;
        if (position < first || position > last) {
            // A row that is off screen is built fresh with no view to reuse and is not attached to
            // the list, so changes to it do not show.
            return list.getAdapter().getView(position, null, list);
        }
        return list.getChildAt(position - first);
    }

    /** Fades a view's background from one colour to another. */
    public void animateBackground(Context context, final View view, int from, int to, int duration, int delay) {
        if (view == null) {
            return;
        }
        // ArgbEvaluator blends each colour channel, so the background passes through mixed colours
        // instead of jumping.
        ValueAnimator fade = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        fade.setDuration(duration);
        fade.setStartDelay(delay);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Each frame's value is an ARGB Integer produced by the evaluator.
                view.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        fade.start();
    }

    /** A Material snackbar on the given root; style 1 (favourites) and 3 (marks) get their colour. */
    public void showSnackbar(Context context, View root, String text, String length, int style) {
        Snackbar snackbar = Snackbar.make(root, text,
                "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        // Any other style keeps the snackbar's default colour.
        if (style == 1) {
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.helper_snackbar_favorite));
        } else if (style == 3) {
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.helper_snackbar_mark));
        }
        snackbar.show();
    }

    public int dpToPx(Context context, float dp) {
        // The result is rounded to the nearest pixel: 10 dp at density 2.625 is 26.25 px, giving
        // 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        // This is the reverse with the same rounding: 26 px at density 2.625 is about 9.9 dp,
        // giving 10.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** Text size in sp for the verse card: longer verses get smaller, down to 60% of sp. */
    public float fitTextSize(int sp, String text) {
        int length = text == null ? 0 : text.length();
        if (length <= 100) {
            return sp;
        }
        // At 20 sp, a 400-character verse would get 20 × √(100/400) = 10, but the 60% floor keeps
        // it at 12. A 200-character verse gets about 14.1, and null text keeps the full size.
        return Math.max(sp * (float) Math.sqrt(100f / length), sp * 0.6f);
    }

    /**
     * Text for a translation key: the string array "translation_" + key (lower case) holds
     * "original|replacement" pairs; without such an array ("DEFAULT") the text stays as it is.
     */
    public String formatText(String text, String translation) {
        Context context = Bible.getAppContext();
        if (text == null || translation == null || context == null) {
            return text;
        }
        // The key is lower-cased with Locale.ROOT, so "DEFAULT" and "default" look up the same
        // name, and no locale rule changes the letters.
        int pairsRes = context.getResources().getIdentifier("translation_" + translation.toLowerCase(Locale.ROOT),
                "array", context.getPackageName());
        // 0 means no such array exists.
        if (pairsRes == 0) {
            return text;
        }
        for (String pair : context.getResources().getStringArray(pairsRes)) {
            // The split is made on the first | only, so a replacement may itself contain |. An
            // entry without a | is skipped.
            String[] parts = pair.split("\\|", 2);
            if (parts.length == 2) {
                // The pairs apply in array order, each one working on the result of the pairs
                // before it, and every occurrence is replaced.
                text = text.replace(parts[0], parts[1]);
            }
        }
        return text;
    }

    // ---------------------------------------------------------------------------------------
    // Mark colours

    /** Colour name ("SoftGray"…) to the mark stored for it, its ARGB value; 0 for an unknown name. */
    public int getColorId(String name) {
        return resolveColor(Bible.getInstance(), name);
    }

    /** A stored mark to the name resolveColor takes for it: the mark itself, in decimal. */
    public String getColorName(int mark) {
        // Passing this string to resolveColor gives the same mark back, except for 1, which maps
        // to the default mark colour.
        return String.valueOf(mark);
    }

    /**
     * Colour name or stored mark to ARGB. A stored mark is the colour's ARGB value, as every screen
     * stores it; "1" is the reader's default mark colour, "0" (unmarked) and unknown names are
     * transparent.
     */
    public int resolveColor(Context context, String name) {
        // Names are checked first, so a known name never reaches the number parsing.
        for (int i = 0; i < COLOR_NAMES.length; i++) {
            if (COLOR_NAMES[i].equals(name)) {
                return ContextCompat.getColor(context, COLOR_VALUES[i]);
            }
        }
        try {
            int mark = Integer.parseInt(name);
            // Any other number, 0 included, is returned unchanged, and 0 as an ARGB value is
            // transparent.
            return mark == 1 ? ContextCompat.getColor(context, R.color.colorMark) : mark;
        } catch (NumberFormatException e) {
            // A null name also ends here, since parseInt throws NumberFormatException for null.
            return Color.TRANSPARENT;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Sharing

    /** Share text of a verse per channel: "FB" (a quote), "WA" (with bold reference) or "Other". */
    public String buildShareText(Context context, String kind, String book, String chapter, String verse, String text) {
        // HTML in the verse is reduced to plain text first, so tags do not reach the share target.
        String plain = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
        // For example, book "Genesis", chapter "1" and verse "3" give "Genesis 1:3".
        String reference = book + " " + chapter + ":" + verse;
        String link = STORE_URL + context.getPackageName();
        switch (kind) {
            case "FB":
                return "\"" + plain + "\" " + reference;
            case "WA":
                // The asterisks make the reference bold in WhatsApp.
                return "*" + reference + "*\n\"" + plain + "\"\n\n" + link;
            default:
                // Any other kind, unknown values included, gets this text with the app's name and
                // the store link.
                return "\"" + plain + "\"\n" + reference + "\n\n" + context.getString(R.string.app_name) + ": " + link;
        }
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws when the package is absent; on newer Android, a package this
            // app cannot see also counts as absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Facebook can be used when its switch is on or one of its apps is installed. */
    public boolean isFacebookAvailable(Context context) {
        // The switch resource alone is enough, even when no Facebook app is installed.
        if ("1".equals(context.getString(R.string.helper_facebook_enabled))) {
            return true;
        }
        for (String packageName : FACEBOOK_PACKAGES) {
            if (isPackageInstalled(context, packageName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramAvailable(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    /** A picture of the view as it is drawn now. */
    public Bitmap getBitmapFromView(View view) {
        // Math.max keeps the bitmap at least 1×1, because createBitmap throws for a zero width or
        // height, as a view that has not been laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // The view's current drawing is copied, whether or not it is on screen.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves a picture for sharing and returns its Uri. With toGallery it goes to the pictures
     * (title, description); otherwise, or when that is refused, to folder/fileName in the cache.
     * Null when it cannot be written.
     */
    public Uri saveBitmap(Context context, Bitmap bitmap, boolean toGallery, String title, String description,
                          String fileName, String folder, boolean jpeg) {
        if (toGallery) {
            try {
                // insertImage returns null when it fails, and that also falls through to the cache
                // copy.
                String stored = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, description);
                if (stored != null) {
                    return Uri.parse(stored);
                }
            } catch (SecurityException ignored) {
                // No storage permission: the cache copy below is shared.
            }
        }
        File dir = new File(context.getCacheDir(), folder);
        // The folder is created when missing; if it cannot be made, there is no file to share and
        // the result is null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName + (jpeg ? ".jpg" : ".png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies only to JPEG; PNG is lossless and ignores it.
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        } catch (IOException e) {
            return null;
        }
        // Other apps may read a file shared from the cache only through the app's FileProvider.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".pictures", file);
    }

    // ---------------------------------------------------------------------------------------
    // Backgrounds of the verse card

    /** A random index into the verse backgrounds. */
    public int getImageBackground(Context context) {
        TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.helper_verse_backgrounds);
        // The array must hold at least one background, because nextInt needs a positive bound.
        int count = backgrounds.length();
        // The length is read before recycle, since a recycled TypedArray must not be used again.
        backgrounds.recycle();
        return random.nextInt(count);
    }

    public Drawable getBackground(Context context, int index) {
        TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.helper_verse_backgrounds);
        // abs and % keep any index in range: with 8 backgrounds, 10 picks entry 2 and -3 picks
        // entry 3.
        int res = backgrounds.getResourceId(Math.abs(index) % backgrounds.length(), 0);
        backgrounds.recycle();
        return ContextCompat.getDrawable(context, res);
    }

    /** The background as a bitmap as wide as the screen and half as high. */
    public Bitmap loadBackground(Context context, int index) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // A 1080 px wide screen gives a 1080 × 540 bitmap, and the height is never below 1.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(width / 2, 1), Bitmap.Config.ARGB_8888);
        Drawable background = getBackground(context, index);
        // The drawable is stretched to fill the whole bitmap, whatever its own proportions.
        background.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        background.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Scales a notification picture down to 512 px wide at most, keeping its proportions. */
    public Bitmap prepareBitmap(Bitmap bitmap) {
        if (bitmap.getWidth() <= 512) {
            return bitmap;
        }
        // For example, 2048 × 1536 becomes 512 × 384. Multiplying before dividing lets the integer
        // division lose as little as possible.
        int height = Math.max(bitmap.getHeight() * 512 / bitmap.getWidth(), 1);
        // The true flag filters while scaling, for a smoother picture.
        return Bitmap.createScaledBitmap(bitmap, 512, height, true);
    }

    // ---------------------------------------------------------------------------------------
    // Ads

    /** 1 asks for an AdMob native ad. */
    public int getNativeAdMode(Context context) {
        // The resource must hold an integer string, or parseInt throws.
        return Integer.parseInt(context.getString(R.string.helper_native_ad_mode));
    }

    /** First ad of the verse card: 0 or 1 Facebook native, 2 AdMob native, 3 web banner. */
    public int getAdType(Context context) {
        // This reads from a resource, like the native ad mode, and must also parse as an integer.
        return Integer.parseInt(context.getString(R.string.helper_ad_type));
    }

    /** An adaptive banner as wide as the activity's screen. */
    public AdSize getBannerAdSize(Context context, Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The width is in dp; for example, 1080 px at density 2.75 gives 392 once truncated.
        int width = (int) (metrics.widthPixels / metrics.density);
        // The height of the adaptive size depends on that width and on the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, width);
    }

    /**
     * Binds an AdMob native ad into its view: headline, body and call to action (ids
     * native_ad_title, native_ad_body, native_ad_call_to_action) and, withIcon, native_ad_icon.
     */
    public void populateNativeAdView(NativeAd ad, NativeAdView view, boolean withIcon) {
        TextView headline = view.findViewById(R.id.native_ad_title);
        TextView body = view.findViewById(R.id.native_ad_body);
        TextView callToAction = view.findViewById(R.id.native_ad_call_to_action);
        ImageView icon = view.findViewById(R.id.native_ad_icon);
        // Each asset view is optional, and a layout without one of these ids simply leaves that
        // asset out.
        if (headline != null) {
            headline.setText(ad.getHeadline());
            view.setHeadlineView(headline);
        }
        if (body != null) {
            body.setText(ad.getBody());
            view.setBodyView(body);
        }
        if (callToAction != null) {
            callToAction.setText(ad.getCallToAction());
            view.setCallToActionView(callToAction);
        }
        if (icon != null) {
            // Without withIcon, or when the ad has no icon, the icon view is hidden rather than
            // left empty.
            if (withIcon && ad.getIcon() != null) {
                icon.setImageDrawable(ad.getIcon().getDrawable());
                view.setIconView(icon);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        // The ad is attached after its asset views are registered, so clicks and impressions are
        // tied to those views.
        view.setNativeAd(ad);
    }

    private static int pendingFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from Marshmallow. Newer Android requires a mutability flag,
            // and the alarm sends the intent exactly as it was built.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
