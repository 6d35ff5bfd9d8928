/*
 * Turns incoming Firebase Cloud Messaging data payloads into a notification by reading four
 * optional keys and handing them, with this service as context, to the shared NotificationHelper
 * instance.
 */
package jewish.bible.english.gcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jewish.bible.english.messaging.NotificationHelper;

public class Zebulun extends FirebaseMessagingService{

    NotificationHelper notifier;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The helper is read from its static instance on every message rather than kept from an
        // earlier call.
        notifier = NotificationHelper.instance;


        // Each field starts empty, so a key absent from the data map reaches showNotification as
        // an empty string, never null.
        String Title = "";
        String Description = "";
        String Link    = "";
        String Extra = "";

        // A notification is shown only when the data map is non-empty; otherwise the message is
        // ignored.
        if(!remoteMessage.getData().isEmpty()) {
            if (remoteMessage.getData().get("Title") != null) {
                Title = remoteMessage.getData().get("Title");
            }
            if (remoteMessage.getData().get("Description") != null) {
                Description = remoteMessage.getData().get("Description");
            }
            if(remoteMessage.getData().get("Link") != null) {
                Link = remoteMessage.getData().get("Link");
            }
            if(remoteMessage.getData().get("Extra") != null) {
                Extra = remoteMessage.getData().get("Extra");
            }
            notifier.showNotification(this, Title, Description, Link, Extra);
        }


    }

    @Override
    public void onNewToken(String s) {
        // Token refresh is only passed to the base class; the new token is not stored or sent
        // anywhere here.
        super.onNewToken(s);
    }
}
