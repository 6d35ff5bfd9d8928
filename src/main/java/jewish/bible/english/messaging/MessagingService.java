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
        String verse;
        String chapter;
        String picUrl;

        if (remoteMessage.u().get("Title") != null) {
            title = remoteMessage.u().get("Title");
        } else {
            title = "";
        }

        if (remoteMessage.u().get("Description") != null) {
            descText = remoteMessage.u().get("Description");
        } else {
            descText = "";
        }

        if (remoteMessage.u().get("Link") != null) {
            verse = remoteMessage.u().get("Link");
        } else {
            verse = "";
        }

        if (remoteMessage.u().get("Extra") != null) {
            chapter = remoteMessage.u().get("Extra");
        } else {
            chapter = "";
        }

        if (remoteMessage.u().get("BigImg") != null) {
            picUrl = remoteMessage.u().get("BigImg");
        } else {
            picUrl = "";
        }

        NotificationHelper.instance.showNotification(this, title, descText, verse, chapter, picUrl);
    }

    @Override
    public void q(String s) {
        super.q(s);
    }

    public void registerToken(final Context context) {

        SharedPreferences prefs;
        prefs = helper.getPrefs(context, getClass().getSimpleName());
        FirebaseMessaging.f().h().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.n()) {
                    analytics.logEvent(context, "Register FCM", "Fail", task.i().toString());
                } else {
                    String token = task.j();
                    int appVersion = helper.getAppVersion(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("registration_id", token);
                    editor.putInt("appVersion", appVersion);
                    editor.apply();
                    TokenRegistrar.instance.register(token, new RegistrationCallback() {
                        @Override
                        public void onResult(String token) {
                            analytics.logEvent(context, "Register FCM", "Ok", "Fine");
                        }
                    });
                }
            }
        });

    }

}
