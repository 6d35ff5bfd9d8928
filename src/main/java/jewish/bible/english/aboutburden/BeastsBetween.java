/*
 * Preference subclass that adds no behavior; each of its three constructors passes its arguments
 * straight to the matching androidx Preference constructor.
 */
package jewish.bible.english.aboutburden;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class BeastsBetween extends Preference {
    public BeastsBetween(Context ct) {
        super(ct);
    }

    public BeastsBetween(Context ct, AttributeSet as) {
        super(ct, as);
    }

    public BeastsBetween(Context ct, AttributeSet as, int i) {
        super(ct, as, i);
    }
}
