/*
 * Stand-in for the YouTube player library (not served here): a() is onReady, b(second) is
 * onCurrentSecond.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

public abstract class AbstractYouTubePlayerListener {
    public void a() {
    }

    public void b(float second) {
    }

    public void onError(int errorCode) {
    }
}
