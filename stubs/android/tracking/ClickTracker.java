/*
 * Stand-in for the outside analytics agent that wraps click handlers: onClickStart/onClickEnd
 * bracket each click. It logs the clicked view instead of reporting it.
 */
package tracking;

import android.util.Log;
import android.view.View;

public class ClickTracker {
    public static void onClickStart(View view) {
        Log.d("ClickTracker", "click " + view);
    }

    public static void onClickEnd() {
    }
}
