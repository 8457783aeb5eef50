/*
 * Shows a bottom sheet over a live video that lists either products or comments in one shared
 * RecyclerView. Clicks reach onClick, which calls updateSheet; updateSheet shows or hides the
 * panel, locks or unlocks VerticalViewPager paging and starts ShopItemsTask or LoadCommentsTask.
 * Each task sends a form-encoded POST, parses the JSON reply into shared AppConfig lists, and then
 * calls showCartItems or showComments on the UI thread. setupViews must run, as it does from
 * onCreateView, before updateSheet or the tasks use activity, recyclerView, separatorView or
 * AppConfig.halfScreenHeight. The static instance points at the fragment built most recently, and
 * comment counts are pushed to ChatFragment through its own getInstance.
 */
package app.livechat.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.livechat.model.CartItem;
import app.livechat.util.AppConfig;
import app.livechat.util.AppLog;
import app.livechat.util.RecyclerTouchListener;
import livechat.app.shop.core.list.CartAdapter;
import livechat.app.shop.core.list.Comment;
import livechat.app.shop.core.list.CommentAdapter;

import tracking.ClickTracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.velmedor.sdk.R;
import tw.com.velmedor.sdk.tool.VerticalViewPager;

/**
 * Its view ids are routed through onClick, and the async tasks are inner classes, so they read the
 * fragment's fields directly.
 */
public class ProductSheetFragment extends Fragment implements View.OnClickListener {

    public String logTag = ProductSheetFragment.class.getSimpleName();
    /**
     * Set in the constructor, so it always refers to the instance built last, not necessarily the
     * one on screen.
     */
    public static ProductSheetFragment instance;
    public View rootView = null;
    /**
     * Starts as true, so updateSheet uses the separator margin animation; when false it uses a
     * Slide transition instead.
     */
    public boolean useSeparator = true;
    public View separatorView;
    public TextView itemCountView;
    public EditText commentInput;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter commentAdapter;
    public RecyclerView.Adapter cartAdapter;
    /** The one row touch listener; each new adapter replaces it. */
    public RecyclerTouchListener touchListener;
    public Activity activity;
    /**
     * True while the panel is open; onItemRemoved reads it to decide whether the cart adapter is
     * live.
     */
    public boolean sheetVisible = false;
    /**
     * Cleared when a LoadCommentsTask or AddCommentTask is constructed, and set again only after
     * showComments has run.
     */
    public boolean commentsReady;
    /**
     * onSheetSubmit calls this without a null check, so setSheetListener must be called first.
     */
    public LiveActivity sheetListener = null;
    /**
     * Holds the item chosen by addToCart until onItemRemoved sends it to the server and clears it.
     */
    public CartItem pendingItem = null;

    public ProductSheetFragment() {
        instance = this;
    }

    public static ProductSheetFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(logTag, "onCreateView");
        // A reused rootView may still be attached to the old container, and a view can have only
        // one parent, so it is detached before it is returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.lorrevo_bottom_sheet, container, false);
        }
        // Runs on every view creation, including reuse, so screen metrics are re-read and a new
        // CommentCountTask starts each time.
        setupViews();
        return rootView;
    }

    /**
     * Records the product at this index of AppConfig.shopItems and logs the event without sending
     * anything; an out-of-range position throws IndexOutOfBoundsException.
     */
    public void addToCart(int position, ImageView imageView) {
        CartItem item = AppConfig.shopItems.get(position);
        pendingItem = item;
        AppLog.event("event_id", "addcart", "item_id", item.storeItemId, "qty", "" + item.quantity);
    }

    public void setSheetListener(LiveActivity listener) {
        sheetListener = listener;
    }

    /**
     * An empty type closes the panel, "goods" loads products, and any other non-empty string, such
     * as "comment", loads comments.
     */
    public void updateSheet(String type) {
        sheetVisible = !type.isEmpty();
        if (useSeparator) {
            rootView.findViewById(R.id.root).setVisibility(sheetVisible ? View.VISIBLE : View.GONE);
            VerticalViewPager.setScrollEnabled(!sheetVisible);
            if (sheetVisible) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) separatorView.getLayoutParams();
                // The separator starts shifted by half the screen; with halfScreenHeight 960,
                // topMargin is -960 and bottomMargin is 960.
                params.topMargin = -AppConfig.halfScreenHeight;
                params.bottomMargin = AppConfig.halfScreenHeight;
                //start the separator at its offset position
                separatorView.setLayoutParams(params);
                // Zero duration applies the translation at once, so the first frame already shows
                // the offset position.
                separatorView.animate().translationY(params.bottomMargin).setDuration(0);
                //animate separator sliding in (up)
                Animation animationSlideIn = new Animation() {
                    @Override
                    public void applyTransformation(float interpolatedTime, Transformation t) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) separatorView.getLayoutParams();
                        // Each frame moves both margins toward zero: at interpolatedTime 0.5 with
                        // 960, topMargin is -480 and bottomMargin is 480; at 1 both are 0.
                        params.topMargin = (int) (-AppConfig.halfScreenHeight + AppConfig.halfScreenHeight * interpolatedTime);
                        params.bottomMargin = -params.topMargin;
                        separatorView.setLayoutParams(params);
                        separatorView.animate().translationY(params.bottomMargin).setDuration(0);
                    }
                };
                // The slide-in takes 250 ms, the same as the Slide transition in the other branch.
                animationSlideIn.setDuration(250);
                separatorView.startAnimation(animationSlideIn);
            }
        } else {
            // beginDelayedTransition has to be called before the visibility change so that the
            // change is animated as a slide from the bottom.
            View slideup = rootView.findViewById(R.id.bottomSheetLayout);
            ViewGroup transitionsContainer = rootView.findViewById(R.id.layout_one);
            Transition sliditem = new Slide(Gravity.BOTTOM);
            sliditem.setDuration(250);
            sliditem.addTarget(R.id.bottomSheetLayout);
            TransitionManager.beginDelayedTransition(transitionsContainer, sliditem);
            slideup.setVisibility(sheetVisible ? View.VISIBLE : View.GONE);
        }

        // A closed panel unlocks paging and loads nothing.
        if (!sheetVisible) {
            VerticalViewPager.setScrollEnabled(true);
            return;
        }
        //else (panel is visible, load current items)
        VerticalViewPager.setScrollEnabled(false);
        //show/hide comment input
        itemCountView = rootView.findViewById(R.id.text_sheet);
        // The "goods" branch leaves the header text to showCartItems, which writes the item count
        // after loading.
        commentInput = rootView.findViewById(R.id.edit_sheet);
        if (type.equals("goods")) {
            commentInput.setVisibility(View.GONE);
            new ShopItemsTask(activity, AppConfig.videoId, AppConfig.videoPlugin).execute();
        } else {
            // Each open empties the input, reloads the thread and sets the send handler again,
            // replacing the previous one.
            itemCountView.setText("Comment");
            commentInput.setVisibility(View.VISIBLE);
            commentInput.setText("");
            new LoadCommentsTask().execute();
            commentInput.setOnEditorActionListener(this::onEditorAction);
        }
    }

    /**
     * Only the IME send action is consumed; empty text is swallowed without a request, and other
     * actions go back to the default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            Log.i(logTag, "Here you can write the code");
            String content = commentInput.getText().toString();
            if (!content.isEmpty()) new AddCommentTask(content).execute();
            return true;
        }
        return false;
    }

    /**
     * Only passes the same bundle on to the superclass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The result is stored before confirmSheet is called so the listener can read it; the panel
     * closes only when confirmSheet returns true.
     */
    public void onSheetSubmit(String inputResult) {
        AppConfig.sheetResult = inputResult;
        if (sheetListener.confirmSheet(true)) {
            sheetVisible = false;
            updateSheet("");
        }
    }

    /**
     * index is given both to setQuantity as an adapter position and to AddToCartTask as its
     * quantity; clearing pendingItem after the launch allows at most one request per addToCart.
     */
    public void onItemRemoved(int index) {
        if (sheetVisible) ((CartAdapter) cartAdapter).setQuantity(index);
        if (pendingItem != null) {
            new AddToCartTask(pendingItem.itemId, index).execute();
            pendingItem = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The finally block pairs ClickTracker.onClickEnd with onClickStart even if updateSheet throws.
     */
    @Override
    public void onClick(View v) {
        ClickTracker.onClickStart(v);
        try {
            int viewId = v.getId();
            if (viewId == R.id.image_close_goods) {
                sheetVisible = false;
                updateSheet("");
            } else if (viewId == R.id.image_comment) {
                sheetVisible = true;
                updateSheet("comment");
            } else if (viewId == R.id.image_product) {
                sheetVisible = true;
                updateSheet("goods");
            }
        } finally {
            ClickTracker.onClickEnd();
        }
    }

    /**
     * Arguments passed to execute are ignored; the video id and plugin come from the constructor.
     */
    public class ShopItemsTask extends AsyncTask<String, Void, String> {
        public Activity context;
        public String vidId, plugin;
        public boolean statusOk;
        public ArrayList<CartItem> items = new ArrayList<>();

        public ShopItemsTask(Activity ctx, String vid_id, String vid_plugin) {
            context = ctx;
            vidId = vid_id;
            plugin = vid_plugin;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... args) {
            try {
                AppLog.debug("VidShopItemsApi:", "start");
                HttpClient httpclient = new DefaultHttpClient();
                // context must be non-null here; the fragment passes activity, which setupViews
                // assigns.
                HttpPost httppost = new HttpPost(AppConfig.shopApiUrl + context.getString(R.string.api_app_vidShopItems));
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("vid_id", vidId));
                params.add(new BasicNameValuePair("vid_plugin", plugin));

                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity httpEntity = response.getEntity();
                String responseStr = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                AppLog.debug("VidShopItemsApi:", responseStr);
                JSONObject jObject = new JSONObject(responseStr);
                // The cache is cleared whether or not the reply reports success.
                AppConfig.cachedItems.clear();
                statusOk = jObject.getBoolean("status");
                // The items are collected here and put into shopItems on the UI thread; on a false
                // status the old shopItems stay in place and onPostExecute does not redraw.
                if (statusOk) {
                    // The item count comes from the array length, and the array is fetched again
                    // on every pass of the loop.
                    AppConfig.shopItemCount = jObject.getJSONArray("items").length();
                    for (int i = 0; i < AppConfig.shopItemCount; i++) {
                        JSONObject tmpObject = jObject.getJSONArray("items").getJSONObject(i);
                        AppLog.debug(logTag, "tmpObject=" + tmpObject.toString());
                        String viditem_user_id = tmpObject.getString("viditem_user_id");
                        String viditem_item_id = tmpObject.getString("viditem_item_id");
                        String viditem_starttime = tmpObject.getString("viditem_starttime");
                        String viditem_endtime = tmpObject.getString("viditem_endtime");
                        String viditem_push = tmpObject.getString("viditem_push");
                        String item_title = tmpObject.getString("item_title");
                        String item_special_price = tmpObject.getString("item_special_price");
                        String item_taxprice = tmpObject.getString("item_taxprice");
                        String image_1 = tmpObject.getString("image_1");

                        // Items without ratings default to "0" for both the score and the count.
                        String item_evaluates = tmpObject.has("item_evaluates") ? tmpObject.getString("item_evaluates") : "0";
                        String item_evaluates_num = tmpObject.has("item_evaluates_num") ? tmpObject.getString("item_evaluates_num") : "0";
                        CartItem item = new CartItem(viditem_user_id, viditem_item_id, viditem_starttime, viditem_endtime, viditem_push, item_title, item_special_price, item_taxprice, image_1);
                        // A missing key or the literal text "null" both become an empty string.
                        item.scores = tmpObject.has("item_scores") ? tmpObject.getString("item_scores").equals("null") ? "" : tmpObject.getString("item_scores") : "";
                        item.setEvaluates(item_evaluates, item_evaluates_num);
                        // getString throws JSONException on a missing key, which ends the loop;
                        // the catch below then clears statusOk, so the old shopItems stay.
                        item.storeItemId = tmpObject.getString("lorrevo_id");
                        item.currencySymbol = tmpObject.getString("local_currency_symbol");
                        items.add(item);
                    }
                    // A trailing "powered" entry is added after the real items; showCartItems
                    // subtracts it when counting, so 3 products give a list size of 4 and the text
                    // "3 items".
                    items.add(new CartItem("powered", "", "", "", "", "", "", "", ""));
                }
            } catch (Exception e) {
                // Network and JSON failures are logged and count as a false status.
                AppLog.error("InputStream", e.getLocalizedMessage());
                statusOk = false;
            }
            return null;
        }

        @Override
        public void onPostExecute(String response) {
            // Runs on the UI thread, which is why the list and the RecyclerView may be touched here.
            if (statusOk) {
                AppConfig.shopItems.clear();
                AppConfig.shopItems.addAll(items);
                showCartItems();
            }
        }
    }

    // ########## COMMENTS ##########
    public class LoadCommentsTask extends AsyncTask<String, Void, String> {
        public ArrayList<Comment> loaded = new ArrayList<>();

        public LoadCommentsTask() {
            // Runs on the calling thread, so commentsReady is false before the request starts.
            commentsReady = false;
        }

        @Override
        public String doInBackground(String... args) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(AppConfig.apiUrl + ProductSheetFragment.this.getString(R.string.api_app_vidcomments));
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("type", "get"));
                params.add(new BasicNameValuePair("vid_id", AppConfig.videoId));
                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                // The thread is collected here and replaces AppConfig.comments on the UI thread, so
                // a failed request leaves the list empty, and showComments still displays that.
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity httpEntity = response.getEntity();
                String responseStr = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                AppLog.debug("CommentsApi", responseStr);
                JSONObject jObject = new JSONObject(responseStr);
                if (jObject.getBoolean("status")) {
                    JSONArray data = jObject.getJSONArray("data");
                    int count = data.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject commentObject = data.getJSONObject(i);
                        String comment_body = commentObject.getString("comment_body");
                        String comment_date = commentObject.getString("comment_date");
                        String comment_user_name = commentObject.getString("comment_user_name");
                        loaded.add(new Comment("", comment_body, comment_date, "", comment_user_name));
                    }
                    // An empty thread adds nothing; the list simply stays empty.
                    if (count == 0) onNoComments();
                }
            } catch (Exception e) {
                AppLog.error("InputStream", e.getLocalizedMessage());
            }
            return null;
        }

        public final void onNoComments() {
            // no placeholder entry is added for an empty comment list
        }

        @Override
        public void onPostExecute(String response) {
            // Called even after a failure, so the adapter and the count always reflect the current
            // AppConfig.comments.
            AppConfig.comments.clear();
            AppConfig.comments.addAll(loaded);
            showComments();
            commentsReady = true;
        }
    }

    /**
     * Sends a new comment, then reloads the thread on success or shows the server's message in a
     * toast.
     */
    public class AddCommentTask extends AsyncTask<String, Void, String> {
        public String status;
        public String message;
        public String content;

        public AddCommentTask(String body) {
            content = body;
            commentsReady = false;
        }

        @Override
        public String doInBackground(String... args) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(AppConfig.apiUrl + ProductSheetFragment.this.getString(R.string.api_app_vidcomments));
                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("type", "add"));
                params.add(new BasicNameValuePair("content", content));
                params.add(new BasicNameValuePair("vid_id", AppConfig.videoId));
                params.add(new BasicNameValuePair("username", AppConfig.nickname));
                AppLog.debug("CommentsApi", params.toString());

                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity httpEntity = response.getEntity();
                String responseStr = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                AppLog.debug("AddCommentsApi", responseStr);
                JSONObject jObject = new JSONObject(responseStr);
                // Both fields stay null if the request or parsing fails, and that case goes to the
                // toast branch.
                status = jObject.getString("status");
                message = jObject.getString("message");
            } catch (Exception e) {
                AppLog.error("InputStream", e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        public void onPostExecute(String response) {
            // Only the exact string "true" counts as success; the input is emptied before the
            // thread is fetched again.
            if ("true".equals(status)) {
                commentInput.setText("");
                new LoadCommentsTask().execute();
            } else {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sends the same "get" request as LoadCommentsTask but only counts the entries, leaving
     * AppConfig.comments untouched.
     */
    public class CommentCountTask extends AsyncTask<String, Void, String> {
        public int commentCount = 0;

        @Override
        public String doInBackground(String... args) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(AppConfig.apiUrl + ProductSheetFragment.this.getString(R.string.api_app_vidcomments));
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("type", "get"));
                params.add(new BasicNameValuePair("vid_id", AppConfig.videoId));
                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity httpEntity = response.getEntity();
                String responseStr = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                AppLog.debug("CommentsCountsApi", responseStr);
                JSONObject jObject = new JSONObject(responseStr);
                // If the request fails or the status is false, commentCount stays 0, and that
                // value is still sent to ChatFragment.
                if (jObject.getBoolean("status"))
                    commentCount = jObject.getJSONArray("data").length();
            } catch (Exception e) {
                AppLog.error("InputStream", e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        public void onPostExecute(String response) {
            // Requires ChatFragment.getInstance() to return a fragment by the time the task
            // finishes.
            ChatFragment.getInstance().setCommentCount(commentCount);
        }
    }

    /**
     * Sends an "insert" for one item with the given amount and the user hash code; the reply is
     * not shown to the user.
     */
    public class AddToCartTask extends AsyncTask<String, Void, String> {
        public String itemId;
        public int quantity;

        public AddToCartTask(String item_id, int qty) {
            itemId = item_id;
            quantity = qty;
        }

        @Override
        public String doInBackground(String... args) {
            AppLog.debug(logTag, "AddToCartsApi start");
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(AppConfig.apiUrl + ProductSheetFragment.this.getString(R.string.api_app_cart_edit));
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("type", "insert"));
                params.add(new BasicNameValuePair("vid_id", AppConfig.videoId));
                params.add(new BasicNameValuePair("userhashcode", AppConfig.userHashCode));
                params.add(new BasicNameValuePair("item_id", itemId));
                params.add(new BasicNameValuePair("amt", "" + quantity));

                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity httpEntity = response.getEntity();
                String responseStr = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                AppLog.debug("AddToCartsApi", responseStr);
                JSONObject jObject = new JSONObject(responseStr);
                // The value is thrown away; the call only makes a reply without a "message" key
                // raise an exception, which is then logged.
                jObject.getString("message");
            } catch (Exception e) {
                AppLog.error("InputStream", e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        public void onPostExecute(String response) {

        }
    }

    /**
     * Returns early until setupViews has set activity; the comment adapter and its layout manager
     * are built only while commentAdapter is null, and an existing adapter is told the list changed.
     */
    public void showComments() {
        if (activity == null) return;
        if (commentAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            commentAdapter = new CommentAdapter(AppConfig.comments, activity);
            recyclerView.setAdapter(commentAdapter);
            recyclerView.removeOnItemTouchListener(touchListener);
            recyclerView.addOnItemTouchListener(touchListener = new RecyclerTouchListener(activity,
                new RecyclerTouchListener.ItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {

                    }

                    @Override
                    public void onLongClick(View view, int position) {
                        Log.e("CLICK", "onLongClick position : " + position);
                    }
                }));
        } else {
            commentAdapter.notifyDataSetChanged();
        }
        // The count shown in ChatFragment follows the list size, which can be 0 after a failed
        // load.
        ChatFragment.getInstance().setCommentCount(AppConfig.comments.size());
        // The argument is the last index, which is -1 when the list is empty.
        recyclerView.scrollToPosition(AppConfig.comments.size() - 1);
    }

    /**
     * A new layout manager and cart adapter are made on every call, and commentAdapter is reset so
     * the next showComments builds a fresh comment adapter.
     */
    public void showCartItems() {
        if (activity == null) return;
        commentAdapter = null;
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        cartAdapter = new CartAdapter(AppConfig.shopItems, activity);
        recyclerView.setAdapter(cartAdapter);
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView.addOnItemTouchListener(touchListener = new RecyclerTouchListener(activity,
            new RecyclerTouchListener.ItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    AppLog.debug(logTag, "item position=" + position);
                }

                @Override
                public void onLongClick(View view, int position) {
                    Log.e("CLICK", "onLongClick position : " + position);
                }
            }));
        // One is subtracted for the trailing "powered" entry added by ShopItemsTask.
        itemCountView.setText((AppConfig.shopItems.size() - 1) + " items");
    }

    public void setupViews() {
        // The value stored in activity must be non-null, since getWindowManager is called on it a
        // few lines below.
        activity = getActivity();
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Only the back key's ACTION_DOWN is consumed; every other key event goes on to normal
        // handling.
        rootView.setOnKeyListener((v, keyCode, event) -> event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK);
        if (useSeparator) separatorView = rootView.findViewById(R.id.separator);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Integer division rounds down, so a height of 1921 pixels gives 960; the separator
        // animation uses this as its offset.
        AppConfig.halfScreenHeight = displaymetrics.heightPixels / 2;
        AppConfig.screenWidth = displaymetrics.widthPixels;
        itemCountView = rootView.findViewById(R.id.text_sheet);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        View closeButton = rootView.findViewById(R.id.image_close_goods);
        closeButton.setOnClickListener(this);
        // Loads the comment count for ChatFragment as soon as the views are set up, before any
        // panel is opened.
        new CommentCountTask().execute();
    }
}
