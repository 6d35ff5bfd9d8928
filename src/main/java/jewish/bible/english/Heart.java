/*
 * Reacts to a broadcast by posting a daily-verse notification. It opens the database, reads one
 * verse as a list of strings plus its book's chapter count, and closes the database before
 * building anything. If the list is empty, nothing is posted. Otherwise, tapping the notification
 * or its read action opens Verses at that verse, and its settings action opens Lifted.
 */
package jewish.bible.english;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import java.util.ArrayList;

import database.BibleDatabase;

public class Heart extends BroadcastReceiver {

    BibleDatabase database;
    String verseText;
    String bookName;
    int verse;
    int chapter;
    int book;
    int chapterCount;

    ArrayList<String> list;

    String contentText;

    @Override
    public void onReceive(final Context context, Intent intent) {
        database = new BibleDatabase(context);
        database.open();

        // The list must hold at least five entries in this order: verse number, book id, chapter,
        // book name and verse text. For example, a verse list for chapter 3 gives
        // Integer.parseInt(list.get(2)) == 3.
        list = database.getDailyVerse();

        // The sender id string resource doubles as the notification channel id.
        String CHANNEL_ID = context.getResources().getString(R.string.sender_id);

        if(list.size() > 0){

            verseText = list.get(4);
            bookName = list.get(3);
            verse = Integer.parseInt(list.get(0));
            chapter = Integer.parseInt(list.get(2));
            book = Integer.parseInt(list.get(1));
            chapterCount = database.getChapterCount(book);

            // For example, it yields: Name 3:16 "text". It is passed through Html.fromHtml later,
            // so markup in the verse text is rendered.
            contentText = bookName + " " + chapter + ":" + verse + " \"" + verseText + "\"";

        }

        // Closed before the notification is built, because every value needed has already been
        // copied into fields.
        database.close();

        if(list.size() > 0){
            final Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager notificationManager;

            final Intent notificationIntent = new Intent(context, Verses.class);
            notificationIntent.putExtra("Book", book);
            notificationIntent.putExtra("Chap", chapter);
            notificationIntent.putExtra("Ver", verse);
            notificationIntent.putExtra("moRning", chapterCount);
            notificationIntent.putExtra("BookName", bookName);
            notificationIntent.putExtra("Daily", 1);
            // A unique action per broadcast makes the intent unequal to earlier ones, so the
            // system does not reuse a pending intent that carries another day's extras.
            notificationIntent.setAction(Long.toString(System.currentTimeMillis()));

            final Intent intentSettings = new Intent(context, Lifted.class);
            intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intentSettings.putExtra("Daily", 1);

            // The request code is the current time truncated to int. FLAG_ONE_SHOT lets each
            // pending intent fire only once.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context,(int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);

            PendingIntent settingsPendingIntent = PendingIntent.getActivity(context,(int) System.currentTimeMillis(), intentSettings, PendingIntent.FLAG_ONE_SHOT);

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder mBuilder = new Notification.Builder(context)
            .setSmallIcon(R.drawable.ic_notification)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher))
            .setContentTitle(context.getResources().getString(R.string.title))
            .setContentText(Html.fromHtml(contentText))
            .setAutoCancel(true)
            .setPriority(Notification.PRIORITY_HIGH)
            .addAction(R.drawable.ic_settings, context.getResources().getString(R.string.settings), settingsPendingIntent)
            .addAction(R.drawable.ic_book, context.getResources().getString(R.string.read), resultPendingIntent)
            .setSound(alert);


            mBuilder.setContentIntent(resultPendingIntent);

            // From Android O onward a notification needs a channel. Creating one that already
            // exists has no effect, so this is safe to repeat on every broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,context.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                mBuilder.setChannelId(CHANNEL_ID);
            }

            if (notificationManager != null) {
                // The fixed id makes each new daily notification replace the previous one instead
                // of stacking.
                notificationManager.notify(3010, mBuilder.build());
            }

        }
    }
}
