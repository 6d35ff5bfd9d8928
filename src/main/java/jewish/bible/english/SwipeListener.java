/*
 * Feeds every touch event of a view to a GestureDetector and turns long, fast flings into one of
 * four callback methods, which are empty here so subclasses can override them. The constructor
 * converts the distance threshold from dp to pixels once. The velocity threshold is the platform's
 * minimum fling speed. The fling handler compares both thresholds with the gesture's start and end
 * points and its velocity. onTouch always returns false, so the view goes on handling the same
 * events itself.
 */
package jewish.bible.english;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener of the verse list. A horizontal fling calls onSwipePrev (to the right) or
 * onSwipeNext (to the left); a vertical fling calls onHideMenu (upwards) or onShowMenu
 * (downwards). The list still gets every event, so its scrolling, taps and long presses work as
 * before.
 */
public class SwipeListener implements View.OnTouchListener {

    // Shortest fling, in dp, that counts as a swipe.
    private static final int SWIPE_DISTANCE = 60;

    private final GestureDetector gestureDetector;
    private final float swipeDistance;
    private final int swipeVelocity;

    public SwipeListener(Context context) {
        // At density 3.0, for example, 60 dp becomes a threshold of 180 px.
        swipeDistance = SWIPE_DISTANCE * context.getResources().getDisplayMetrics().density;
        swipeVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        gestureDetector = new GestureDetector(context, new SwipeGesture());
        // Long presses stay with the list itself; the detector only needs downs and flings.
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector returns true for an UP event only when onFling returned true, and that
        // happens only for a horizontal swipe. A vertical swipe therefore leaves the UP event
        // unchanged.
        if (gestureDetector.onTouchEvent(event) && event.getActionMasked() == MotionEvent.ACTION_UP) {
            // A sideways swipe ends as a cancel for the list, or it would also take the swipe
            // for a tap on the row under the finger.
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return false;
    }

    public void onSwipePrev() {
    }

    public void onSwipeNext() {
    }

    public void onHideMenu() {
    }

    public void onShowMenu() {
    }

    private final class SwipeGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // This true result is what onTouchEvent reports for ACTION_DOWN, and onTouch ignores
            // it because it only checks UP events.
            return true;
        }

        // Returns true only for a sideways swipe; vertical ones leave the list's own fling alone.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The first event can be null when the detector never saw the down; such a fling is
            // ignored.
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // Whichever axis moved further decides the direction, so a drag of 100 px sideways and
            // 40 px down counts as horizontal. A tie goes to the vertical branch.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                // Both the distance and the speed must pass; a long but slow drag reports nothing.
                if (Math.abs(diffX) > swipeDistance && Math.abs(velocityX) > swipeVelocity) {
                    if (diffX > 0) {
                        onSwipePrev();
                    } else {
                        onSwipeNext();
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > swipeDistance && Math.abs(velocityY) > swipeVelocity) {
                if (diffY < 0) {
                    onHideMenu();
                } else {
                    onShowMenu();
                }
            }
            return false;
        }
    }
}
