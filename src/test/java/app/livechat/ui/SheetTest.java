/*
 * Robolectric tests for the player's bottom sheet, which lists a video's products or its comments
 * depending on which chat-bar button opened it. Each test opens a video through the inherited open
 * helper and taps a chat-bar control. It then polls with waitFor until the sheet's views or its
 * commentsReady flag show that loading has finished, and only then asserts on rows, counts and
 * popups. The stored helper asks the backend again through the inherited post helper, so the
 * checks cover what was persisted and not only what the screen shows.
 */
package app.livechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.livechat.util.AppConfig;
import tw.com.velmedor.sdk.R;
import tw.com.velmedor.sdk.tool.VerticalViewPager;

@RunWith(RobolectricTestRunner.class)
public class SheetTest extends PlayerTestBase {

    /**
     * The sheet is reached through ProductSheetFragment.getInstance on every call, so each helper
     * reads whatever instance the player currently holds rather than one kept by the test.
     */
    private ProductSheetFragment sheet() {
        return ProductSheetFragment.getInstance();
    }

    /**
     * The product and comment buttons live in the chat fragment's root view. performClick runs the
     * listener at once, but any loading it starts still has to be waited for.
     */
    private void click(int chatBarId) {
        ChatFragment.getInstance().rootView.findViewById(chatBarId).performClick();
    }

    /**
     * findViewByPosition returns null for a position that is not laid out yet, which is why
     * openProducts waits on row(3) before any test reads rows.
     */
    private View row(int position) {
        return sheet().recyclerView.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Throws NullPointerException if the row is not laid out or lacks the id, so callers use it
     * only after openProducts has waited.
     */
    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /**
     * Returns the response's data array; a response without a data key makes getJSONArray throw
     * JSONException and fails the test.
     */
    private JSONArray stored(String path, String form) throws Exception {
        return new JSONObject(post(path, form)).getJSONArray("data");
    }

    private void openProducts() {
        click(R.id.image_product);
        // Both parts are needed: a header ending in items shows the product list was bound rather
        // than the comments, and a laid-out row(3) shows three products plus the trailing line are
        // on screen.
        waitFor(() -> sheet().itemCountView.getText().toString().endsWith("items") && row(3) != null);
    }

    @Test
    public void productSheetListsTheProductsAndCloses() {
        open("1001", "Zoe");
        openProducts();
        assertEquals(View.VISIBLE, sheet().rootView.findViewById(R.id.root).getVisibility());
        // While the sheet is open the vertical pager stops scrolling, and closing the sheet turns
        // scrolling back on.
        assertFalse(VerticalViewPager.isScrollEnabled());
        assertEquals("3 items", sheet().itemCountView.getText().toString());
        assertEquals(View.GONE, sheet().commentInput.getVisibility());
        assertEquals("Vitamin C serum", rowText(0, R.id.text_item_title));
        assertEquals("₱990", rowText(0, R.id.text_item_price));
        assertEquals("₱1,290", rowText(0, R.id.text_item_preprice));
        assertEquals("★ 4.6 (213)", rowText(0, R.id.text_item_rating));
        // each row shows its product's own image from the backend (9001 orange, 9002 blue)
        waitFor(() -> shownColour(row(0).findViewById(R.id.image_item)) == 0xFFFB8C00
                && shownColour(row(1).findViewById(R.id.image_item)) == 0xFF039BE5);
        // the trailing "powered" entry is a line of its own, not a product row
        assertEquals(4, sheet().recyclerView.getAdapter().getItemCount());
        // The cast to TextView holds only because the fourth item is a plain text line rather than
        // a product layout.
        assertEquals("Powered by Lorrevo", ((TextView) row(3)).getText().toString());

        // Closing is checked through the root layout's visibility and the restored pager scroll
        // flag.
        sheet().rootView.findViewById(R.id.image_close_goods).performClick();
        assertEquals(View.GONE, sheet().rootView.findViewById(R.id.root).getVisibility());
        assertTrue(VerticalViewPager.isScrollEnabled());
    }

    @Test
    public void recordedVideoPopsUpTimedProducts() {
        open("1001", "Zoe");
        // Waiting for playback first keeps setup time out of the 4000 ms window below.
        waitFor(() -> live.videoView.isPlaybackStarted());
        assertEquals(View.INVISIBLE, live.goodsLayout.getVisibility());
        // advanceUntil moves the paused main looper's clock by hand, so 4000 ms here is simulated
        // time, not wall time.
        assertTrue(advanceUntil(() -> live.goodsLayout.getVisibility() == View.VISIBLE, 4000));
        assertTrue(live.goodsText.getText().toString().contains("Vitamin C serum"));
        assertTrue(live.goodsText.getText().toString().contains("990"));
        // The pre-price view holds only the formatted number, without the currency sign that the
        // sheet rows show.
        assertEquals("1,290", live.prePriceText.getText().toString());
        // the popup hides itself after 2.5 s, and the next product comes at its own time
        assertTrue(advanceUntil(() -> live.goodsLayout.getVisibility() == View.INVISIBLE, 2600));
        assertTrue(advanceUntil(() -> live.goodsText.getText().toString().contains("Gentle foam cleanser"), 4000));
    }

    /** Moves the clock on in steps of 100 ms until the condition holds or maxMillis have passed. */
    private static boolean advanceUntil(java.util.function.BooleanSupplier condition, int maxMillis) {
        // The condition is checked before each step: with maxMillis 4000 it is tested 41 times, at
        // 0, 100 and so on up to 4000 ms, and the clock moves 4100 ms in all.
        for (int waited = 0; waited <= maxMillis; waited += 100) {
            if (condition.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A condition that only becomes true during the final 100 ms step is not seen, because the
        // loop ends without checking again.
        return false;
    }

    @Test
    public void commentsListAddAndCount() throws Exception {
        open("1001", "Zoe");
        // The chat bar's count starts at the backend's two comments, and waiting for it shows the
        // video's details have loaded before the sheet is opened.
        waitFor(() -> text(ChatFragment.getInstance().rootView, R.id.text_comment_count).equals("2"));
        click(R.id.image_comment);
        // After the send below, this flag is polled together with the list size, because the flag
        // alone may still be true from the first load.
        waitFor(() -> sheet().commentsReady);
        // The same header view shows Comment here and the item count for products, so its text
        // tells which mode the sheet is in.
        assertEquals("Comment", sheet().itemCountView.getText().toString());
        assertEquals(View.VISIBLE, sheet().commentInput.getVisibility());
        assertEquals(2, sheet().recyclerView.getAdapter().getItemCount());

        sheet().commentInput.setText("Nice picks");
        // onEditorAction with IME_ACTION_SEND takes the same path as the keyboard's send key.
        sheet().commentInput.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> sheet().commentsReady && AppConfig.comments.size() == 3);
        // A successful send clears the input, unlike the refused send below, where the typed text
        // stays.
        assertEquals("", sheet().commentInput.getText().toString());
        assertEquals("Nice picks", AppConfig.comments.get(2).body);
        assertEquals("Zoe", AppConfig.comments.get(2).userName);
        assertEquals("3", text(ChatFragment.getInstance().rootView, R.id.text_comment_count));
        // Three comments on the backend show the new one was stored there and not only added to
        // AppConfig.comments.
        assertEquals(3, stored("app/vidcomments", "type=get&vid_id=1001").length());
    }

    @Test
    public void emptyCommentIsSwallowed() throws Exception {
        open("1001", "Zoe");
        click(R.id.image_comment);
        waitFor(() -> sheet().commentsReady);
        // Sends with the input left empty: the sheet stays ready and the backend still holds the
        // original two comments.
        sheet().commentInput.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(sheet().commentsReady);
        assertEquals(2, stored("app/vidcomments", "type=get&vid_id=1001").length());
    }

    @Test
    public void refusedCommentIsToasted() {
        // The player is opened with an empty nickname, so the send below is refused.
        open("1001", "");
        click(R.id.image_comment);
        waitFor(() -> sheet().commentsReady);
        sheet().commentInput.setText("hello");
        sheet().commentInput.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The toast appears later, so it is waited for, and the typed text stays in the input for
        // another try.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please set a nickname first", ShadowToast.getTextOfLatestToast());
        assertEquals("hello", sheet().commentInput.getText().toString());
    }

    @Test
    public void addToCartFromAProductRowAndSubmitTheSheet() throws Exception {
        open("1001", "Zoe");
        openProducts();
        // row(1) is the second product, whose item_id the cart line must carry.
        row(1).findViewById(R.id.text_add_cart).performClick();
        // backend.cart is watched directly because the click returns before the backend has the
        // line.
        waitFor(() -> backend.cart.size() == 1);
        // The cart is read back for this video and user hash, and the hash must match the one the
        // player was opened with.
        JSONObject line = stored("app/cart_edit", "type=get&vid_id=1001&userhashcode=hash-Zoe").getJSONObject(0);
        assertEquals("9002", line.getString("item_id"));
        assertEquals(1, line.getInt("amt"));

        // onSheetSubmit stores its argument in AppConfig.sheetResult and closes the sheet, and
        // both effects are checked below.
        sheet().onSheetSubmit("ok");
        assertEquals("ok", AppConfig.sheetResult);
        assertFalse(sheet().sheetVisible);
        assertEquals(View.GONE, sheet().rootView.findViewById(R.id.root).getVisibility());
    }
}
