package jewish.bible.english;

import android.text.method.LinkMovementMethod;

/**
 * Movement method of the commentary text: its HTML links (references to other passages) are
 * followed when tapped, and the rest of the text stays plain.
 */
public class CommentMovementMethod extends LinkMovementMethod {
}
