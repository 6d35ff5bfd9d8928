/*
 * Tests the HiviteJerusalem card screen. Opened from the daily-verse notification or in call mode,
 * it shows a verse and its reference, and its taps start the Verses reader or NumberedPass with
 * book, chapter and verse extras. Other tests cover the share buttons' permission request codes
 * under a forced SDK level, the ad fallback chain driven by the static failLoads switches, and the
 * boxes drawn behind each line of verse text. The switches and the SDK level are reset after use
 * so that other tests see their defaults.
 */
package jewish.bible.english.psalmbeginning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.text.Html;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAdView;

import database.BibleDatabase;

import java.util.ArrayList;

import jewish.bible.english.R;
import jewish.bible.english.againstgileadite.ForthMidianites;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HiviteJerusalemTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetSwitches() {
        // Both switches are static, so they are reset after each test, even when an assertion
        // fails midway.
        AudienceNetworkAds.failLoads = false;
        MobileAds.failLoads = false;
    }

    private HiviteJerusalem open(Intent intent) {
        HiviteJerusalem card = Robolectric.buildActivity(HiviteJerusalem.class, intent).setup().get();
        // Idling runs the work the activity posted during setup before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return card;
    }

    private static String text(HiviteJerusalem card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static Intent tap(HiviteJerusalem card, int id) {
        card.findViewById(id).performClick();
        // Returns the next recorded activity start, or null if the click started none.
        return shadowOf(card).getNextStartedActivity();
    }

    @Test
    public void dailyVerseCardOpensTheReaderAndHome() {
        // The receiver is called directly with action "1" to post the notification whose saved
        // intent opens the card.
        new ForthMidianites().onReceive(app, new Intent("1"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        HiviteJerusalem card = open(shadowOf(shadowOf(manager).getNotification(3010).contentIntent).getSavedIntent());

        // verse number, book id, chapter, book name, text
        ArrayList<String> daily = BibleDatabase.getInstance(app).getDailyVerse();
        assertEquals("\"" + Html.fromHtml(daily.get(4)) + "\"", text(card, R.id.oeverBroke));
        assertEquals(daily.get(3) + " " + daily.get(2) + ":" + daily.get(0), text(card, R.id.apeoplesAfterward));
        assertEquals(1, ((ViewGroup) card.findViewById(R.id.uforgottenEsau)).getChildCount());

        Intent reader = tap(card, R.id.oeverBroke);
        assertEquals("jewish.bible.english.Verses", reader.getComponent().getClassName());
        // The reader's Book, Chap and Ver extras must equal the daily verse's book id, chapter and
        // verse number, compared as one space-separated string.
        assertEquals(daily.get(1) + " " + daily.get(2) + " " + daily.get(0), reader.getIntExtra("Book", 0) + " "
                + reader.getIntExtra("Chap", 0) + " " + reader.getIntExtra("Ver", 0));
        assertEquals("jewish.bible.english.NumberedPass", tap(card, R.id.operizziteTherefore).getComponent().getClassName());
    }

    @Test
    public void callCardDrawsNewVersesWithTheirChapterCount() {
        HiviteJerusalem card = open(new Intent(app, HiviteJerusalem.class).putExtra("from", "call"));
        String first = text(card, R.id.apeoplesAfterward);
        // Presses ddistrictPathros up to 30 times until the reference changes, since a single draw
        // can land on the same verse.
        for (int i = 0; i < 30 && first.equals(text(card, R.id.apeoplesAfterward)); i++) {
            card.findViewById(R.id.ddistrictPathros).performClick();
        }
        assertNotEquals(first, text(card, R.id.apeoplesAfterward));
        Intent reader = tap(card, R.id.apeoplesAfterward);
        BibleDatabase data = BibleDatabase.getInstance(app);
        int book = reader.getIntExtra("Book", 0);
        assertEquals(data.getBookName(book) + " " + reader.getIntExtra("Chap", 0) + ":" + reader.getIntExtra("Ver", 0),
                text(card, R.id.apeoplesAfterward));
        // moRning carries the chapter count of the book the reader opens.
        assertEquals(data.getChapterCount(book), reader.getIntExtra("moRning", 0));
        card.onBackPressed();
        assertTrue(card.isFinishing());
        // Back finishes the card and writes callMode false to BiblePreferences. The default of
        // true makes a missing key fail.
        assertFalse(app.getSharedPreferences("BiblePreferences", 0).getBoolean("callMode", true));
    }

    @Test
    public void shareTargetsFollowTheirPermissionRequestCodes() throws Exception {
        HiviteJerusalem card = open(new Intent(app, HiviteJerusalem.class));
        // Index 0 has no package, so its button's share is expected to carry no target package.
        String[] targets = {null, "com.facebook.katana", "com.whatsapp", "com.instagram.android"};
        for (int i = 1; i < 4; i++) {
            ComponentName share = new ComponentName(targets[i], targets[i] + ".Share");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/jpeg");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Each target gets an activity that accepts image/jpeg sends, so its package resolves
            // as able to receive the share.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        }
        int[] buttons = {R.id.vshophachIncreased, R.id.kbabylonsOvercome, R.id.njerahmeeliteMounted, R.id.wworshippethCurtains};
        String[] write = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Android 9 asks for storage with the target's code and waits; granted or denied, the
        // answer shares once, to the same target.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            for (int i = 0; i < 4; i++) {
                // Drains every start the tap caused. None may be a chooser, because sharing waits
                // for the permission answer.
                for (Intent opened = tap(card, buttons[i]); opened != null; opened = shadowOf(card).getNextStartedActivity()) {
                    assertNotEquals(Intent.ACTION_CHOOSER, opened.getAction());
                }
                int code = shadowOf(card).getLastRequestedPermission().requestCode;
                // Request codes run from 12 to 15 in button order.
                assertEquals(12 + i, code);
                // Even buttons get a grant (0) and odd ones a denial (-1), and both must lead to a
                // share.
                card.onRequestPermissionsResult(code, write, new int[]{i % 2 == 0 ? 0 : -1});
                // The started intent carries the targeted send in EXTRA_INTENT, with the image as
                // its stream.
                Intent shared = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(targets[i], shared.getPackage());
                assertTrue(shared.hasExtra(Intent.EXTRA_STREAM));
                // Exactly one start follows each answer.
                assertNull(shadowOf(card).getNextStartedActivity());
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // Code 16 lies past the four share codes and starts nothing.
        card.onRequestPermissionsResult(16, write, new int[]{0});
        assertNull(shadowOf(card).getNextStartedActivity());
    }

    @Test
    public void adChainFallsBackToAdMobThenToTheWebBanner() {
        // With the first ad network's loads failing, hfirstbornShadrach must hold a NativeAdView.
        AudienceNetworkAds.failLoads = true;
        HiviteJerusalem card = open(new Intent(app, HiviteJerusalem.class));
        assertTrue(((ViewGroup) card.findViewById(R.id.hfirstbornShadrach)).getChildAt(0) instanceof NativeAdView);

        MobileAds.failLoads = true;
        // With both failing, the WebView mwatchtowerMightest is shown and loads the banner page
        // from the local server.
        WebView web = open(new Intent(app, HiviteJerusalem.class)).findViewById(R.id.mwatchtowerMightest);
        assertTrue(web.isShown());
        assertEquals("http://localhost:8765/a/jewish.bible.english.banner.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void verseViewDrawsABoxBehindEachLine() {
        TextView verse = open(new Intent(app, HiviteJerusalem.class)).findViewById(R.id.oeverBroke);
        verse.setText("In the beginning\nGod created\nthe heaven");
        // The width is exactly 60. A height spec of 0 is UNSPECIFIED, so the view takes the height
        // its lines need.
        verse.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY), 0);
        verse.layout(0, 0, 60, verse.getMeasuredHeight());
        Canvas canvas = new Canvas();
        verse.draw(canvas);

        // The legacy canvas shadow records every drawRect with its paint, in drawing order.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        Layout lines = verse.getLayout();
        // Exactly three rectangles are drawn, one per line.
        assertEquals(3, drawn.getRectPaintHistoryCount());
        float spacing = verse.getLineSpacingExtra();
        for (int i = 0; i < 3; i++) {
            ShadowCanvas.RectPaintHistoryEvent box = drawn.getDrawnRect(i);
            // Each box is drawn with paint alpha 200 and reaches 10 px past the line's left and
            // right ends.
            assertEquals(200, box.paint.getAlpha());
            assertEquals(lines.getLineLeft(i) - 10, box.rect.left, 0);
            assertEquals(lines.getLineRight(i) + 10, box.rect.right, 0);
            // The line spacing is left out below every line but the last.
            assertEquals(lines.getLineBottom(i) - (i == 2 ? 0 : spacing), box.rect.bottom, 0);
        }
    }
}
