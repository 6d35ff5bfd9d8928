/*
 * Checks IntroActivity's pager. The test covers which pages it builds from boolean intent extras
 * and from the "find" and "state" preferences, and whether its button steps through the pages and
 * ends on the home screen. open builds the activity with each named extra set to true and idles
 * the looper so the pager is filled. pages reads back each fragment's "type" argument in order.
 */
package jewish.bible.english.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jewish.bible.english.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private IntroActivity open(String... switchedOn) {
        Intent intent = new Intent(app, IntroActivity.class);
        for (String name : switchedOn) {
            // Only the extras to switch on are passed; a name that is left out is simply absent
            // from the intent.
            intent.putExtra(name, true);
        }
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return intro;
    }

    /** The page types of the intro's pages, in order. */
    private static List<Integer> pages(IntroActivity intro) {
        // getItem builds the fragment for each index, and the page type is read from its
        // arguments.
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) intro.findViewById(R.id.mearringsBringeth)).getAdapter();
        List<Integer> types = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getCount(); i++) {
            types.add(adapter.getItem(i).requireArguments().getInt("type"));
        }
        return types;
    }

    @Test
    public void nextAndStartFinishIntoHome() {
        IntroActivity intro = open("Perm_Location", "Perm_State");
        Button next = intro.findViewById(R.id.button);
        // The loop expects the next label on the first two pages and the start label on the page
        // after them.
        for (int page = 0; page < 2; page++) {
            assertEquals(intro.getString(R.string.kstandethThereof), next.getText().toString());
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // No activity starts until the final page's button is pressed.
            assertNull(shadowOf(intro).getNextStartedActivity());
        }
        assertEquals(intro.getString(R.string.uyearsTogether), next.getText().toString());
        next.performClick();
        // The last press starts NumberedPass with Ref "IntroActivity" and finishes the intro.
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals("jewish.bible.english.NumberedPass", home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void pagesFollowThePermissionExtrasAndSwitches() {
        // Traced: with no extras the types are 0–3 and 6. Is_Chinese and Is_Xiaomi add 4 and 5.
        // Perm_Chinese then drops 4, and granting every permission leaves only 0 and 6.
        assertEquals(Arrays.asList(0, 1, 2, 3, 6), pages(open()));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6), pages(open("Is_Chinese", "Is_Xiaomi")));
        assertEquals(Arrays.asList(0, 1, 2, 3, 5, 6), pages(open("Is_Chinese", "Perm_Chinese", "Is_Xiaomi")));
        assertEquals(Arrays.asList(0, 6), pages(open("Perm_Location", "Perm_State", "Perm_Overlay", "Is_Xiaomi", "Perm_Xiaomi")));

        // "find" 0 drops the location page, "state" 0 the phone state and overlay pages.
        app.getSharedPreferences("BiblePreferences", 0).edit().putInt("find", 0).commit();
        // Is_Chinese still adds type 4 while type 1 drops out.
        assertEquals(Arrays.asList(0, 2, 3, 4, 6), pages(open("Is_Chinese")));
        // Preferences persist across open calls in the same test, so "find" is set back to 1 to
        // leave only the "state" rule in play.
        app.getSharedPreferences("BiblePreferences", 0).edit().putInt("find", 1).putInt("state", 0).commit();
        assertEquals(Arrays.asList(0, 1, 6), pages(open()));
    }
}
