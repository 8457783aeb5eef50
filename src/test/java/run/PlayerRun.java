/*
 * Manual run of the live player under Robolectric. It uses a StubBackend started here, or an
 * outside backend named by the api and ws properties. It advances the main looper so that loading,
 * chat and timed product popups happen, and prints what the screen shows. Steps run in a fixed
 * order: load, an optional chat message, watching for popups second by second, a summary of the
 * main screen, then opening the product sheet and listing its rows and labelled controls. Each
 * wait both idles the looper and sleeps, so work finished on other threads has time to arrive.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.livechat.adapter.ChatItem;
import app.livechat.ui.ChatFragment;
import app.livechat.ui.LiveActivity;
import app.livechat.ui.PlayerTestBase;
import app.livechat.ui.ProductSheetFragment;
import backend.StubBackend;
import tw.com.velmedor.sdk.ActivityLorrevoPlayer;
import tw.com.velmedor.sdk.R;

/**
 * Starts the player here, Robolectric being the device, and prints what its screen holds.
 * mvn -q test -Dtest=PlayerRun -Dvideo=1001 [-Dnickname=Zoe] [-Dsay=text] [-Dwatch=seconds]
 * [-Dapi=http://127.0.0.1:8080/ -Dws=ws://127.0.0.1:8000 to use a backend started on its own]
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRun {

    @Test
    public void run() throws Exception {
        String api = System.getProperty("api", "");
        String ws = System.getProperty("ws", "");
        StubBackend backend = null;
        // An empty api property means no outside backend, so one is started on fixed ports and its
        // URLs replace both api and ws; otherwise ws is taken as given.
        if (api.isEmpty()) {
            backend = new StubBackend(18080, 18000, "stubs/backend/seed.json");
            backend.start();
            api = backend.baseUrl;
            ws = backend.webSocketUrl;
        }
        // Every media source reports a length of 600000 ms and is ready after 10 ms, so a recorded
        // video keeps playing for the whole watch loop.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 10));
        String nickname = System.getProperty("nickname", "Zoe");
        // An empty nickname gives an empty user hash; otherwise the hash is hash- followed by the
        // nickname.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLorrevoPlayer.class)
                .putExtra(ActivityLorrevoPlayer.EXTRA_VIDEO_ID, System.getProperty("video", "1001"))
                .putExtra(ActivityLorrevoPlayer.EXTRA_NICKNAME, nickname)
                .putExtra(ActivityLorrevoPlayer.EXTRA_USER_HASH_CODE, nickname.isEmpty() ? "" : "hash-" + nickname)
                .putExtra(ActivityLorrevoPlayer.EXTRA_API_URL, api)
                .putExtra(ActivityLorrevoPlayer.EXTRA_SHOP_API_URL, api)
                .putExtra(ActivityLorrevoPlayer.EXTRA_WEB_SOCKET_URL, ws);
        Robolectric.buildActivity(ActivityLorrevoPlayer.class, intent).setup();
        LiveActivity live = LiveActivity.getInstance();
        // Two seconds of idling and sleeping in 50 ms steps lets the first loads arrive before
        // anything is read.
        run(2000);
        String say = System.getProperty("say", "");
        if (!say.isEmpty()) {
            ChatFragment chat = ChatFragment.getInstance();
            chat.inputEdit.setText(say);
            // The message is sent through the keyboard action, then the run waits a second for it
            // to appear.
            chat.inputEdit.onEditorAction(EditorInfo.IME_ACTION_SEND);
            run(1000);
        }
        // playback time for a recorded video: its chat replays and its products pop up
        String popup = "";
        // watch defaults to 7; each pass sleeps 300 ms of real time for other threads, then moves
        // the looper clock a full second, so popups are seen at whole simulated seconds.
        for (int second = 0; second < Integer.parseInt(System.getProperty("watch", "7")); second++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            String shown = live.goodsText.getText().toString().replace('\n', ' ');
            // A popup prints only when it is visible and its text differs from the previous pass,
            // so one that stays up for several seconds prints once.
            if (live.goodsLayout.getVisibility() == View.VISIBLE && !shown.equals(popup)) {
                System.out.println("popup at " + (second + 1) + " s: " + shown + " (was " + live.prePriceText.getText() + ")");
            }
            popup = shown;
        }
        print(live);
        // the product sheet, as a tap on Items opens it
        ChatFragment.getInstance().productImage.performClick();
        run(2000);
        ProductSheetFragment sheet = ProductSheetFragment.getInstance();
        System.out.println("sheet:    " + sheet.itemCountView.getText());
        // Only rows laid out as children are walked, and rows without a title view, such as the
        // trailing text line, are skipped.
        for (int row = 0; row < sheet.recyclerView.getChildCount(); row++) {
            View item = sheet.recyclerView.getChildAt(row);
            if (item.findViewById(R.id.text_item_title) != null) {
                System.out.println("row:      " + text(item, R.id.text_item_title) + " " + text(item, R.id.text_item_price)
                        + "   image: " + image(item, R.id.image_item));
            }
        }
        StringBuilder words = new StringBuilder();
        words(live.rootView, words);
        System.out.println("controls: " + words);
        if (backend != null) backend.stop();
    }

    /**
     * Loops until millis is reached in 50 ms steps, so run(2000) idles and sleeps 40 times; idle
     * runs only work already due and does not move the looper clock.
     */
    private static void run(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        // A view that is not visible prints (hidden) instead of its text, and a missing id throws
        // NullPointerException.
        return view.getVisibility() != View.VISIBLE ? "(hidden)" : ((TextView) view).getText().toString();
    }

    /** The colour of the image an ImageView shows (stubs/backend/img holds the backend's), or none. */
    private static String image(View root, int id) {
        int colour = PlayerTestBase.shownColour(root.findViewById(id));
        // shownColour gives 0 when nothing is shown; otherwise the alpha byte is masked off, so
        // 0xFFFB8C00 prints as #FB8C00.
        return colour == 0 ? "none" : String.format("#%06X", colour & 0xFFFFFF);
    }

    /** The words over the image-only controls that show. */
    private static void words(View view, StringBuilder out) {
        // Hidden views and their children are skipped, and so are views that are not groups.
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        // A group of exactly two children, an ImageView followed by a TextView, counts as a
        // labelled control; its label is added in brackets and the walk still goes into its
        // children.
        if (group.getChildCount() == 2 && group.getChildAt(0) instanceof ImageView && group.getChildAt(1) instanceof TextView) {
            out.append('[').append(((TextView) group.getChildAt(1)).getText()).append("] ");
        }
        for (int i = 0; i < group.getChildCount(); i++) words(group.getChildAt(i), out);
    }

    private static void print(LiveActivity live) {
        View root = live.rootView;
        ChatFragment chat = ChatFragment.getInstance();
        View bar = chat.rootView;
        System.out.println("title:    " + text(root, R.id.text_title));
        System.out.println("about:    " + text(root, R.id.text_desc));
        System.out.println("host:     " + text(root, R.id.text_follow) + "   live badge: " + text(root, R.id.layout_live)
                + "   photo: " + image(root, R.id.image_photo));
        // isYoutube is checked first, so the video view's playback state is reported only when it
        // is false.
        System.out.println("playing:  " + (live.isYoutube ? "YouTube stand-in" : live.videoView.isPlaybackStarted() ? "video view" : "no"));
        System.out.println("products: " + text(bar, R.id.text_product_count) + "   comments: " + text(bar, R.id.text_comment_count)
                + "   shares: " + text(bar, R.id.text_share) + "   likes: " + text(bar, R.id.text_liked));
        System.out.println("chat input: " + (chat.inputEdit.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        // Every chat item is printed in list order with its nickname.
        for (ChatItem item : chat.chatItems) System.out.println("chat:     " + item.nickname + ": " + item.content);
        // Only the latest toast prints, so earlier ones do not show.
        if (ShadowToast.getLatestToast() != null) System.out.println("toast:    " + ShadowToast.getTextOfLatestToast());
    }
}
