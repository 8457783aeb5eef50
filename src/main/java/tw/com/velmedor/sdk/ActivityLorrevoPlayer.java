/*
 * Hosts the player. Each creation copies the Intent's string extras into AppConfig's static fields
 * and sets the layout, and only a fresh start places a new LiveActivity fragment in the player
 * container. A static reference to the current instance is kept for other code, and
 * picture-in-picture changes are passed to the LiveActivity instance when one exists.
 */
package tw.com.velmedor.sdk;

import android.app.PictureInPictureParams;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.livechat.ui.LiveActivity;
import app.livechat.util.AppConfig;

/**
 * The SDK's player. Its caller hands in the video and the settings as Intent extras; an extra
 * that is not given keeps AppConfig's value.
 */
public class ActivityLorrevoPlayer extends AppCompatActivity {
    /**
     * Intent extra keys; each value must be put as a String, since getStringExtra yields null for
     * an absent key or another type, and the fallback then applies.
     */
    public static final String EXTRA_VIDEO_ID = "vid_id";
    public static final String EXTRA_VIDEO_PLUGIN = "vid_plugin";
    public static final String EXTRA_VIDEO_SOURCE = "video_source";
    public static final String EXTRA_NICKNAME = "nickname";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_HASH_CODE = "userhashcode";
    public static final String EXTRA_USER_LANG = "user_lang";
    public static final String EXTRA_API_URL = "api_url";
    public static final String EXTRA_SHOP_API_URL = "shop_api_url";
    public static final String EXTRA_WEB_SOCKET_URL = "web_socket_url";
    public static final String EXTRA_SHARE_URL = "share_url";

    private static ActivityLorrevoPlayer instance;

    public static ActivityLorrevoPlayer getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so getInstance returns this activity by the time the fragment is attached.
        instance = this;
        AppConfig.videoId = extra(EXTRA_VIDEO_ID, AppConfig.videoId);
        AppConfig.videoPlugin = extra(EXTRA_VIDEO_PLUGIN, AppConfig.videoPlugin);
        // Unlike the other extras, a missing source falls back to empty, so a source from an
        // earlier launch is not reused.
        AppConfig.videoSource = extra(EXTRA_VIDEO_SOURCE, "");
        AppConfig.nickname = extra(EXTRA_NICKNAME, AppConfig.nickname);
        AppConfig.token = extra(EXTRA_TOKEN, AppConfig.token);
        AppConfig.userHashCode = extra(EXTRA_USER_HASH_CODE, AppConfig.userHashCode);
        AppConfig.userLang = extra(EXTRA_USER_LANG, AppConfig.userLang);
        AppConfig.apiUrl = extra(EXTRA_API_URL, AppConfig.apiUrl);
        AppConfig.shopApiUrl = extra(EXTRA_SHOP_API_URL, AppConfig.shopApiUrl);
        AppConfig.webSocketUrl = extra(EXTRA_WEB_SOCKET_URL, AppConfig.webSocketUrl);
        AppConfig.shareUrl = extra(EXTRA_SHARE_URL, AppConfig.shareUrl);
        setContentView(R.layout.activity_lorrevo_player);
        // After recreation the fragment manager restores the existing fragment, so adding another
        // would stack a duplicate; the playback positions in AppConfig are kept in that case.
        if (savedInstanceState == null) {
            AppConfig.currentSecond = AppConfig.restartPosition = 0;
            LiveActivity live = new LiveActivity();
            live.setActivity(this);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.player_container, live, "live").commit();
        }
    }

    private String extra(String name, String fallback) {
        String value = getIntent().getStringExtra(name);
        return value != null ? value : fallback;
    }

    /** Shrinks the player to a picture-in-picture window around the given video view. */
    public boolean enterPictureInPicture(View videoView) {
        Rect hint = new Rect();
        // The view's on-screen bounds become the source rect hint for the shrink into the small
        // window.
        videoView.getGlobalVisibleRect(hint);
        return enterPictureInPictureMode(new PictureInPictureParams.Builder().setSourceRectHint(hint).build());
    }

    @Override
    public void onPictureInPictureModeChanged(boolean inPictureInPicture, Configuration newConfig) {
        super.onPictureInPictureModeChanged(inPictureInPicture, newConfig);
        LiveActivity live = LiveActivity.getInstance();
        // Nothing to update when no LiveActivity instance is registered.
        if (live == null) return;
        if (inPictureInPicture) {
            live.hideFlipper();
        } else {
            live.enterPictureInPicture(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so a newer activity created before this one is
        // destroyed keeps its reference.
        if (instance == this) instance = null;
    }
}
