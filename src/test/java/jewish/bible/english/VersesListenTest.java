/*
 * Tests listening on the Verses screen through Engine, a TextToSpeech shadow registered by
 * @Config. The test stores audio settings, opens Genesis 1, completes the engine's init by hand
 * and checks the language, rate and pitch. It then drives the sound icon, the listen item of a
 * row's menu and the search view, counting the texts the shadow recorded. Recorded texts
 * accumulate across steps, so every count and index depends on the steps before it. A final pause
 * and resume must replace the engine.
 */
package jewish.bible.english;

import static jewish.bible.english.VersesTest.color;
import static jewish.bible.english.VersesTest.genesis1;
import static jewish.bible.english.VersesTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** Listening (J8): the chapter or one verse spoken with the audio settings; the sound icon toggles; no speech while searching, speech again after it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VersesListenTest.Engine.class)
public class VersesListenTest {

    /** Like a real engine: a null text is refused, and it is speaking from a speak until a stop. */
    @Implements(TextToSpeech.class)
    public static class Engine extends ShadowTextToSpeech {
        @Implementation
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            // Returning ERROR for a null text means nothing is recorded, so a null never shows up
            // as a spoken entry.
            return text == null ? TextToSpeech.ERROR : super.speak(text, queueMode, params, utteranceId);
        }

        @Implementation
        protected boolean isSpeaking() {
            // Depends only on the recorded list and the stopped flag: true once anything has been
            // spoken, false after a stop.
            return !getSpokenTextList().isEmpty() && !isStopped();
        }
    }

    static boolean tinted(ImageView icon, int colorId) {
        // Equality with a fresh SRC_ATOP filter of the colour, so the icon must carry exactly that
        // colour and mode.
        return new PorterDuffColorFilter(color(colorId), PorterDuff.Mode.SRC_ATOP).equals(icon.getColorFilter());
    }

    @Test
    public void speaksChapterOrVerseWithTheSettingsAndIconToggles() {
        // Speed 12 and voice 9 are expected back as rate 120 and pitch 90, each multiplied by 10;
        // "fr" becomes Locale("fr").
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_audio_lang", "fr").putInt("pref_audio_speed", 12).putInt("pref_audio_voice", 9).apply();
        Verses verses = open(genesis1());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Engine engine = Shadow.extract(tts);
        // The init callback is fired by hand, and the language and parameters are checked only
        // after it.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(new Locale("fr"), engine.getCurrentLanguage());
        // The engine's own parameter bundle is read by reflection, which is where the rate and
        // pitch keys are held.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(120, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(90, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        ImageView sound = verses.findViewById(R.id.sound);
        sound.performClick();
        // One click records 6 texts: the heading "Genesis 1" first and, last, the verse beginning
        // "And God called the light Day". The icon turns colorBlack while speaking, and a second
        // click stops the engine and restores colorPrimary.
        assertEquals(6, engine.getSpokenTextList().size());
        assertEquals("Genesis 1", engine.getSpokenTextList().get(0));
        assertTrue(engine.getLastSpokenText().startsWith("And God called the light Day"));
        assertTrue(tinted(sound, R.color.colorBlack));
        sound.performClick();
        assertTrue(engine.isStopped());
        assertTrue(tinted(sound, R.color.colorPrimary));

        // listen in a row's menu speaks one verse: the heading "Genesis 1 2" at index 6, then the
        // verse text, which brings the list to 8.
        VerseActionsTest.menuItem(verses, 2, R.id.listen);
        assertEquals("Genesis 1 2", engine.getSpokenTextList().get(6));
        assertTrue(engine.getLastSpokenText().startsWith("And the earth was without form"));

        // nothing is spoken while the search is open; once it is closed, listening works again
        sound.performClick();
        android.view.MenuItem search = VersesTest.optionsItem(verses, R.id.search);
        search.expandActionView();
        ((androidx.appcompat.widget.SearchView) search.getActionView()).setQuery("light", false);
        // While the search holds a query the icon is colorGray, and a click speaks nothing, so the
        // count stays at 8.
        assertTrue(tinted(sound, R.color.colorGray));
        sound.performClick();
        assertEquals(8, engine.getSpokenTextList().size());
        search.collapseActionView();
        sound.performClick();
        // After the search is collapsed, a click speaks the chapter again, starting with its
        // heading at index 8.
        assertEquals("Genesis 1", engine.getSpokenTextList().get(8));

        // Coming back to the screen builds a new engine and shuts the one before down.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(verses);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(verses);
        // Pause then resume shuts the previous engine down, and a different TextToSpeech instance
        // becomes the latest.
        assertTrue(engine.isShutdown());
        assertTrue(tts != ShadowTextToSpeech.getLastTextToSpeechInstance());
    }
}
