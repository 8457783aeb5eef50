/*
 * Adds a single text button that pauses or starts the CustomVideoView it is given and switches its
 * label between "Pause" and "Play".
 */
package tw.com.velmedor.sdk.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A pause / play control for a CustomVideoView. */
public class CustomMediaController extends LinearLayout {
    private final TextView button;
    private CustomVideoView videoView;

    public CustomMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        button = new TextView(context);
        button.setBackgroundColor(0xCC1E88E5);
        button.setTextColor(0xFFFFFFFF);
        button.setPadding(24, 12, 24, 12);
        button.setText("Pause");
        button.setOnClickListener(v -> toggle());
        addView(button);
    }

    public void setVideoView(CustomVideoView videoView) {
        this.videoView = videoView;
    }

    private void toggle() {
        // Taps do nothing until setVideoView is called, which CustomVideoView.setMediaController
        // does.
        if (videoView == null) return;
        // The label changes only here, so it follows taps on this button rather than pauses made
        // elsewhere.
        if (videoView.isPlaying()) {
            videoView.pause();
            button.setText("Play");
        } else {
            videoView.start();
            button.setText("Pause");
        }
    }
}
