/*
 * Maps SwipeListener's previous/next callbacks onto right/left ones. onSwipePrev calls
 * onSwipeRight and onSwipeNext calls onSwipeLeft, and both are empty here for a subclass to
 * override.
 */
package gesture;

import android.content.Context;

import jewish.bible.english.SwipeListener;

/**
 * The verse list's swipe listener, for the home grid: a fling to the right reports onSwipeRight,
 * to the left onSwipeLeft. Taps and scrolling reach the grid as before.
 */
public class ChapterSwipeListener extends SwipeListener {

    public ChapterSwipeListener(Context context) {
        super(context);
    }

    @Override
    public void onSwipePrev() {
        onSwipeRight();
    }

    @Override
    public void onSwipeNext() {
        onSwipeLeft();
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
