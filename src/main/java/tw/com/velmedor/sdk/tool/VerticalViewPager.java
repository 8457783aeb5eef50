/*
 * A ViewPager whose paging is switched on and off through a static flag, so one call affects every
 * instance.
 */
package tw.com.velmedor.sdk.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** The pager between videos; paging is locked while a bottom sheet is open. */
public class VerticalViewPager extends ViewPager {
    private static boolean scrollEnabled = true;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public static boolean isScrollEnabled() {
        return scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With the flag off, touches are neither intercepted nor handled, so they pass to the
        // children and paging stops.
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onTouchEvent(event);
    }
}
