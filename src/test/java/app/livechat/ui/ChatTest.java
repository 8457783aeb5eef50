/*
 * Tests for the chat fragment and the live socket. They cover history loading, a recorded video's
 * chat replayed as playback reaches each line, lines sent from the input box, and messages pushed
 * by the stub backend or by a second viewer. In the seed data video 1002 is live and 1001 is
 * recorded, and the assertions depend on that. The socket tests drop, block or slow down the
 * connection and then check it comes back, most ending with linkedViewers to show that exactly one
 * socket is linked. The tests advance looper time with idleFor while HTTP and socket work runs on
 * real threads, so results are polled with waitFor.
 */
package app.livechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.neovisionaries.ws.client.WebSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import app.livechat.adapter.ChatItem;
import app.livechat.util.AppConfig;
import tw.com.velmedor.sdk.ActivityLorrevoPlayer;
import tw.com.velmedor.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends PlayerTestBase {

    private ChatFragment chat() {
        return ChatFragment.getInstance();
    }

    /**
     * Builds "nickname: content", the same text a row shows, so the model and the list can be
     * compared.
     */
    private String line(int index) {
        ChatItem item = chat().chatItems.get(index);
        return item.nickname + ": " + item.content;
    }

    /** The row the chat list shows for this position. */
    private String shownRow(int position) {
        // Gives "" while the row is not laid out yet, so waitFor can poll until it appears; each
        // row is a single TextView.
        View row = chat().chatList.getLayoutManager().findViewByPosition(position);
        return row == null ? "" : ((TextView) row).getText().toString();
    }

    /**
     * Counts the lines the backend has stored for a video, to check that a send reached the
     * server.
     */
    private int storedChats(String videoId) throws Exception {
        return new JSONObject(post("app/livechats", "type=get&vid_id=" + videoId)).getJSONArray("data").length();
    }

    /**
     * Sends the way the keyboard's send key does: set the text, then fire IME_ACTION_SEND on the
     * input.
     */
    private void sendLine(String text) {
        chat().inputEdit.setText(text);
        chat().inputEdit.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void liveHistoryShowsStoredLinesWithTheHostAsStreamOwner() {
        open("1002", "Zoe");
        // The live video has two stored lines, and the host's line carries "Host" as its nickname.
        waitFor(() -> chat().chatItems.size() == 2);
        assertEquals("Host: We are live!", line(0));
        assertEquals("Dee: Hi Leo", line(1));
        waitFor(() -> shownRow(1).equals("Dee: Hi Leo"));
        assertEquals(View.VISIBLE, chat().inputEdit.getVisibility());
        // On a live stream with a nickname the input box shows and the comment layout stays
        // hidden.
        assertEquals(View.GONE, chat().rootView.findViewById(R.id.layout_comment).getVisibility());
    }

    @Test
    public void liveWithoutNicknameHidesTheInput() {
        open("1002", "");
        waitFor(() -> chat().chatItems.size() == 2);
        // Without a nickname the box is INVISIBLE, not GONE, so the layout around it keeps its
        // place.
        assertEquals(View.INVISIBLE, chat().inputEdit.getVisibility());
    }

    @Test
    public void recordedVideoReplaysChatAsPlaybackReachesIt() {
        open("1001", "Zoe");
        waitFor(() -> live.videoView.isPlaybackStarted());
        // A recorded video starts with an empty chat and no input; lines are added only as
        // playback reaches their times, so after 2.5 s only the first has appeared.
        assertEquals(0, chat().chatItems.size());
        assertEquals(View.INVISIBLE, chat().inputEdit.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(1, chat().chatItems.size());
        assertEquals("Host: Welcome everyone!", line(0));
        // the last line, at 6 s, comes after every product before it has popped up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(3, chat().chatItems.size());
        assertEquals("Ann: Is the serum okay for oily skin?", line(1));
        assertEquals("Ben: Ordered two!", line(2));
    }

    @Test
    public void replayGoesOnAfterThePlayerReturnsFromTheBackground() {
        open("1001", "Zoe");
        // A non-null handler means the replay timer is running, so the pause below interrupts a
        // replay in progress.
        waitFor(() -> live.videoView.isPlaybackStarted() && chat().handler != null);
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.resume();
        // After resume the replay must carry on to all three lines and the product popup, as if
        // there had been no pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(3, chat().chatItems.size());
        assertTrue(live.goodsText.getText().toString().contains("Night repair cream"));
    }

    @Test
    public void sentLineIsStoredShownAndRelayedToOtherViewers() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        WebSocket other = otherViewer(received);
        open("1002", "Zoe");
        waitForViewers(2);
        sendLine("Crunchy?");
        // The line being appended and the box cleared together show the send succeeded.
        waitFor(() -> chat().chatItems.size() == 3 && chat().inputEdit.getText().length() == 0);
        assertEquals("Zoe: Crunchy?", line(2));
        waitFor(() -> shownRow(2).equals("Zoe: Crunchy?"));
        // Two seeded lines plus the one just sent.
        assertEquals(3, storedChats("1002"));
        waitFor(() -> received.stream().anyMatch(text -> text.contains("live_user_text")));
        // The relayed message is JSON whose data object holds the text and the sender's nickname.
        JSONObject relayed = new JSONObject(received.stream().filter(text -> text.contains("live_user_text")).findFirst().get());
        assertEquals("Crunchy?", relayed.getJSONObject("data").getString("text"));
        assertEquals("Zoe", relayed.getJSONObject("data").getString("nickname"));
        // the relay's echo of the viewer's own line is not shown twice
        Thread.sleep(200);
        idle();
        assertEquals(3, chat().chatItems.size());
        other.disconnect();
    }

    @Test
    public void emptyLineSendsNothing() throws Exception {
        open("1002", "Zoe");
        waitFor(() -> chat().chatItems.size() == 2);
        sendLine("");
        // The same wait as above, to give a send the chance to happen; the chat and the stored
        // count both stay at the seeded two.
        Thread.sleep(200);
        idle();
        assertEquals(2, chat().chatItems.size());
        assertEquals(2, storedChats("1002"));
    }

    @Test
    public void refusedLineIsToastedAndKept() {
        open("1002", "Zoe");
        waitFor(() -> chat().chatItems.size() == 2);
        // As in the like test, the line goes to a video the backend does not know, so it is
        // refused.
        AppConfig.videoId = "4040";
        sendLine("anyone?");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Video not found", ShadowToast.getTextOfLatestToast());
        // A refused line stays in the box so the user can try again, and it is not added to the
        // chat.
        assertEquals("anyone?", chat().inputEdit.getText().toString());
        assertEquals(2, chat().chatItems.size());
    }

    @Test
    public void unreachableServerKeepsTheLineAndSaysSo() throws Exception {
        open("1002", "Zoe");
        waitFor(() -> chat().chatItems.size() == 2);
        // Nothing listens on a port that freePort has just released, so the request fails to
        // connect, and the player shows its own toast for that.
        AppConfig.apiUrl = "http://127.0.0.1:" + freePort() + "/";
        sendLine("anyone?");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Could not reach the server, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals("anyone?", chat().inputEdit.getText().toString());
        assertEquals(2, chat().chatItems.size());
    }

    @Test
    public void liveSocketMessagesReachTheScreen() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        WebSocket other = otherViewer(received);
        open("1002", "Zoe");
        waitForViewers(2);
        waitFor(() -> AppConfig.likeCount == 10);

        // A text request from another viewer is relayed to the player and added as a chat line.
        other.sendText("{\"type\":\"live_user_text_request\",\"data\":{\"host\":\"leo_eats\",\"nickname\":\"Amy\",\"text\":\"hi all\"}}");
        waitFor(() -> chat().chatItems.size() == 3);
        assertEquals("Amy: hi all", line(2));
        waitFor(() -> shownRow(2).equals("Amy: hi all"));

        // Messages from the host are injected through the backend's push endpoint, which sends
        // them to the host's linked sockets.
        post("push", "host=leo_eats&type=live_host_text&text=Next%20up%3A%20mango");
        waitFor(() -> chat().chatItems.size() == 4);
        assertEquals("Host: Next up: mango", line(3));

        // Counting starts here so only the heart from this emoji is seen; the like count goes from
        // 10 to 11.
        int[] hearts = countHearts();
        other.sendText("{\"type\":\"live_emoji_request\",\"data\":{\"host\":\"leo_eats\"}}");
        waitFor(() -> AppConfig.likeCount == 11);
        assertEquals("11", text(chat().rootView, R.id.text_liked));
        assertEquals(1, hearts[0]);

        // An item push shows the product popup with its name and price.
        post("push", "host=leo_eats&type=live_host_item&item_id=9102");
        waitFor(() -> live.goodsLayout.getVisibility() == View.VISIBLE);
        assertTrue(live.goodsText.getText().toString().contains("Mango dried slices"));
        assertEquals("180", live.prePriceText.getText().toString());

        post("push", "host=leo_eats&type=audience_count");
        // Two viewers are linked, the player and the other socket.
        waitFor(() -> "2".equals(live.viewCount));

        post("push", "host=leo_eats&type=live_close");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The live stream has ended", ShadowToast.getTextOfLatestToast());
        // After the end-of-stream toast the player finishes itself within three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player.isFinishing());
        other.disconnect();
    }

    @Test
    public void droppedConnectionReconnects() {
        open("1002", "Zoe");
        waitFor(() -> live.socketConnected);
        WebSocket first = LiveActivity.webSocket;
        first.disconnect();
        waitFor(() -> !live.socketConnected);
        // The reconnect makes a new WebSocket object instead of reusing the dropped one, and that
        // socket is linked again as the only viewer.
        waitFor(() -> live.socketConnected && LiveActivity.webSocket != first);
        waitForViewers(1);
    }

    private int linkedViewers() throws Exception {
        // The pause lets any late connection link up before counting, so a duplicate socket would
        // show up as 2.
        Thread.sleep(300);
        // The push endpoint answers with how many sockets it sent to, which is used as the number
        // of linked viewers.
        return new JSONObject(post("push", "host=leo_eats&type=audience_count")).getInt("sent");
    }

    @Test
    public void socketThatFailsAtFirstConnectsOnALaterTry() throws Exception {
        // freePort closes its socket before returning, so nothing listens there and the first
        // connect fails.
        int closedPort = freePort();
        controller = Robolectric.buildActivity(ActivityLorrevoPlayer.class, intent("1002", "Zoe")
                .putExtra(ActivityLorrevoPlayer.EXTRA_WEB_SOCKET_URL, "ws://127.0.0.1:" + closedPort)).setup();
        live = LiveActivity.getInstance();
        waitFor(() -> LiveActivity.webSocket != null && LiveActivity.webSocket.getURI().getPort() == closedPort);
        // Lets the failed try finish before the URL is changed, so a later retry is the one that
        // should reach the backend.
        settle();
        AppConfig.webSocketUrl = backend.webSocketUrl;
        waitFor(() -> {
            // Each poll advances the looper by a second so that the periodic reconnect check gets
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return live.socketConnected;
        });
        settle();
        assertEquals(1, linkedViewers());
    }

    @Test
    public void socketFirstTriedBehindASlowRequestStillRetries() throws Exception {
        // Clears the static socket left over from earlier tests, so that the first check really
        // finds none.
        LiveActivity.webSocket = null;
        int closedPort = freePort();
        // slow requests hold the task queue, so the first retry check finds no socket yet
        CountDownLatch videoLoad = holdTasks(), chatLoad;
        controller = Robolectric.buildActivity(ActivityLorrevoPlayer.class, intent("1002", "Zoe")
                .putExtra(ActivityLorrevoPlayer.EXTRA_WEB_SOCKET_URL, "ws://127.0.0.1:" + closedPort)).setup();
        live = LiveActivity.getInstance();
        // Queued after the activity's own startup tasks: releasing videoLoad lets the video load
        // finish while the chat load and the socket attempt behind this latch still wait.
        chatLoad = holdTasks();
        videoLoad.countDown();
        waitFor(() -> live.isLiveStream);
        // Two seconds of looper time let the reconnect check run while no socket exists yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Releasing the queue lets the held socket attempt run against the closed port.
        chatLoad.countDown();
        waitFor(() -> LiveActivity.webSocket != null && LiveActivity.webSocket.getURI().getPort() == closedPort);
        settle();
        AppConfig.webSocketUrl = backend.webSocketUrl;
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return live.socketConnected;
        });
    }

    /** Queues a task that holds the player's later tasks until the latch is counted down. */
    private static CountDownLatch holdTasks() {
        CountDownLatch latch = new CountDownLatch(1);
        // AsyncTask.execute runs tasks one at a time on a serial executor, so a task waiting here
        // stalls every task queued after it.
        new android.os.AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                }
                return null;
            }
        }.execute();
        return latch;
    }

    @Test
    public void reconnectWhileTheServerHangsOpensOneSocket() throws Exception {
        open("1002", "Zoe");
        waitFor(() -> live.socketConnected);
        List<Socket> held = new CopyOnWriteArrayList<>();
        // Binding port 0 picks a free port. The server accepts connections but never answers the
        // handshake, so a connect to it hangs.
        try (ServerSocket hanging = new ServerSocket(0)) {
            new Thread(() -> {
                try {
                    while (true) held.add(hanging.accept());
                } catch (Exception closed) {
                }
            }).start();
            AppConfig.webSocketUrl = "ws://127.0.0.1:" + hanging.getLocalPort();
            // Dropping the socket starts a reconnect, which now targets the hanging server.
            LiveActivity.webSocket.disconnect();
            waitFor(() -> !held.isEmpty());
            // the reconnect check comes round each second while the first try still hangs
            for (int i = 0; i < 3; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            // The URL is put back while the first try still hangs, so any later try goes to the
            // real backend.
            AppConfig.webSocketUrl = backend.webSocketUrl;
        }
        // Closing the held sockets fails the hung handshake and lets the player try again.
        for (Socket socket : held) socket.close();
        waitFor(() -> live.socketConnected);
        settle();
        // Despite the checks made during the hang, only one socket ends up linked.
        assertEquals(1, linkedViewers());
    }

    @Test
    public void socketReconnectsWhenThePlayerReturnsFromTheBackground() throws Exception {
        open("1002", "Zoe");
        waitFor(() -> live.socketConnected);
        // Pausing the activity drops the socket; resuming must link exactly one new one.
        controller.pause();
        waitFor(() -> !live.socketConnected);
        controller.resume();
        waitFor(() -> live.socketConnected);
        settle();
        assertEquals(1, linkedViewers());
    }
}
