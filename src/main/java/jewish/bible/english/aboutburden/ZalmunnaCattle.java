/*
 * Foreground service that keeps a notification toolbar of six buttons on screen and, when the
 * toolbar setting is on, follows audio focus to record an audio state ("music", "phone" or "none")
 * through AppHelper. onCreate and each onStartCommand call startForegroundNotification, which
 * repeats its setup until one startForeground call succeeds and registers the receiver that turns
 * button taps into activity launches. Five seconds after setup the handler runs AudioFocusTask,
 * which requests focus and installs a listener; focus losses schedule re-checks on executors, and
 * each retry runs a fresh AudioFocusTask. onDestroy abandons focus, removes the handler callback,
 * stops the scheduler and unregisters the receiver.
 */
package jewish.bible.english.aboutburden;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jewish.bible.english.NumberedPass;
import jewish.bible.english.R;
import jewish.bible.english.psalmbeginning.HiviteJerusalem;
import jewish.bible.english.activities.NotesActivity;
import jewish.bible.english.Curtains;
import jewish.bible.english.activities.FavoritesActivity;

public class ZalmunnaCattle extends Service {

    private final AppHelper helper = AppHelper.instance;
    private final AnalyticsTracker logger = AnalyticsTracker.instance;
    /**
     * Set only after startForeground succeeds; while false, each startForegroundNotification call
     * repeats the whole setup.
     */
    private boolean foregroundStarted = false;
    /**
     * An AsyncTask can be executed only once, so each retry below replaces this field with a new
     * instance before executing it.
     */
    private AudioFocusTask audioTask;
    private AudioManager audioManager;
    /**
     * Kept so onDestroy and the LOSS case abandon focus with the same listener that requested it.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private DelayHandler hand;
    /**
     * Holds the posted runnable so onDestroy and onTaskRemoved can remove it from hand.
     */
    private Runnable delayedTask;
    private Context appContext;
    private ScheduledExecutorService scheduler;
    /**
     * Handle of the minute poll started on a full focus loss; cancelled on a focus gain or a
     * granted request.
     */
    private Future<?> pendingTask;
    /**
     * Registered on the application context by bindToolbarActions, so it must be unregistered on
     * that same context.
     */
    private BroadcastReceiver toolbarReceiver;
    /**
     * Built from the package name in startForegroundNotification; createNotificationChannel reads
     * it, so it has to be set before that call.
     */
    public String channelId;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        // audioTask, scheduler and hand are created together and only if the setting is on now;
        // with it off all three stay null and no focus handling ever starts.
        if (helper.isToolbarEnabled(this)) {
            audioTask = new AudioFocusTask(this);
            scheduler = Executors.newSingleThreadScheduledExecutor();
            hand = new DelayHandler(this);
        }

        startForegroundNotification(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }

        helper.setServiceRunning(getApplicationContext(), false);

        if (hand != null && delayedTask != null) {
            hand.removeCallbacks(delayedTask);
        }
        // shutdownNow also drops the minute poll and interrupts it if it is running.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        if (toolbarReceiver != null) {
            // Application context, matching the context bindToolbarActions registered on.
            getApplicationContext().unregisterReceiver(toolbarReceiver);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After one successful start the foregroundStarted flag makes this call do nothing.
        startForegroundNotification(this);
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Clearing the app's task marks the service stopped and the notification not shown and
        // drops the pending focus start, but does not stop the service itself.
        helper.setServiceRunning(getApplicationContext(), false);
        helper.setNotificationShown(getApplicationContext(), false);

        if (hand != null && delayedTask != null) {
            hand.removeCallbacks(delayedTask);
        }
    }

    private void startForegroundNotification(Context ct) {
        if (!foregroundStarted) {
            channelId = getPackageName() + ".toolbarService";
            createNotificationChannel();

            Intent bibIntent = new Intent(ct, NumberedPass.class);
            // Lollipop (API 21) and later get one toolbar layout, older devices the other.
            int layoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                    R.layout.canaanite_rowers : R.layout.troubles_babylon;

            RemoteViews remoteViews = new RemoteViews(ct.getPackageName(), layoutId);
            // Wires the button taps and registers the receiver before the views are placed in the
            // notification.
            bindToolbarActions(remoteViews, getApplicationContext());

            // Tapping the notification body, outside the buttons, opens NumberedPass.
            PendingIntent mPendingIntent = PendingIntent.getActivity(ct, 0, bibIntent, 0);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ct, channelId)
                    .setContentTitle(getResources().getString(R.string.qtodayNumbered))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(mPendingIntent)
                    .setSound(null)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setContent(remoteViews);

            Notification note = notificationBuilder.build();
            // The same views are set as the expanded layout, so the expanded notification shows
            // the same toolbar.
            note.bigContentView = remoteViews;

            try {
                startForeground(9021, note);
                foregroundStarted = true;
            } catch (Exception ex) {
                // On failure foregroundStarted stays false, so the next onStartCommand reruns the
                // whole block, including channel creation and receiver registration.
                logger.logEvent(ct, "Tool service", "User country", "Error: " + ex.toString());
            }

            // Reached whether or not startForeground succeeded.
            helper.setServiceRunning(getApplicationContext(), true);

            // hand is null when the setting was off at creation.
            if (helper.isToolbarEnabled(ct) && hand != null) {
                // Focus handling starts 5000 ms after setup on hand's thread; the runnable is kept
                // in delayedTask so it can be removed later.
                hand.postDelayed(delayedTask = new Runnable() {
                    public void run() {
                        audioTask.execute();
                    }
                }, 5000);
            }
        }
    }

    private void cancelScheduledTask() {
        // Reads the field once, so a reassignment from another thread between the null check and
        // cancel cannot slip in; cancel(true) also interrupts a poll that is running.
        Future<?> taskReference = pendingTask;
        if (taskReference != null) {
            taskReference.cancel(true);
        }
    }

    private void clearPhoneMode() {
        // Acts only when the stored state is "phone": it returns to "none" and AppHelper resets
        // the audio mode; any other state is left as it is.
        if (helper.getAudioState(getApplicationContext()).equals("phone")) {
            helper.setAudioState(getApplicationContext(), "none");
            helper.resetAudioMode(appContext.getApplicationContext());
        }
    }

    private void updateMediaState() {
        // The two checks run in order, so when both hold the state ends as "phone"; when neither
        // holds the stored state is left unchanged.
        if (audioManager.isMusicActive()) {
            helper.setAudioState(getApplicationContext(), "music");
        }
        if (helper.isInCall(TelephonyManager.CALL_STATE_IDLE)) {
            helper.setAudioState(getApplicationContext(), "phone");
        }
    }

    private void checkAudioMode() {
        // If music is playing and the mode is MODE_IN_COMMUNICATION, updateMediaState writes
        // "music" and the check below then overwrites it with "phone".
        updateMediaState();
        int audioMode = audioManager.getMode();
        // The audio mode can mark phone even when isInCall(CALL_STATE_IDLE) did not.
        if (audioMode == AudioManager.MODE_IN_CALL || audioMode == AudioManager.MODE_IN_COMMUNICATION) {
            helper.setAudioState(getApplicationContext(), "phone");
        }
    }

    /**
     * Requests audio focus off the main thread and installs the listener that reacts to later
     * focus changes; as an inner class it reads and writes the service's fields directly.
     */
    private class AudioFocusTask extends AsyncTask<Void, Void, Void> {
        AudioFocusTask(ZalmunnaCattle service) {
            new WeakReference<>(service);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Stored on the service so the listener, checkAudioMode and onDestroy can use it.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Nothing is requested while isInCall(CALL_STATE_IDLE) holds or music is playing; the
            // task then ends with no listener installed.
            if (audioManager != null && !helper.isInCall(TelephonyManager.CALL_STATE_IDLE) && !audioManager.isMusicActive()) {
                focusListener = new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        switch (focusChange) {
                            // Each transient loss creates a new single-thread executor, and the
                            // mode is re-checked 5000 ms later; the executor then ends.
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                                // Re-check the audio mode shortly after a transient loss
                                ScheduledExecutorService tempSvc = Executors.newSingleThreadScheduledExecutor();
                                tempSvc.schedule(() -> {
                                    restoreAudioMode();
                                }, 5000, TimeUnit.MILLISECONDS);
                                // shutdown still lets the already scheduled check run, because a
                                // ScheduledThreadPoolExecutor keeps delayed tasks after shutdown
                                // by default.
                                tempSvc.shutdown();
                                break;
                            }
                            // Full loss. scheduler is never null here: this listener comes only
                            // from an AudioFocusTask run, which starts only through hand, and hand
                            // is created together with scheduler.
                            case AudioManager.AUDIOFOCUS_LOSS: {
                                // Focus is given up first so each poll below starts from a fresh
                                // request.
                                audioManager.abandonAudioFocus(focusListener);

                                // Poll every minute until focus can be taken again
                                pendingTask = scheduler.scheduleWithFixedDelay(() -> {
                                    refreshPlayback();
                                }, 60, 60, TimeUnit.SECONDS);
                                break;
                            }
                            case AudioManager.AUDIOFOCUS_NONE:
                                // Cancels the current task and starts a fresh one, which requests
                                // focus again and installs a new listener.
                                audioTask.cancel(true);
                                (audioTask = new AudioFocusTask(ZalmunnaCattle.this)).execute();
                                break;
                            case AudioManager.AUDIOFOCUS_GAIN:
                                // Regaining focus does the same work as a granted request below:
                                // stop the minute poll and clear a "phone" state.
                                cancelScheduledTask();
                                clearPhoneMode();
                                break;
                        }
                    }

                    // Runs on the temporary executor's thread, five seconds after a transient
                    // loss.
                    private void restoreAudioMode() {
                        checkAudioMode();
                    }

                    // Runs on the scheduler thread every minute after a full loss; each run
                    // records the media state and requests focus again through a new task, until a
                    // grant or a gain cancels the poll.
                    private void refreshPlayback() {
                        updateMediaState();
                        audioTask.cancel(true);
                        (audioTask = new AudioFocusTask(ZalmunnaCattle.this)).execute();
                    }
                };

                // API 26 and up use an AudioFocusRequest with voice-communication speech
                // attributes; delayed gain is accepted, so a DELAYED result can later arrive as an
                // AUDIOFOCUS_GAIN callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Object mLock = new Object();
                    AudioAttributes playbackAttrs = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build();
                    AudioFocusRequest req = new AudioFocusRequest.Builder(
                            AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(playbackAttrs)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(focusListener).build();
                    int fResult = audioManager.requestAudioFocus(req);

                    synchronized (mLock) {
                        switch (fResult) {
                            // A grant needs the same cleanup as a later gain: stop any poll and
                            // clear "phone".
                            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                                cancelScheduledTask();
                                clearPhoneMode();
                                break;
                            // Failed and delayed results change nothing here; a delayed grant is
                            // handled when the listener hears AUDIOFOCUS_GAIN.
                            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                                break;
                            case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                                break;
                        }
                    }
                } else {
                    // Before API 26 focus is requested on the voice-call stream through the older
                    // listener-based call.
                    int result = audioManager.requestAudioFocus(focusListener,
                            AudioManager.STREAM_VOICE_CALL,
                            AudioManager.AUDIOFOCUS_GAIN);

                    switch (result) {
                        case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                            cancelScheduledTask();
                            clearPhoneMode();
                            break;
                        case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                            break;
                        case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                            break;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates it, the main thread during onCreate.
     */
    private static class DelayHandler extends Handler {
        public DelayHandler(ZalmunnaCattle service) {
            new WeakReference<>(service);
        }
    }

    public void createNotificationChannel() {
        // Channels exist only from API 26; on earlier versions this does nothing and the builder's
        // channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getPackageName() + ".service";
            // IMPORTANCE_LOW makes the channel silent, in line with setSound(null) on the
            // notification.
            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager mgr = getSystemService(NotificationManager.class);
            if (mgr != null) {
                // Creating a channel whose id already exists makes no second channel, so repeated
                // setup runs leave a single one.
                mgr.createNotificationChannel(channel);
            }
        }
    }

    /**
     * The six PendingIntents share request code 1 but stay distinct because their actions differ.
     * They reach only this app, and only this app may send to the receiver.
     */
    public void bindToolbarActions(RemoteViews remoteViews, Context context) {
        Intent bibleIntent = new Intent("Bible").setPackage(context.getPackageName());
        Intent favIntent = new Intent("Favorites").setPackage(context.getPackageName());
        Intent notesIntent = new Intent("Notes").setPackage(context.getPackageName());
        Intent dailyIntent = new Intent("Daily").setPackage(context.getPackageName());
        Intent randomIntent = new Intent("Random").setPackage(context.getPackageName());
        Intent settingsIntent = new Intent("Settings").setPackage(context.getPackageName());

        // FLAG_IMMUTABLE keeps the wrapped intents from being filled in or changed by whoever
        // fires them.
        PendingIntent bible = PendingIntent.getBroadcast(context, 1, bibleIntent, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent favorites = PendingIntent.getBroadcast(context, 1, favIntent, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent notes = PendingIntent.getBroadcast(context, 1, notesIntent, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent daily = PendingIntent.getBroadcast(context, 1, dailyIntent, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent random = PendingIntent.getBroadcast(context, 1, randomIntent, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent settings = PendingIntent.getBroadcast(context, 1, settingsIntent, PendingIntent.FLAG_IMMUTABLE);

        // A setup run that repeats replaces the receiver of the run before.
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("Bible");
        actionFilter.addAction("Favorites");
        actionFilter.addAction("Notes");
        actionFilter.addAction("Daily");
        actionFilter.addAction("Random");
        actionFilter.addAction("Settings");

        if (toolbarReceiver != null) {
            context.unregisterReceiver(toolbarReceiver);
        }
        // Opens the screen matching the toolbar button that was tapped
        context.registerReceiver(toolbarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ct, Intent intent) {
                String act = intent.getAction();
                // The null check matters because the switch below throws NullPointerException on a
                // null String.
                if (act != null) {
                    Intent launchIntent = null;
                    logger.logEvent(ct, "Toolbar", "Action", act);

                    // Closing system dialogs collapses the notification shade so the opened screen
                    // is visible.
                    ct.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                    // Records the tapped action under "ExtraData" before any screen opens.
                    helper.getPrefs(getApplicationContext(), getClass().getSimpleName())
                            .edit().putString("ExtraData", act).apply();

                    // Until setup is complete, every button opens Curtains with the tapped
                    // action in the "Action" extra.
                    if (!helper.isSetupComplete(getApplicationContext())) {
                        launchIntent = new Intent(ct.getApplicationContext(), Curtains.class);
                        launchIntent.putExtra("Action", intent.getAction());
                    } else {
                        // An action outside these six leaves launchIntent null, and nothing is
                        // started.
                        switch (act) {
                            case "Bible":
                                launchIntent = new Intent(ct.getApplicationContext(), NumberedPass.class);
                                break;

                            case "Favorites":
                                launchIntent = new Intent(ct.getApplicationContext(), FavoritesActivity.class);
                                break;

                            case "Notes":
                                launchIntent = new Intent(ct.getApplicationContext(), NotesActivity.class);
                                break;

                            case "Daily":
                                launchIntent = new Intent(ct.getApplicationContext(), HiviteJerusalem.class);

                                // Positions 0, 2, 4, 5 and 7 must parse as integers, and a
                                // non-empty list needs at least eight entries or get throws
                                // IndexOutOfBoundsException; position 6 is never read. An empty
                                // list opens the screen with no extras.
                                ArrayList<String> dailyPrefs = helper.getDailyVerseData(ct);
                                if (dailyPrefs.size() > 0) {
                                    int chapQuant = Integer.parseInt(dailyPrefs.get(0));
                                    String vText = dailyPrefs.get(1);
                                    int bookId = Integer.parseInt(dailyPrefs.get(2));
                                    String bName = dailyPrefs.get(3);
                                    int vNumber = Integer.parseInt(dailyPrefs.get(4));
                                    int cNumber = Integer.parseInt(dailyPrefs.get(5));
                                    int imgBg = Integer.parseInt(dailyPrefs.get(7));

                                    launchIntent.putExtra("ChapQuant", chapQuant);
                                    launchIntent.putExtra("v_text", vText);
                                    launchIntent.putExtra("b_name", bName);
                                    launchIntent.putExtra("v_number", vNumber);
                                    launchIntent.putExtra("c_number", cNumber);
                                    launchIntent.putExtra("b_id", bookId);
                                    launchIntent.putExtra("imgBg", imgBg);
                                    launchIntent.putExtra("from", "daily");
                                }
                                break;

                            case "Random":
                                // Opens the same screen as Daily but with no extras.
                                launchIntent = new Intent(ct.getApplicationContext(), HiviteJerusalem.class);
                                break;

                            case "Settings":
                                launchIntent = new Intent(ct.getApplicationContext(), DwellingTheir.class);
                                break;
                        }
                    }

                    if (launchIntent != null) {
                        // NEW_TASK is needed because the start comes from the service rather than
                        // an activity; CLEAR_TOP clears the activities above an existing instance
                        // of the target in its task.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                    }
                }
            }
        }, actionFilter, getPackageName() + ".TOOLBAR", null);

        // Binds each toolbar view to one broadcast; the bindings take effect because these views
        // are placed in the notification afterwards.
        remoteViews.setOnClickPendingIntent(R.id.wverilyIntercessor, bible);
        remoteViews.setOnClickPendingIntent(R.id.xmaimedKing, favorites);
        remoteViews.setOnClickPendingIntent(R.id.peveryWithin, notes);
        remoteViews.setOnClickPendingIntent(R.id.ecompaniesBehold, daily);
        remoteViews.setOnClickPendingIntent(R.id.lsprigsSon, random);
        remoteViews.setOnClickPendingIntent(R.id.zordainBreak, settings);
    }
}
