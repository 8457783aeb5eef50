/*
 * Stand-in for the YouTube player library (not served here); keeps the shrunk names that
 * LiveActivity calls. a(listener) adds a listener, b(videoId, startSeconds) loads a video.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayer {
    void a(AbstractYouTubePlayerListener listener);

    void b(String videoId, float startSeconds);
}
