/* Stand-in for the YouTube player library (not served here): the player's events. */
package com.pierfrancescosoffritti.youtubeplayer.player;

public abstract class AbstractYouTubePlayerListener {
    public void onReady() {
    }

    public void onCurrentSecond(float second) {
    }

    public void onError(int errorCode) {
    }
}
