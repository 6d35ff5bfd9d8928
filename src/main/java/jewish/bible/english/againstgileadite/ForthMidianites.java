/*
 * Handles alarm broadcasts according to their action string. Action "1" reads the daily verse from
 * BibleDatabase and saves a "|"-joined summary in preferences. It then posts notification 3010,
 * built from custom RemoteViews with a background bitmap; tapping it opens HiviteJerusalem with
 * the verse passed as extras. Action "2" only calls helper.restart. Before either branch, restart
 * also runs whenever helper.isRunning is false.
 */
package jewish.bible.english.againstgileadite;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.widget.RemoteViews;

import java.util.ArrayList;

import jewish.bible.english.R;
import jewish.bible.english.Bible;
import jewish.bible.english.aboutburden.AppHelper;
import jewish.bible.english.NumberedPass;
import jewish.bible.english.psalmbeginning.HiviteJerusalem;

import database.BibleDatabase;

//Alarm receiver for ordinal (once a day) verse show
//Приёмник будильника для вывода ежедневного (раз в сутки) стиха
public class ForthMidianites extends BroadcastReceiver {

    /**
     * Assigned only in the Lollipop-and-later branch. Both later reads sit behind version checks
     * that pass only on those versions.
     */
    private RemoteViews bigView;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // A null or empty action is ignored completely, including the restart check.
        if (action != null && !action.equals("")) {

            AppHelper helper = AppHelper.instance;
            if (!helper.isRunning(context)) {
                helper.restart(Bible.current());
            }

            if (action.equals("1")) { //Show daily verse
                BibleDatabase database = BibleDatabase.getInstance(context);
                database.open();
                ArrayList<String> verses = database.getDailyVerse();
                String channel = context.getResources().getString(R.string.ojerusalemRedeemed);
                // The verse list is read by position: 0 is the verse number, 1 the book id, 2 the
                // chapter, 3 the book name and 4 the text. An empty list posts nothing and stores
                // nothing.
                if (verses.size() > 0) {
                    String vtext = verses.get(4);
                    String bname = verses.get(3);
                    int vnumber = Integer.parseInt(verses.get(0));
                    int cnumber = Integer.parseInt(verses.get(2));
                    int bid = Integer.parseInt(verses.get(1));
                    int chapQuant = database.getChapterCount(bid);

                    // Example: book "Genesis", chapter 1, verse 1 gives Genesis 1:1 followed by
                    // the text in quotes.
                    String vcontent = bname + " " + cnumber + ":" + vnumber + " \"" + vtext + "\"";
                    int imgBg = helper.getImageBackground(context);
                    SharedPreferences prefs = helper.getPrefs(context, getClass().getSimpleName());
                    // Stored field order: book id, book info, chapter, verse, background, chapter
                    // count, book name, verse text.
                    prefs.edit().putString("dailyVerse", bid + "|" + database.getBookInfo(bid) + "|" + cnumber + "|" + vnumber + "|" + imgBg + "|" + chapQuant + "|" + bname + "|" + vtext).apply();

                    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    Intent verseIntent = new Intent(context, HiviteJerusalem.class);
                    verseIntent.putExtra("ChapQuant", chapQuant);
                    verseIntent.putExtra("v_text", vtext);
                    verseIntent.putExtra("b_name", bname);
                    verseIntent.putExtra("v_number", vnumber);
                    verseIntent.putExtra("c_number", cnumber);
                    verseIntent.putExtra("b_id", bid);
                    verseIntent.putExtra("imgBg", imgBg);
                    verseIntent.putExtra("from", "daily");
                    // Each intent gets a unique action. PendingIntent matching compares actions,
                    // so a new PendingIntent is made instead of reusing an older one with the
                    // previous day's extras.
                    verseIntent.setAction(Long.toString(System.currentTimeMillis()));
                    Intent notifyIntent = new Intent(context, NumberedPass.class);
                    notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    notifyIntent.putExtra("Daily", 1);

                    // The request code is the current time cut down to an int. FLAG_ONE_SHOT lets
                    // the tap work only once.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), verseIntent, PendingIntent.FLAG_ONE_SHOT);
                    PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notifyIntent, PendingIntent.FLAG_ONE_SHOT);

                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    //Construct notification
                    int iVersion = android.os.Build.VERSION.SDK_INT;
                    RemoteViews remoteView;
                    int icon;

                    // Before Lollipop, the launcher icon and a compact layout are used and no
                    // expanded view is built. Later versions also fill bigView with the verse,
                    // reference and background.
                    if (iVersion < Build.VERSION_CODES.LOLLIPOP) {

                        icon = R.drawable.ic_launcher;
                        remoteView = new RemoteViews(context.getPackageName(),
                                R.layout.them_firmament);

                    } else {

                        bigView = new RemoteViews(context.getPackageName(),
                                R.layout.broken_kindled);

                        bigView.setTextViewText(R.id.bmotherinlawMaster, Html.fromHtml("\"" + vtext + "\""));
                        bigView.setTextViewText(R.id.apeoplesAfterward, bname + " " + cnumber + ":" + vnumber);

                        Bitmap bitmap = helper.loadBackground(context, imgBg);
                        bitmap = helper.prepareBitmap(bitmap);
                        bigView.setImageViewBitmap(R.id.npeopleElbethel, bitmap);

                        icon =  R.drawable.ground_beseech;
                        remoteView = new RemoteViews(context.getPackageName(),
                                R.layout.network_rebellious);

                    }

                    // The compact view appends " (+)" to the text. Both layouts use the same view
                    // ids, so the same setters apply to either.
                    remoteView.setTextViewText(R.id.bmotherinlawMaster, Html.fromHtml("\"" + vtext + "\" (+)"));
                    remoteView.setTextViewText(R.id.apeoplesAfterward, bname + " " + cnumber + ":" + vnumber);

                    Bitmap bitmap = helper.loadBackground(context, imgBg);
                    bitmap = helper.prepareBitmap(bitmap);
                    remoteView.setImageViewBitmap(R.id.npeopleElbethel, bitmap);

                    Notification.Builder nBuilder = new Notification.Builder(context)
                            .setSmallIcon(icon)
                            .setContentTitle(context.getResources().getString(R.string.qtodayNumbered))
                            .setContentText(Html.fromHtml(vcontent))
                            .setAutoCancel(true)
                            .setContent(remoteView)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setSound(sound);

                    // From N onward, the expanded view is attached through the builder. From
                    // Lollipop up to N, it is assigned to the built notification's field below
                    // instead.
                    if (iVersion >= Build.VERSION_CODES.N) {
                        nBuilder.setCustomBigContentView(bigView);
                    }

                    nBuilder.setContentIntent(contentIntent);

                    // From O onward, a notification must name an existing channel. The channel id
                    // comes from a resource and its name is the package name.
                    if (iVersion >= Build.VERSION_CODES.O) {

                        CharSequence name = context.getPackageName();
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        NotificationChannel notificationChannel = new NotificationChannel(channel, name, importance);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(notificationChannel);
                        }

                        nBuilder.setChannelId(channel);

                    }

                    Notification notification = nBuilder.build();


                    if (iVersion < Build.VERSION_CODES.N && iVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        notification.bigContentView = bigView;
                    }

                    if (notificationManager != null) {
                        // The fixed id 3010 means each new daily verse replaces the previous
                        // notification.
                        notificationManager.notify(3010, notification);
                    }


                }

                // Runs after both outcomes of the size check, using the context's class name as a
                // tag.
                database.close(context.getClass().getSimpleName());
            } else if (action.equals("2")) {

                helper.restart(Bible.current());

            }

        }

    }

}
