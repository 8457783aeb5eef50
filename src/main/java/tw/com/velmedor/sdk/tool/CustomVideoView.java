/*
 * Keeps one MediaPlayer per path: setVideoPath releases the old player, builds a new one and
 * prepares it asynchronously. Calling start before preparation finishes only records the request,
 * and the prepared listener starts playback then. The surface callbacks attach the display when
 * the surface exists and detach it when it goes, and detaching from the window releases the
 * player.
 */
package tw.com.velmedor.sdk.tool;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.livechat.util.AppLog;

/**
 * Plays a video path with a MediaPlayer on this surface and reports playback and buffering to
 * its VideoViewCallback. Unless setFitXY(true), the view keeps the video's aspect ratio.
 */
public class CustomVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public interface VideoViewCallback {
        void onFullscreenChange(boolean fullscreen);

        void onPlaybackPause(MediaPlayer mp);

        void onPlaybackStart(MediaPlayer mp);

        void onBufferingStart(MediaPlayer mp);

        void onBufferingEnd(MediaPlayer mp);
    }

    private MediaPlayer mediaPlayer;
    private VideoViewCallback callback;
    /**
     * prepared gates the MediaPlayer calls in isPlaying and getCurrentPosition; startWhenPrepared
     * and playbackStarted are reset with each new path.
     */
    private boolean surfaceReady, prepared, startWhenPrepared, playbackStarted, fitXY;
    private int videoWidth, videoHeight;

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    public void setMediaController(CustomMediaController controller) {
        if (controller != null) {
            controller.setVideoView(this);
        }
    }

    public void setFitXY(boolean fitXY) {
        this.fitXY = fitXY;
        requestLayout();
    }

    public void setVideoPath(String path) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (startWhenPrepared) start();
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) callback.onBufferingStart(mp);
            if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) callback.onBufferingEnd(mp);
            return false;
        });
        try {
            mediaPlayer.setDataSource(path);
            // If the surface is not created yet, surfaceCreated sets the display later.
            if (surfaceReady) mediaPlayer.setDisplay(getHolder());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            AppLog.error("CustomVideoView", "cannot play " + path + ": " + e);
        }
    }

    public void start() {
        startWhenPrepared = true;
        if (!prepared) return;
        mediaPlayer.start();
        playbackStarted = true;
        // Reported on every start that plays, including a resume after pause.
        if (callback != null) callback.onPlaybackStart(mediaPlayer);
    }

    public void pause() {
        // Pausing a video that is not playing fires no callback.
        if (isPlaying()) {
            mediaPlayer.pause();
            if (callback != null) callback.onPlaybackPause(mediaPlayer);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public boolean isPlaybackStarted() {
        return playbackStarted;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    private void release() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        // Resetting startWhenPrepared keeps a start requested for the old path from starting the
        // next one on its own.
        prepared = startWhenPrepared = playbackStarted = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the measure spec's size, or the video size when the spec is unspecified.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (!fitXY && videoWidth > 0 && videoHeight > 0) {
            // Compares the two aspect ratios by cross-multiplying to avoid fractions: a 1280x720
            // video in a 1080x1920 view gives 2,457,600 > 777,600, so height becomes 1080*720/1280
            // = 607 and width stays 1080.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases before the superclass detaches, so the player does not outlive the view.
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // A player kept across a destroyed surface needs its display cleared; surfaceCreated sets
        // it again.
        if (mediaPlayer != null) mediaPlayer.setDisplay(null);
    }
}
