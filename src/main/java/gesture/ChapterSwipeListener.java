package gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports horizontal flings as onSwipeRight / onSwipeLeft. Every other touch
 * goes on to the view, so its taps and vertical scrolling work as before.
 */
public class ChapterSwipeListener implements View.OnTouchListener {

    private final GestureDetector detector;
    private final float minDistance;
    private boolean swiped;

    public ChapterSwipeListener(Context context) {
        // A swipe must cross at least 50 dp, more sideways than up or down.
        minDistance = 50 * context.getResources().getDisplayMetrics().density;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) < minDistance || Math.abs(dx) < Math.abs(dy)) {
                    return false;
                }
                swiped = true;
                if (dx > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        swiped = false;
        detector.onTouchEvent(event);
        if (!swiped) {
            return false;
        }
        // The view saw the finger go down: cancel its touch, so the swipe does not also tap the
        // item it started on.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        v.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
