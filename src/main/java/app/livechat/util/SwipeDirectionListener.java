/*
 * Feeds every touch on a view into a GestureDetector and maps each long enough fling to one of
 * four abstract callbacks that subclasses implement.
 */
package app.livechat.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** A touch listener that turns flings into one of four swipe directions. */
public abstract class SwipeDirectionListener implements View.OnTouchListener {
    /**
     * In pixels, as MotionEvent coordinates are.
     */
    private static final int MIN_DISTANCE = 100;
    private final GestureDetector gestureDetector;

    public SwipeDirectionListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming; without it onFling
                // never fires.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                float dx = end.getX() - start.getX();
                float dy = end.getY() - start.getY();
                // Horizontal wins only when it is the larger move and over the minimum: dx 150, dy
                // -80 gives right; dx 60, dy -120 gives top, since screen y grows downward.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > MIN_DISTANCE) {
                    if (dx > 0) onSwipeRight(); else onSwipeLeft();
                    return true;
                }
                if (Math.abs(dy) > MIN_DISTANCE) {
                    if (dy > 0) onSwipeBottom(); else onSwipeTop();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public abstract void onSwipeLeft();

    public abstract void onSwipeRight();

    public abstract void onSwipeTop();

    public abstract void onSwipeBottom();
}
