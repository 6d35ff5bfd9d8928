/*
 * Robolectric test for ServantsBooths, reached the way the app reaches it: AppHelper.openStoreLink
 * starts it from the application with a section name, and the test builds the screen from that
 * intent. It checks the title and the URL loaded for the section, how the page's WebViewClient
 * turns mail, tel, sms, map and whatsapp links into intents or keeps them, and that with no active
 * network nothing loads and a snackbar shows.
 */
package jewish.bible.english.psalmbeginning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jewish.bible.english.R;
import jewish.bible.english.aboutburden.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServantsBoothsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The start intent comes from the application's shadow, not the screen's, because
     * openStoreLink is called with the application context; idle() runs the posted work so the
     * page load or snackbar has happened before the asserts.
     */
    private ServantsBooths open(String section) {
        AppHelper.instance.openStoreLink(app, section);
        ServantsBooths web = Robolectric.buildActivity(ServantsBooths.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return web;
    }

    private static WebView page(ServantsBooths web) {
        return web.findViewById(R.id.adiligenceProphet);
    }

    @Test
    public void sectionLoadsFromTheAppServerLinksGoToTheirAppsAndOfflineShowsAMessage() {
        ServantsBooths web = open("vid");
        TextView title = web.getSupportActionBar().getCustomView().findViewById(R.id.xpestilenceSkilfully);
        assertEquals(web.getString(R.string.lhasshubWhoso), title.getText().toString());
        // Section "vid" becomes a folder on localhost port 8765, the default port of AppServer's
        // main.
        assertEquals("http://localhost:8765/vid/", shadowOf(page(web)).getLastLoadedUrl());
        WebViewClient client = shadowOf(page(web)).getWebViewClient();

        // Returning true means the WebView does not load it; the mail intent arrives wrapped in
        // EXTRA_INTENT, with the address, subject and body taken from the link.
        assertTrue(client.shouldOverrideUrlLoading(page(web), "mailto:team@example.org?subject=Hello&body=Peace"));
        Intent mail = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("team@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello Peace", mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));

        // Each row holds the link, the expected action and the expected data; a map link is turned
        // into a maps query URL.
        String[][] links = {{"tel:+100", Intent.ACTION_DIAL, "tel:+100"}, {"sms:+100", Intent.ACTION_VIEW, "sms:+100"},
                {"map:Jerusalem", Intent.ACTION_VIEW, "http://maps.google.com/maps?q=Jerusalem"}};
        for (String[] link : links) {
            assertTrue(client.shouldOverrideUrlLoading(page(web), link[0]));
            Intent started = shadowOf(web).getNextStartedActivity();
            assertEquals(link[1], started.getAction());
            assertEquals(link[2], started.getDataString());
        }
        // Handled, yet no activity is started for a whatsapp link.
        assertTrue(client.shouldOverrideUrlLoading(page(web), "whatsapp://send?text=x"));
        assertNull(shadowOf(web).getNextStartedActivity());
        // A link to the app server itself returns false, so the WebView loads it as usual.
        assertFalse(client.shouldOverrideUrlLoading(page(web), "http://localhost:8765/str/"));

        // No active network makes the screen skip loading; the message comes from a Material
        // snackbar.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ServantsBooths offline = open("str");
        assertNull(shadowOf(page(offline)).getLastLoadedUrl());
        TextView message = offline.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(offline.getString(R.string.dnebuzaradanCanaanite), message.getText().toString());
        assertTrue(message.isShown());
    }
}
