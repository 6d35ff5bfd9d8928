// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): the
// token is made on this device, a random UUID kept in the SharedPreferences file
// "standin_firebase_messaging", and the Task completes through the main looper. It makes no
// network calls. The app hands it no Context, so it takes the running application from
// android.app.ActivityThread.currentApplication(); without one the Task fails.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseMessaging {

    private static final String PREFS = "standin_firebase_messaging";
    private static final String KEY_TOKEN = "token";

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    private FirebaseMessaging() {
    }

    public Task<String> getToken() {
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(token(application()));
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    private static synchronized String token(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            // A new token is only stored and no FirebaseMessagingService.onNewToken call follows,
            // unlike Firebase, which reports each new token there.
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    private static Context application() throws Exception {
        Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        if (app == null) {
            throw new IllegalStateException("No application to keep the token in");
        }
        return (Context) app;
    }
}
