/*
 * Tests the push-message path. MessagingService and Zebulun build notification 3020 from a
 * RemoteMessage's data bundle, with Title, Description, Link and BigImg deciding its text, tap
 * intent and picture. A local AppServer is started to receive the token registration and to serve
 * picture files, and it is always stopped in a finally block.
 */
package jewish.bible.english.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import appserver.AppServer;
import jewish.bible.english.NumberedPass;
import jewish.bible.english.aboutburden.AppHelper;
import jewish.bible.english.gcm.Zebulun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import testing.Loop;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static RemoteMessage message(String... keysAndValues) {
        Bundle data = new Bundle();
        // Keys and values alternate, so an odd number of arguments throws when the last value is
        // read.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    private Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3020);
    }

    private static AppServer startServer(int port) throws InterruptedException {
        // start is retried whenever it throws a RuntimeException: attempts i = 0 to 20, 21 in all,
        // each 500 ms after the last. The 21st failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                return AppServer.start(port);
            } catch (RuntimeException busy) {
                if (i == 20) {
                    throw busy;
                }
                Thread.sleep(500);
            }
        }
    }

    @Test
    public void pushShowsTheMessageAndTheTokenIsRegistered() throws Exception {
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(message("Title", "Psalm of the week", "Description", "Read Psalm 23",
                "Link", "https://localhost/psalm", "Extra", "19"));
        Notification shown = posted();
        assertEquals("Psalm of the week", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read Psalm 23", shown.extras.getString(Notification.EXTRA_TEXT));
        // The description fills both the normal text and the big text.
        assertEquals("Read Psalm 23", shown.extras.getString(Notification.EXTRA_BIG_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        // The Link value becomes the data of a view intent.
        assertEquals("https://localhost/psalm", tap.getDataString());

        AppServer server = startServer(8765);
        try {
            // Registrations and logs are cleared so the first entries read below come from this
            // registration alone.
            AppServer.clearRegistrations();
            ShadowLog.clear();
            // As SubscriptionActivity does after a purchase.
            MessagingService.getInstance().registerToken(app);
            // Registration finishes asynchronously, so the test waits until the Analytics tag logs
            // its first line.
            Loop.until(() -> !ShadowLog.getLogsForTag("Analytics").isEmpty());
            assertEquals("event Register FCM / Ok / Fine", ShadowLog.getLogsForTag("Analytics").get(0).msg);
            Map<String, String> registered = AppServer.registrations().get(0);
            assertEquals(app.getPackageName(), registered.get("package"));
            // The token sent to the server must be the one saved under registration_id.
            assertEquals(AppHelper.instance.getPrefs(app, "").getString("registration_id", null), registered.get("token"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void dataDecidesTheNotification() throws Exception {
        Zebulun zebulun = Robolectric.buildService(Zebulun.class).create().get();
        // A message with an empty data bundle posts no notification.
        zebulun.onMessageReceived(message());
        assertNull(posted());
        zebulun.onMessageReceived(message("Title", "Notice", "Link", "Genesis 1"));
        assertEquals("Notice", posted().extras.getString(Notification.EXTRA_TITLE));
        // With Link "Genesis 1", the tap opens NumberedPass rather than a view intent.
        assertEquals(NumberedPass.class.getName(), shadowOf(posted().contentIntent).getSavedIntent().getComponent().getClassName());

        // BigImg is fetched on the thread messages arrive on, never on the main thread.
        File www = Files.createTempDirectory("www").toFile();
        Files.write(new File(www, "big.png").toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        // The property is set only for this start and cleared right after, so it does not carry
        // into other tests.
        System.setProperty("appserver.www", www.getPath());
        // Port 0 lets the system pick a free port, and baseUrl gives the address to fetch from.
        AppServer server = startServer(0);
        System.clearProperty("appserver.www");
        try {
            final MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
            for (String picture : new String[] {"big.png", "missing.png"}) {
                final RemoteMessage withPicture = message("Title", "Picture", "BigImg", server.baseUrl() + picture);
                // Each message is handled on a separate thread and joined, so the fetch runs off
                // the main thread and has finished before the notification is read.
                Thread worker = new Thread(() -> service.onMessageReceived(withPicture));
                worker.start();
                worker.join();
                Bitmap big = posted().extras.getParcelable(Notification.EXTRA_PICTURE);
                // The served file is expected to load with a width of one. A missing file leaves
                // no picture, which counts as width zero.
                assertEquals(picture, picture.equals("big.png") ? 1 : 0, big == null ? 0 : big.getWidth());
            }
            // Here the call runs on the test's own thread: the picture is left out and the
            // notification still carries big text.
            service.onMessageReceived(message("Title", "Picture", "BigImg", server.baseUrl() + "big.png"));
            assertNull(posted().extras.getParcelable(Notification.EXTRA_PICTURE));
            assertTrue(posted().extras.containsKey(Notification.EXTRA_BIG_TEXT));
        } finally {
            server.stop();
        }
    }
}
