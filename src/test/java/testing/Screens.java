/*
 * Clears AppCompat's private static sActivityDelegates collection through reflection, then sets
 * the default night mode to follow the system; clearing comes first so that the reset itself
 * recreates no old activity. getDeclaredField throws if that private field is absent.
 */
package testing;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Field;
import java.util.Collection;

/** Screens left open by earlier tests must not be recreated by a night-mode change of a later one. */
public final class Screens {

    private Screens() {
    }

    /** Forgets the screens AppCompat keeps alive across tests and resets the night mode. */
    public static void forget() throws ReflectiveOperationException {
        Field live = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        live.setAccessible(true);
        ((Collection<?>) live.get(null)).clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
