/*
 * Builds and posts one push-message notification. It makes sure the messaging channel exists on
 * Android 8 and later, and chooses what a tap opens from the link. It wraps that choice in a
 * one-shot PendingIntent. It then styles the notification with a downloaded big picture or with
 * expandable text. The picture is fetched only on a worker thread, so a caller on the main thread
 * always gets the text style.
 */
package jewish.bible.english.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jewish.bible.english.NumberedPass;
import jewish.bible.english.R;

/**
 * Posts the notification of a push message. Tapping it opens the link in a browser when the link
 * is an http(s) address, otherwise the home screen. The message's "Extra" is passed along but
 * nothing shows it.
 */
public class NotificationHelper {

    /**
     * Shared instance with no mutable fields; the constructor is private, so every caller uses
     * this one.
     */
    public static final NotificationHelper instance = new NotificationHelper();

    // One push notification at a time: a new message replaces the last one.
    private static final int NOTIFICATION_ID = 3020;

    private NotificationHelper() {
    }

    public void showNotification(Context context, String title, String description, String link, String extra) {
        // With no image address, loadPicture returns null, so this form always gives the big-text
        // style.
        showNotification(context, title, description, link, extra, null);
    }

    public void showNotification(Context context, String title, String description, String link, String extra,
                                 String bigImageUrl) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the notification service there is nothing to post to, so the message is dropped
        // without notice.
        if (manager == null) {
            return;
        }
        String channelId = context.getResources().getString(R.string.messaging_channel_id);
        // Channels exist only from Android 8 (API 26). Creating a channel whose id already exists
        // keeps that channel and the user's settings for it, so this can run on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getResources().getString(R.string.messaging_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent;
        if (isWebAddress(link)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            intent = new Intent(context, NumberedPass.class);
        }
        // The activity is started in a new task, as an activity launched from a non-activity
        // context must be.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The clock-based request code gives each message its own PendingIntent instead of
        // matching an earlier one with the same intent; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // A missing or non-web address, a failed download or a call from the main thread gives
        // null, and so the text style.
        Bitmap picture = loadPicture(bigImageUrl);
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(description));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        }

        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private boolean isWebAddress(String link) {
        return link != null && (link.startsWith("http://") || link.startsWith("https://"));
    }

    /**
     * The picture of a big-picture notification, or null: only an http(s) address is loaded, and
     * only off the main thread (messages arrive on a worker thread); any failure gives null.
     */
    private Bitmap loadPicture(String url) {
        // Android refuses network I/O on the main thread, so this returns null there instead of
        // trying.
        if (!isWebAddress(url) || Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each wait at most 5 seconds, which bounds how long posting
            // can be held up.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            InputStream input = connection.getInputStream();
            try {
                // decodeStream returns null for data that is not an image, which the caller treats
                // like any other failure.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            // Any error (bad address, HTTP error status, timeout) ends in null, so the
            // notification is still posted without a picture.
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, so the connection is always released.
                connection.disconnect();
            }
        }
    }

}
