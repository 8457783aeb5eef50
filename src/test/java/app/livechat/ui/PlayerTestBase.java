/*
 * Shared fixture for the player tests: each test gets a new StubBackend on two free ports, seeded
 * from a JSON file. It builds a player Intent that points every URL at that backend and has
 * helpers to open the player, run Robolectric's main looper and act as a second client over HTTP
 * or WebSocket. waitFor and settle do the synchronisation, because looper time only moves when the
 * test runs it while network work runs on real threads. A test must open the player, or build the
 * controller itself, before using live; stopAll settles and tears down the activity before it
 * stops the backend.
 */
package app.livechat.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StubBackend;
import tw.com.velmedor.sdk.ActivityLorrevoPlayer;

/** Starts the stub backend on free ports and the player against it. */
public abstract class PlayerTestBase {
    protected StubBackend backend;
    protected ActivityController<ActivityLorrevoPlayer> controller;
    /**
     * Set only by open(); tests that build the controller themselves use live instead.
     */
    protected ActivityLorrevoPlayer player;
    /**
     * Read from LiveActivity's static instance after setup, not from the controller.
     */
    protected LiveActivity live;

    @Before
    public void startBackend() throws Exception {
        // A new backend for every test, seeded from the same file, so follows, reports and chats
        // written by one test do not reach the next.
        backend = new StubBackend(freePort(), freePort(), "stubs/backend/seed.json");
        backend.start();
        // Robolectric's media player is the device: every source plays for ten minutes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 10));
    }

    @After
    public void stopAll() throws Exception {
        // In-flight tasks finish first, so none runs against a destroyed activity or a stopped
        // backend.
        settle();
        // The controller is null when a test fails before opening the player.
        if (controller != null) controller.pause().stop().destroy();
        idle();
        backend.stop();
    }

    /** Waits until every request and socket task started so far has finished. */
    protected static void settle() {
        // the player's tasks run one after another: once this marker has run, they all have
        boolean[] settled = {false};
        new android.os.AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                settled[0] = true;
            }
        }.execute();
        // onPostExecute is posted to the main looper, which waitFor idles on every pass.
        waitFor(() -> settled[0]);
    }

    static int freePort() throws Exception {
        // Port 0 lets the system pick a free port, which is released on return so the caller can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    protected Intent intent(String videoId, String nickname) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityLorrevoPlayer.class)
                .putExtra(ActivityLorrevoPlayer.EXTRA_VIDEO_ID, videoId)
                .putExtra(ActivityLorrevoPlayer.EXTRA_VIDEO_PLUGIN, "shop")
                .putExtra(ActivityLorrevoPlayer.EXTRA_NICKNAME, nickname)
                .putExtra(ActivityLorrevoPlayer.EXTRA_TOKEN, "token-" + nickname)
                .putExtra(ActivityLorrevoPlayer.EXTRA_USER_HASH_CODE, nickname.isEmpty() ? "" : "hash-" + nickname)
                .putExtra(ActivityLorrevoPlayer.EXTRA_USER_LANG, "en")
                .putExtra(ActivityLorrevoPlayer.EXTRA_API_URL, backend.baseUrl)
                .putExtra(ActivityLorrevoPlayer.EXTRA_SHOP_API_URL, backend.baseUrl)
                .putExtra(ActivityLorrevoPlayer.EXTRA_WEB_SOCKET_URL, backend.webSocketUrl)
                .putExtra(ActivityLorrevoPlayer.EXTRA_SHARE_URL, "https://share.example/v/" + videoId);
    }

    /** Opens the player and waits until the video's details are shown. */
    protected void open(String videoId, String nickname) {
        controller = Robolectric.buildActivity(ActivityLorrevoPlayer.class, intent(videoId, nickname)).setup();
        player = controller.get();
        live = LiveActivity.getInstance();
        // The title is filled when the details request returns; for an unknown video it stays
        // empty and waitFor fails.
        waitFor(() -> !text(live.rootView, tw.com.velmedor.sdk.R.id.text_title).isEmpty());
    }

    /** The colour in the middle of the image an ImageView shows; 0 while it shows none. */
    public static int shownColour(View view) {
        // A placeholder or missing image is not a BitmapDrawable, so it reads as 0.
        if (!(((ImageView) view).getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline, since main looper time moves only when idled while the network
        // work takes real time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Each pass runs the callbacks that background threads have posted, then checks.
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            try {
                // The short sleep gives socket and HTTP threads time to move before the next
                // check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A form POST straight to the backend, as a second client would send it. */
    protected String post(String path, String form) throws java.io.IOException {
        java.net.HttpURLConnection connection =
                (java.net.HttpURLConnection) new java.net.URL(backend.baseUrl + path).openConnection();
        // With output enabled, HttpURLConnection sends a POST carrying the form body.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Reading the response completes the request; an error status makes getInputStream throw.
        return new String(connection.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** A second viewer on the same live video, linked to its host through the relay. */
    protected WebSocket otherViewer(List<String> received) throws Exception {
        WebSocket socket = new WebSocketFactory().createSocket(backend.webSocketUrl);
        socket.addListener(new WebSocketAdapter() {
            @Override
            public void onTextMessage(WebSocket websocket, String text) {
                received.add(text);
            }
        });
        socket.connect();
        // The link message ties this socket to host leo_eats, so it counts as a viewer and
        // receives relayed messages.
        socket.sendText("{\"type\":\"live_guest_link\",\"data\":{\"host\":\"leo_eats\"}}");
        return socket;
    }

    protected void waitForViewers(int count) {
        waitFor(() -> {
            try {
                // The sent count is the number of linked sockets; a failed request counts as not
                // yet and is retried.
                return new JSONObject(post("push", "host=leo_eats&type=audience_count")).getInt("sent") == count;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Counts the hearts that the periscope layout floats from now on. */
    protected int[] countHearts() {
        int[] added = {0};
        // Replaces any listener already set on the layout and counts additions only; the returned
        // array holds the running count.
        live.periscopeLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return added;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
