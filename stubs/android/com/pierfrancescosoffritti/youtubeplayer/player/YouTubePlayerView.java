/*
 * Stand-in for the YouTube player library's view (not served here). No video is rendered: the
 * view shows the loaded video id, and the player's clock advances one second a second from the
 * start position, reporting it to the listeners as the real player would.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AbstractYouTubePlayerListener> listeners = new ArrayList<>();
    private final PlayerUIController controller = new PlayerUIController();
    private final TextView label;
    private float second;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            second += 1;
            for (AbstractYouTubePlayerListener listener : listeners) listener.onCurrentSecond(second);
            handler.postDelayed(this, 1000);
        }
    };

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setTextColor(0xFFFFFFFF);
        label.setGravity(Gravity.CENTER);
        addView(label);
    }

    /** Creates the player and hands it to initListener once it is ready to take listeners. */
    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        handler.post(() -> {
            initListener.onInitSuccess(this);
            for (AbstractYouTubePlayerListener listener : listeners) listener.onReady();
        });
    }

    public PlayerUIController getPlayerUIController() {
        return controller;
    }

    @Override
    public void addListener(AbstractYouTubePlayerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void loadVideo(String videoId, float startSeconds) {
        label.setText("YouTube " + videoId);
        second = startSeconds;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    public void release() {
        handler.removeCallbacks(tick);
        listeners.clear();
    }
}
