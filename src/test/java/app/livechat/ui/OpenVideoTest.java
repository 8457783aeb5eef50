/*
 * Checks what opening each kind of seeded video shows. Recorded video 1001 plays in the video view
 * with its details, counts and host photo. Live video 1002 connects the socket and shows the live
 * layout. Video 1003 plays in the YouTube player, and unknown id 4040 leaves the screen empty.
 * Every expected value comes from the stub backend's seed data.
 */
package app.livechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.livechat.util.AppConfig;
import tw.com.velmedor.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class OpenVideoTest extends PlayerTestBase {

    @Test
    public void recordedVideoShowsItsDetailsAndPlays() {
        open("1001", "Zoe");
        View root = live.rootView;
        View chat = ChatFragment.getInstance().rootView;
        assertEquals("Autumn skincare picks", text(root, R.id.text_title));
        assertEquals("Three serums & a cleanser, tried on camera.", text(root, R.id.text_desc));
        // The counts come from a separate request, so the test waits for the like count before
        // checking the others.
        waitFor(() -> text(chat, R.id.text_liked).equals("35"));
        assertEquals("4", text(chat, R.id.text_share));
        assertEquals("3", text(chat, R.id.text_product_count));
        assertEquals("Follow", text(root, R.id.text_follow));
        // the host's photo from the backend: host 501's image is pink
        waitFor(() -> shownColour(root.findViewById(R.id.image_photo)) == 0xFFF06292);
        waitFor(() -> live.videoView.isPlaybackStarted());
        assertEquals(View.GONE, root.findViewById(R.id.video_ishow_load).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_live).getVisibility());
        // Opening a recorded video makes the player raise its stored view count, and the backend
        // then reports 121.
        waitFor(() -> backendViews("1001") == 121);
        assertFalse(live.isLiveStream);
    }

    @Test
    public void liveVideoConnectsTheSocket() {
        open("1002", "Zoe");
        assertEquals("Live: weekend snack haul", text(live.rootView, R.id.text_title));
        assertTrue(live.isLiveStream);
        waitFor(() -> live.socketConnected);
        assertEquals(View.VISIBLE, live.rootView.findViewById(R.id.layout_live).getVisibility());
    }

    @Test
    public void videoHostedElsewherePlaysInTheYouTubePlayer() {
        open("1003", "Zoe");
        assertEquals(View.VISIBLE, live.youTubePlayerView.getVisibility());
        assertEquals(View.GONE, live.videoView.getVisibility());
        waitFor(() -> live.rootView.findViewById(R.id.video_ishow_load).getVisibility() == View.GONE);
        // its clock drives the chat replay of a video without products
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertTrue(AppConfig.currentSecond >= 3);
        // By then exactly one chat line has been reached.
        assertEquals(1, ChatFragment.getInstance().chatItems.size());
    }

    @Test
    public void unknownVideoLeavesTheScreenEmpty() {
        // Built directly instead of with open(), which waits for a title that an unknown video
        // never gets.
        controller = org.robolectric.Robolectric.buildActivity(tw.com.velmedor.sdk.ActivityLorrevoPlayer.class,
                intent("4040", "Zoe")).setup();
        live = LiveActivity.getInstance();
        // An empty list of video details shows that the load has finished without a video.
        waitFor(() -> AppConfig.videoInfos.isEmpty());
        idle();
        assertEquals("", text(live.rootView, R.id.text_title));
        assertEquals(View.GONE, live.videoView.getVisibility());
    }

    private int backendViews(String videoId) {
        // Reads vid_views of the first video from vidShopItems, turning checked exceptions into
        // assertion errors so it can be called from inside waitFor's lambda.
        try {
            return Integer.parseInt(new org.json.JSONObject(post("app/vidShopItems", "vid_id=" + videoId))
                    .getJSONArray("video").getJSONObject(0).getString("vid_views"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
