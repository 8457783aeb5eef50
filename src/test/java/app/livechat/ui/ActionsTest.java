/*
 * Robolectric tests for the player's on-screen actions: like, share, follow, report, swiping the
 * flipper, the star layout, picture-in-picture and close. Each test opens a seeded video with
 * open(), clicks views by id and uses waitFor to run the main looper until the asynchronous
 * request has landed. It then checks both the screen and the stub backend's state, read through
 * direct POSTs or backend.reports. The private helpers read the chat fragment's views, ask the
 * server about follows, send synthetic swipes and tell which drawable resource an ImageView shows.
 */
package app.livechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.neovisionaries.ws.client.WebSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.livechat.util.AppConfig;
import tw.com.velmedor.sdk.DrawableIds;
import tw.com.velmedor.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest extends PlayerTestBase {

    /**
     * The like, share and dot3 controls live in the chat fragment's layout, not the activity's, so
     * they are looked up from ChatFragment's root; it only exists after open().
     */
    private View chatView(int id) {
        return ChatFragment.getInstance().rootView.findViewById(id);
    }

    /**
     * Asks the backend itself whether this user hash follows host 501, so a test can check what a
     * click did on the server and not just on screen.
     */
    private boolean following(String user) throws Exception {
        return new JSONObject(post("app/followlivehost", "type=check&follow_id=501&userhashcode=" + user)).getBoolean("status");
    }

    /**
     * Sends a down event at fromX and an up event 50 ms later at toX, with no moves in between; in
     * the test below, 300 to 50 shows child 1 and 50 to 300 goes back to child 0.
     */
    private void swipe(float fromX, float toX, float y) {
        long now = SystemClock.uptimeMillis();
        live.viewFlipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        live.viewFlipper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Gives the resource id the shown drawable was created from, so icon swaps can be compared
     * with DrawableIds constants.
     */
    private int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likeCountsSendsTheEmojiAndFloatsAHeart() throws Exception {
        // A copy-on-write list because the other viewer's listener adds from the socket library's
        // thread while the test thread reads it.
        List<String> received = new CopyOnWriteArrayList<>();
        WebSocket other = otherViewer(received);
        open("1002", "Zoe");
        // Two linked viewers means both the other socket and the player are on the relay, so the
        // emoji can reach the other one.
        waitForViewers(2);
        // Video 1002's stored like count is 10; waiting for it makes sure the details load has
        // finished, so the 11 checked below comes from this click alone.
        waitFor(() -> AppConfig.likeCount == 10);
        // Installed before the click, so only hearts floated by this like are counted.
        int[] hearts = countHearts();
        View heart = chatView(R.id.layout_heart);
        heart.performClick();
        // The button stays disabled while the like request is in flight, which blocks double taps;
        // it is enabled again when the request returns.
        assertFalse(heart.isEnabled());
        waitFor(heart::isEnabled);
        assertEquals("11", text(ChatFragment.getInstance().rootView, R.id.text_liked));
        assertEquals(1, hearts[0]);
        waitFor(() -> received.stream().anyMatch(text -> text.contains("\"live_emoji\"")));
        other.disconnect();
    }

    @Test
    public void shareCountsAndOpensTheShareSheet() {
        open("1001", "Zoe");
        // The stored share count is 4; waiting for it makes the later 5 the click's own effect.
        waitFor(() -> text(ChatFragment.getInstance().rootView, R.id.text_share).equals("4"));
        View share = chatView(R.id.layout_share);
        share.performClick();
        assertFalse(share.isEnabled());
        // Sharing starts a chooser that wraps the real send intent, so the share text is read from
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://share.example/v/1001", sent.getStringExtra(Intent.EXTRA_TEXT));
        waitFor(share::isEnabled);
        assertEquals("5", text(ChatFragment.getInstance().rootView, R.id.text_share));
    }

    @Test
    public void refusedLikeIsToasted() {
        open("1001", "Zoe");
        // Changing the id after loading sends the like for a video the stub backend does not know,
        // and the player shows the server's refusal as a toast.
        AppConfig.videoId = "4040";
        chatView(R.id.layout_heart).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Video not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followFollowsTheServer() throws Exception {
        open("1001", "Zoe");
        TextView follow = live.followButton;
        // The label comes from the follow check made on load, so the test waits for it before
        // clicking.
        waitFor(() -> follow.getText().toString().equals("Follow"));
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("Following"));
        // Following is shown in red (ARGB 0xFFE53935) and goes back to black on unfollow.
        assertEquals(0xFFE53935, follow.getCurrentTextColor());
        assertTrue(following("hash-Zoe"));
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("Follow"));
        assertEquals(0xFF000000, follow.getCurrentTextColor());
        assertFalse(following("hash-Zoe"));
    }

    @Test
    public void followWithoutLoginIsRefused() throws Exception {
        // An empty nickname also gives an empty user hash in intent(), which the player treats as
        // not logged in.
        open("1001", "");
        live.followButton.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        assertEquals("Follow", live.followButton.getText().toString());
    }

    /**
     * The first dot3 click opens the report menu and turns its icon into a close icon. The report
     * entry then swaps the flipper for the player layout that hosts ReportFragment. idle() lets
     * the fragment transaction commit, so that the lookup by class-name tag finds it.
     */
    private ReportFragment openReport() {
        ImageView dot3 = (ImageView) chatView(R.id.image_dot3);
        dot3.performClick();
        assertEquals(View.VISIBLE, live.reportLayout.getVisibility());
        assertEquals(DrawableIds.white_close, drawableOf(dot3));
        live.rootView.findViewById(R.id.layout_report_sub).performClick();
        idle();
        assertEquals(View.VISIBLE, live.playerLayout.getVisibility());
        assertEquals(View.GONE, live.viewFlipper.getVisibility());
        return (ReportFragment) live.getChildFragmentManager().findFragmentByTag(ReportFragment.class.getName());
    }

    @Test
    public void reportOneReasonAndClose() {
        open("1001", "Zoe");
        ReportFragment report = openReport();
        // Ticking the third box unticks the first, so the reasons behave as a single choice.
        report.checkBoxes[0].performClick();
        report.checkBoxes[2].performClick();
        assertFalse(report.checkBoxes[0].isChecked());
        assertTrue(report.checkBoxes[2].isChecked());
        report.editText.setText("fake goods");
        report.rootView.findViewById(R.id.text_apply).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Report this video?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> report.page2.getVisibility() == View.VISIBLE);
        assertEquals("Thank you, your report has been received", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.reports.size());
        // The third box (index 2) is sent as report_id "2".
        assertEquals("2", backend.reports.get(0).optString("report_id"));
        // Closing the report hides the player layout and brings the flipper back.
        report.rootView.findViewById(R.id.img_report_close).performClick();
        assertEquals(View.GONE, live.playerLayout.getVisibility());
        assertEquals(View.VISIBLE, live.viewFlipper.getVisibility());
    }

    @Test
    public void applyWithNothingTickedDoesNothing() {
        open("1001", "Zoe");
        ReportFragment report = openReport();
        CheckBox first = report.checkBoxes[0];
        // The second click unticks the box again, so no reason is selected.
        first.performClick();
        first.performClick();
        report.rootView.findViewById(R.id.text_apply).performClick();
        // With no reason ticked, apply opens no confirmation dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ImageView dot3 = (ImageView) chatView(R.id.image_dot3);
        // A second dot3 click closes the menu and puts the dot icon back.
        dot3.performClick();
        assertEquals(View.GONE, live.reportLayout.getVisibility());
        assertEquals(DrawableIds.lorrevo_dot3, drawableOf(dot3));
    }

    @Test
    public void flipperStarLayoutPictureInPictureAndClose() {
        open("1001", "Zoe");
        swipe(300, 50, 100);
        assertEquals(1, live.viewFlipper.getDisplayedChild());
        swipe(50, 300, 100);
        assertEquals(0, live.viewFlipper.getDisplayedChild());

        ViewGroup root = (ViewGroup) live.rootView;
        float middle = AppConfig.halfScreenHeight;
        // Down and up at the same point halfway down the screen act as a tap. It brings the star
        // layout to the last index, drawn on top; five seconds later the flipper is back on top.
        swipe(100, 100, middle);
        assertEquals(root.getChildCount() - 1, root.indexOfChild(live.starLayout));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(root.getChildCount() - 1, root.indexOfChild(live.viewFlipper));
        live.starCloseButton.performClick();
        assertEquals(View.GONE, live.starLayout.getVisibility());

        // The photo button enters picture-in-picture. The mode-change callback is then called by
        // hand, to check that the flipper hides in that mode and shows again after it.
        live.photoButton.performClick();
        assertTrue(player.isInPictureInPictureMode());
        player.onPictureInPictureModeChanged(true, new Configuration());
        assertEquals(View.GONE, live.viewFlipper.getVisibility());
        player.onPictureInPictureModeChanged(false, new Configuration());
        assertEquals(View.VISIBLE, live.viewFlipper.getVisibility());

        // The close button finishes the player activity.
        live.closeButton.performClick();
        assertTrue(player.isFinishing());
    }
}
