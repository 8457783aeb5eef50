/*
 * Stand-in for the outside analytics agent that wraps click handlers: onClickStart/onClickEnd
 * bracket each click. It logs the clicked view and counts clicks instead of reporting them.
 */
package tracking;

import android.util.Log;
import android.view.View;

public class ClickTracker {
    public static int clicks;

    public static void onClickStart(View view) {
        clicks++;
        Log.d("ClickTracker", "click " + view);
    }

    public static void onClickEnd() {
    }
}
