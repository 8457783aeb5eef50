package app.livechat.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.text.DecimalFormat;

import tw.com.velmedor.sdk.tool.CustomMediaController;
import tw.com.velmedor.sdk.tool.CustomVideoView;

/** Logging and the small helpers the player shares. */
public class AppLog {

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /** Logs an event given as name, value pairs. */
    public static void event(String... pairs) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text.append(pairs[i]).append('=').append(pairs[i + 1]).append(' ');
        }
        Log.i("event", text.toString().trim());
    }

    /** "1290" gives "1,290"; text that is not a number comes back as it is. */
    public static String formatPrice(String price) {
        try {
            return new DecimalFormat("#,##0.##").format(Double.parseDouble(price));
        } catch (NumberFormatException | NullPointerException e) {
            return price;
        }
    }

    /** Opens the system share sheet with the given link. */
    public static void share(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** Plays source in videoView; a null controller leaves the video without controls (live). */
    public static void startVideo(CustomVideoView videoView, CustomVideoView.VideoViewCallback callback,
                                  CustomMediaController controller, String source) {
        videoView.setVideoViewCallback(callback);
        videoView.setMediaController(controller);
        videoView.setVideoPath(source);
        videoView.start();
    }
}
