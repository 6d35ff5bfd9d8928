/*
 * Receives Firebase Cloud Messaging data messages and passes five of their fields to
 * NotificationHelper. It also registers the device's FCM token with TokenRegistrar.
 * SubscriptionActivity calls registerToken through getInstance after a purchase. That instance is
 * created directly rather than by the system, so registerToken relies only on the context passed
 * to it, the helper and analytics.
 */
package jewish.bible.english.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jewish.bible.english.aboutburden.AnalyticsTracker;
import jewish.bible.english.aboutburden.AppHelper;

public class MessagingService extends FirebaseMessagingService {

    private final AppHelper helper;
    private final AnalyticsTracker analytics;

    /**
     * Created lazily without synchronization. The platform creates its own instance when running
     * the service, which can differ from this one.
     */
    private static MessagingService instance = null;

    public static MessagingService getInstance() {
        if(instance == null) {
            instance = new MessagingService();
        }
        return instance;
    }

    public MessagingService() {
        helper = AppHelper.instance;
        analytics = AnalyticsTracker.instance;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title;
        String descText;
        String link;
        String extra;
        String picUrl;

        // Each of the five keys falls back to an empty string when absent, so NotificationHelper
        // never receives null. Example: a message carrying only Title "Hi" becomes ("Hi", "", "",
        // "", "").
        if (remoteMessage.getData().get("Title") != null) {
            title = remoteMessage.getData().get("Title");
        } else {
            title = "";
        }

        if (remoteMessage.getData().get("Description") != null) {
            descText = remoteMessage.getData().get("Description");
        } else {
            descText = "";
        }

        if (remoteMessage.getData().get("Link") != null) {
            link = remoteMessage.getData().get("Link");
        } else {
            link = "";
        }

        if (remoteMessage.getData().get("Extra") != null) {
            extra = remoteMessage.getData().get("Extra");
        } else {
            extra = "";
        }

        if (remoteMessage.getData().get("BigImg") != null) {
            picUrl = remoteMessage.getData().get("BigImg");
        } else {
            picUrl = "";
        }

        NotificationHelper.instance.showNotification(this, title, descText, link, extra, picUrl);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    public void registerToken(final Context context) {

        SharedPreferences prefs;
        prefs = helper.getPrefs(context, getClass().getSimpleName());
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure, the exception text is logged and nothing is stored.
                if (!task.isSuccessful()) {
                    analytics.logEvent(context, "Register FCM", "Fail", task.getException().toString());
                } else {
                    String token = task.getResult();
                    int appVersion = helper.getAppVersion(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The token and app version are saved before the remote registration. The
                    // callback logs "Ok" whatever result string it receives.
                    editor.putString("registration_id", token);
                    editor.putInt("appVersion", appVersion);
                    editor.apply();
                    TokenRegistrar.instance.register(token, new RegistrationCallback() {
                        @Override
                        public void onResult(String result) {
                            analytics.logEvent(context, "Register FCM", "Ok", "Fine");
                        }
                    });
                }
            }
        });

    }

}
