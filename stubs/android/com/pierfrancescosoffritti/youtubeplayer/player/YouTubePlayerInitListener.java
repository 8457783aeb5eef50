/* Stand-in for the YouTube player library (not served here): called once the player exists. */
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayerInitListener {
    void onInitSuccess(YouTubePlayer player);
}
