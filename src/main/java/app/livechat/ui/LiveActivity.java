/*
 * Shows a shop video in a fragment, either through a YouTube player view or a custom video view,
 * with chat and product-sheet child fragments over it. initViews starts the view-count and
 * video-info requests, and VidShopItemsTask then calls playVideo. For a live video, playVideo
 * opens a WebSocket and keeps a once-a-second reconnect loop running; for a recorded one it runs a
 * once-a-second scheduler that shows product popups at their start times. State is shared through
 * static AppConfig fields, the static instance and socket, and ChatFragment.getInstance().
 * initViews must run before any method that touches views, and playVideo must create
 * reconnectHandler before the socket callbacks or onResume post to it.
 */
package app.livechat.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;

import app.livechat.model.CartItem;
import app.livechat.model.ProductItem;
import app.livechat.model.VideoInfo;
import app.livechat.util.AppConfig;
import app.livechat.util.AppLog;
import app.livechat.util.SwipeDirectionListener;

import tracking.ClickTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velmedor.sdk.ActivityLorrevoPlayer;
import tw.com.velmedor.sdk.DrawableIds;
import tw.com.velmedor.sdk.R;
import tw.com.velmedor.sdk.tool.CustomMediaController;
import tw.com.velmedor.sdk.tool.CustomVideoView;
import tw.com.velmedor.sdk.tool.PeriscopeLayout;

/**
 * Fragment holding the player and its overlays; it receives the custom video view callbacks and
 * handles clicks for every view that initViews wires to this listener.
 */
public class LiveActivity extends LiveBaseFragment implements
	CustomVideoView.VideoViewCallback, View.OnClickListener
{
	/**
	 * Log tag used by most debug calls in this class.
	 */
	public String tag = LiveActivity.class.getSimpleName();
	
	/**
	 * Set by the constructor, so getInstance returns the most recently constructed fragment; other
	 * classes reach the live fragment through it.
	 */
	public static LiveActivity instance;
	
	/**
	 * Kept across onCreateView calls so the previous root can be detached before a new one is
	 * inflated.
	 */
	public View rootView = null;
	public Activity activity;


	/**
	 * Set true in onConnected and false in onDisconnected; reconnectRunnable keeps rescheduling
	 * itself while this is false.
	 */
	public boolean socketConnected = false;
	/**
	 * Static, so it is shared by all instances; each WebSocketTask that finds it missing or closed
	 * replaces it with a new socket.
	 */
	public static WebSocket webSocket;
	/**
	 * Set to 1 when the socket disconnects.
	 */
	public int socketState;
	/**
	 * Created in playVideo only for live videos, on the thread that runs playVideo; onDisconnected
	 * and onResume post reconnectRunnable to it.
	 */
	public Handler reconnectHandler;
	/**
	 * Set in onPause just before the socket is disconnected, so onDisconnected does not start
	 * reconnecting; onResume clears it for live videos.
	 */
	public boolean paused = false;

	/**
	 * Hidden when a left swipe finishes and shown when a right swipe starts.
	 */
	public TextView overlayLabel;

	/**
	 * Records itself as the shared instance on construction.
	 */
	public LiveActivity()
	{
		instance = this;
	}

	/**
	 * Null check covers calls made before initViews has found the flipper.
	 */
	public void hideFlipper()
	{
		if (viewFlipper != null)
		{
			viewFlipper.setVisibility(View.GONE);
		}
	}

	public static LiveActivity getInstance()
	{
		return instance;
	}

	/**
	 * Aims the floating hearts at ChatFragment's likes image and adds one heart; does nothing
	 * before initViews has found the periscope layout.
	 */
	public void startPeriscopeAnimation()
	{
		AppLog.debug("web2", "1111");
		if (periscopeLayout != null)
		{
			AppLog.debug("web2", "2222");
			periscopeLayout.setTargetView(ChatFragment.getInstance().likesImageLayout);
			periscopeLayout.addHeart();
		}
	}

	/**
	 * Asks the server to broadcast an emoji for the current host, then plays the heart locally;
	 * without a socket only the local heart plays, and a JSON build error returns before it.
	 */
	public void sendEmojiRequest()
	{
		if (webSocket != null)
		{
			try
			{
				JSONObject data = new JSONObject();
				data.put("host", AppConfig.hostUsername);

				JSONObject wholeObject = new JSONObject();
				wholeObject.put("type", "live_emoji_request");
				wholeObject.put("data", data);
				sendWebSocketMessage(wholeObject.toString());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return;
			}
		}

		startPeriscopeAnimation();

	}
	
	/**
	 * Passing false makes showGoodsPopup ignore the four strings and just hide the arrow and card.
	 */
	private void hideGoodsPopup()
	{
		showGoodsPopup(false, "", "", "", "");
	}

	/**
	 * Reverses showReportLayout: the player container is hidden and the star layout and flipper
	 * come back.
	 */
	public void showStarLayout()
	{
		playerLayout.setVisibility(View.GONE);
		starLayout.setVisibility(View.VISIBLE);
		viewFlipper.setVisibility(View.VISIBLE);
	}

	public void closeReport()
	{
		showStarLayout();
	}

	/**
	 * Logs the current AppConfig.sheetResult and returns its argument unchanged.
	 */
	public boolean confirmSheet(boolean confirmed)
	{
		AppLog.debug(tag, "sheetResult=" + AppConfig.sheetResult);
		return confirmed;
	}

	/**
	 * Hides the star layout and flipper and shows the player container, then puts a new
	 * ReportFragment into it through replaceFragment.
	 */
	public void showReportLayout()
	{
		starLayout.setVisibility(View.GONE);
		viewFlipper.setVisibility(View.GONE);
		playerLayout.setVisibility(View.VISIBLE);
		this.replaceFragment(new ReportFragment());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
									 Bundle savedInstanceState)
	{
		AppLog.debug(tag, "onCreateView");
		// When the view is recreated, the old root may still sit in a parent; it is removed there
		// before a fresh root is inflated.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(
			R.layout.fragment_lorrevo_view, container, false);

		// Runs after rootView is set because every lookup in initViews goes through rootView.
		initViews();
		return rootView;

	}

	/**
	 * Stores the host activity and hides its action bar; initViews later overwrites activity with
	 * getActivity().
	 */
	public void setActivity(AppCompatActivity ac)
	{
		activity = ac;
		ac.getSupportActionBar().hide();
	}
	
	@Override
	public void onFullscreenChange(boolean b)
	{
	}
	
	@Override
	public void onPlaybackPause(MediaPlayer mp)
	{
	}
	
	@Override
	public void onBufferingStart(MediaPlayer mp)
	{
		AppLog.error(tag, "onBufferingStart UniversalVideoView callback");
	}
	
	@Override
	public void onBufferingEnd(MediaPlayer mp)
	{
		AppLog.error(tag, "onBufferingEnd UniversalVideoView callback");
	}
	
	/**
	 * First frame of the native player hides the loading view; the YouTube path hides the same
	 * view in onReady.
	 */
	@Override
	public void onPlaybackStart(MediaPlayer mp)
	{
		rootView.findViewById(R.id.video_ishow_load).setVisibility(View.GONE);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}
	
	/**
	 * Pages switched by horizontal swipes in onFlipperTouch, between child 0 and child 1.
	 */
	public ViewFlipper viewFlipper;
	public ImageView closeButton;
	public ImageView popupArrow;
	public ViewGroup goodsLayout;
	public TextView titleText;
	public TextView descText;
	public TextView goodsText;
	public TextView prePriceText;
	public ImageView goodsImage;
	public PeriscopeLayout periscopeLayout;
	public ViewGroup starLayout;
	public ViewGroup playerLayout;
	public ViewGroup reportLayout;
	public ImageView photoButton;
	public ImageView cartIcon;
	public ImageView starCloseButton;
	public TextView followButton;
	/**
	 * X position from ACTION_DOWN, compared with the ACTION_UP position to tell a tap from a
	 * swipe.
	 */
	public float touchStartX;

	public CustomVideoView videoView;
	public CustomMediaController mediaController;
	/**
	 * Set from the video type in VidShopItemsTask.onPostExecute; playVideo forces it false when
	 * AppConfig.videoSource was already set.
	 */
	public boolean isYoutube = false;
	/**
	 * Set by playVideo; it chooses the socket over the item scheduler, drops the media controller,
	 * and skips saving the position in onPause.
	 */
	public boolean isLiveStream = false;
	public YouTubePlayerView youTubePlayerView;

	/**
	 * "0" means not following; updateFollowButton treats any other value as following.
	 */
	public String followState = "0";

	/**
	 * Shows the follow label in black, or the already-followed label in red, according to
	 * followState.
	 */
	public void updateFollowButton()
	{
		if (followState.equals("0"))
		{
			followButton.setText(getString(R.string.follow));
			followButton.setTextColor(activity.getResources().getColor(R.color.black));
		}
		else
		{
			followButton.setText(getString(R.string.already_follow));
			followButton.setTextColor(activity.getResources().getColor(R.color.red_text));

		}
	}

	/**
	 * Calls the follow API with action "check" to read the state, or "insert"/"delete" to change
	 * it, for AppConfig.hostUserId.
	 */
	public class FollowLiveHostTask extends AsyncTask<String, Void, String> {

		/**
		 * Written on the background thread and read in onPostExecute, which carries the result
		 * instead of the return value.
		 */
		public boolean success = false;
		public String errorMessage = "";
		public String action;

		public FollowLiveHostTask(String action)
		{
			this.action = action;
		}

		@Override
		public String doInBackground(String... params) {

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(AppConfig.apiUrl + LiveActivity.this.getString(R.string.api_app_followlivehost));
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				nameValuePairs.add(new BasicNameValuePair("userhashcode",
						AppConfig.userHashCode));
				nameValuePairs.add(new BasicNameValuePair("type", action));
				nameValuePairs.add(new BasicNameValuePair("follow_id", AppConfig.hostUserId));

				AppLog.debug("FollowLivehostApi", nameValuePairs.toString());
				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
						nameValuePairs,  HTTP.UTF_8);
				httpPost.setEntity(urlEncodedFormEntity);
				
				HttpResponse httpResponse = httpClient.execute(httpPost);
				
				HttpEntity httpEntity = httpResponse.getEntity();
				
				String response = EntityUtils.toString(httpEntity, HTTP.UTF_8);
				
				AppLog.debug("FollowLivehostApi", response);
				
				JSONObject jsonObject = new JSONObject(response);
				
				// A missing status key throws and is caught below, leaving success false and
				// errorMessage empty.
				success = jsonObject.getBoolean("status");
				if (!success) {
					errorMessage = jsonObject.getString("message");

				}

			} catch (Exception e) {
				AppLog.error("InputStream",
						e.getLocalizedMessage());
			}
			return null;
		}
		
		@Override
		public void onPostExecute(String result) {

			// For a check, the server's status is itself the follow state: true gives "1", false
			// gives "0".
			if (action.equals("check"))
			{
				followState =  success ? "1" : "0";
			}
			else
			{
				if (success)
				{
					// A successful insert or delete flips the state, "0" to "1" or "1" to "0".
					followState = followState.equals("0") ? "1" : "0";
				}
				else
				{
					// A failure with a server message shows it and leaves the button unchanged; a
					// failure without one, such as a network exception, just redraws the current
					// state.
					if (!errorMessage.isEmpty()) {
						Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG)
								.show();
						return;
					}
				}
			}
			updateFollowButton();
		}
	}

	/**
	 * Posts the video id to the shop API's view-count endpoint; the response is only logged.
	 */
	public class UpdateViewCountTask extends AsyncTask<String, Void, String> {
		
		public Activity activity;
		public String vidId;
		
		public UpdateViewCountTask(Activity activity, String vidId)
		{
			this.activity = activity;
			this.vidId = vidId;
		}
		
		@Override
		public String doInBackground(String... params) {
			
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(AppConfig.shopApiUrl + activity.getResources().getString(R.string.api_app_updateViewCount));
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				nameValuePairs.add(new BasicNameValuePair("vid_id", vidId));

				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
						nameValuePairs, HTTP.UTF_8);
				httpPost.setEntity(urlEncodedFormEntity);
				
				HttpResponse httpResponse = httpClient.execute(httpPost);
				
				HttpEntity httpEntity = httpResponse.getEntity();
				
				String response = EntityUtils.toString(httpEntity, HTTP.UTF_8);
				
				AppLog.debug("UpdateViewCountApi:", response);
				
			} catch (Exception e) {
				AppLog.error("InputStream",
						e.getLocalizedMessage());
			}
			return null;
		}
		
	}

	/**
	 * Action "show" reads both share and like totals; "share" or "like" sends that action and
	 * reads back the one total it changed.
	 */
	public class VidShareCountTask extends AsyncTask<String, Void, String> {

		public String errorMessage = "";
		public String action;
		public int shareCount = 0;
		public int likeCount = 0;

		public VidShareCountTask(String action) {
			super();
			this.action = action;
		}



		@Override
		public void onPreExecute() {
		}
		
		@Override
		public String doInBackground(String... params) {

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(AppConfig.shopApiUrl + LiveActivity.this.getString(R.string.api_app_vidshare_count));
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				nameValuePairs.add(new BasicNameValuePair("type", action));
				nameValuePairs.add(new BasicNameValuePair("vid_id", AppConfig.videoId));

				AppLog.debug("VidShareCountApi", nameValuePairs.toString());
				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
						nameValuePairs, HTTP.UTF_8);
				httpPost.setEntity(urlEncodedFormEntity);
				
				HttpResponse httpResponse = httpClient.execute(httpPost);
				
				HttpEntity httpEntity = httpResponse.getEntity();
				
				String response = EntityUtils.toString(httpEntity, HTTP.UTF_8);
				
				AppLog.debug("VidShareCountApi", response);
				
				JSONObject jsonObject = new JSONObject(response);
				
				if (jsonObject.getBoolean("status")) {

					if (action.equals("show"))
					{
						// For show, totalval is an object holding both counts.
						JSONObject totalvalObject = jsonObject.getJSONObject("totalval");
						if (totalvalObject == null)
						{
							return null;
						}

						shareCount = totalvalObject.getInt("sharecount");
						likeCount = totalvalObject.getInt("likecount");
					}
					else
					{
						// For share or like, totalval is a single number; for example a like
						// answered with status true and totalval 12 sets likeCount to 12.
						if (action.equals("share"))
						{
							shareCount = jsonObject.getInt("totalval");
						}
						else
							likeCount = jsonObject.getInt("totalval");
					}

				}
				else
				{
					errorMessage = jsonObject.getString("message");
				}
				
			} catch (Exception e) {
				AppLog.error("InputStream",
						e.getLocalizedMessage());
			}
			return null;
		}
		
		@Override
		public void onPostExecute(String result) {
			// A server message is shown and nothing is updated; otherwise show pushes both counts,
			// share only the share count, like only the like count. A request that throws leaves
			// errorMessage empty, so the counts, still 0, are pushed.
			if (!errorMessage.isEmpty()) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG)
						.show();
				return;
			}
			else
			{
				if (action.equals("show")||action.equals("share") )
				{
					ChatFragment.getInstance().setShareCount(shareCount);
				}
				if (action.equals("show")|| action.equals("like"))
				{
					ChatFragment.getInstance().setLikedCount(likeCount);
				}
			}

		}
	}
	
	/**
	 * Message 999 starts the native player unless playback has begun; the handler also runs
	 * bringFrontRunnable, and onPause clears everything queued on it.
	 */
	public Handler messageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			// 999 is sent by playVideo on the native-player path.
			if (msg.what == 999) {
				
				if (!videoView.isPlaybackStarted() ) {
					startPlayer();
				}
				
			}
			
		}
	};
	
	/**
	 * Created in playVideo for recorded videos only; onPause and onResume stop and restart
	 * itemScheduler on it.
	 */
	public Handler itemHandler;
	/**
	 * Cleared each time itemScheduler shows a product popup.
	 */
	public boolean timedItemShown;
	/**
	 * 0 while the touch layout is in place and -AppConfig.screenWidth after a left swipe; each
	 * swipe direction acts only from the opposite state.
	 */
	public int swipeOffset = 0;
	public ViewGroup touchLayout;
	// Slides the touch layout out to the left or back in from the left
	public SwipeDirectionListener swipeListener = new SwipeDirectionListener(activity) {
		@Override
		public void onSwipeBottom() {
			Toast.makeText(LiveActivity.this.activity, "bottom", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSwipeLeft() {
			Toast.makeText(LiveActivity.this.activity, "left", Toast.LENGTH_SHORT).show();
			// A layout that has already slid out ignores further left swipes.
			if (swipeOffset < 0) {
				return;
			}
			// The listener is removed during the animation so no second swipe starts another one;
			// onAnimationEnd puts it back.
			touchLayout.setOnTouchListener(null);
			// Moves the layout one screen width left over 500 ms; with a width of 1080 it ends at
			// -1080.
			Animation animation = new TranslateAnimation(0.0F, -AppConfig.screenWidth, 0.0F, 0.0F);
			animation.setDuration(500L);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Records the slid-out offset so that only a right swipe acts next.
					swipeOffset = -AppConfig.screenWidth;
					touchLayout.setOnTouchListener(LiveActivity.this.swipeListener);
					overlayLabel.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationStart(Animation animation) {}
			});
			touchLayout.startAnimation(animation);
		}

		@Override
		public void onSwipeRight() {
			Toast.makeText(LiveActivity.this.activity, "right", Toast.LENGTH_SHORT).show();
			// Only a layout that has slid out, with a negative offset, can be brought back.
			if (swipeOffset >= 0) {
				return;
			}
			touchLayout.setOnTouchListener(null);
			// Moves from one screen width left back to 0 over the same 500 ms.
			Animation animation = new TranslateAnimation(-AppConfig.screenWidth, 0.0F, 0.0F, 0.0F);
			animation.setDuration(500L);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					swipeOffset = 0;
					touchLayout.setOnTouchListener(LiveActivity.this.swipeListener);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationStart(Animation animation) {
					// The label returns as the layout starts sliding back and is hidden again when
					// a left swipe ends.
					overlayLabel.setVisibility(View.VISIBLE);
				}
			});
			touchLayout.startAnimation(animation);
		}

		@Override
		public void onSwipeTop() {
			Toast.makeText(LiveActivity.this.activity, "top", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Posted 5 s after a tap in onFlipperTouch to put the flipper back above the star layout.
	 */
	public Runnable bringFrontRunnable = new Runnable() {
		public void run() {
			viewFlipper.bringToFront();
		}
	};

	/**
	 * Opens the WebSocket off the UI thread, installs the message handler and announces this guest
	 * to the host's room.
	 */
	public class WebSocketTask extends AsyncTask<String, String, Void> {

		@Override
		public Void doInBackground(String... params) {

			// A try queued while an earlier one was still connecting leaves that open socket alone.
			if (webSocket != null && webSocket.isOpen()) {
				return null;
			}

			// A new factory and socket per attempt; the socket goes into the shared field before
			// connecting, so the open check above sees it on later tries.
			WebSocketFactory factory = new WebSocketFactory();
			try {
				webSocket = factory.createSocket(AppConfig.webSocketUrl);

				webSocket.addListener(new WebSocketAdapter() {

					@Override
					public void onTextMessage(WebSocket websocket, String text) throws JSONException {
						// Every frame must be a JSON object with a string type; data is read only
						// when present, and the cases below that read it expect it to be sent.
						JSONObject wholeObject = new JSONObject(text);

						AppLog.debug("web2", String.valueOf(wholeObject));

						String type = wholeObject.getString("type");
						JSONObject dataObject = null;
						if (wholeObject.has("data")) {
							dataObject = wholeObject.getJSONObject("data");
						}
						// Maps the type string to an index; an unknown type stays -1 and falls to
						// default.
						int typeIdx = -1;

						switch (type) {
							case "live_emoji":
								typeIdx = 0; break;
							case "live_biditem":
								typeIdx = 1; break;

							case "live_host_biditem":
								typeIdx = 2; break;
							case "live_iteminfo":
								typeIdx = 3; break;
							// chat
							case "live_host_text":
								typeIdx = 4; break;
							case "live_user_text":
								typeIdx = 5; break;

							case "live_host_item":
								typeIdx = 6; break;
							case "live_host_purchasing":
								typeIdx = 7; break;

							case "audience_count":
								typeIdx = 8; break;

							case "live_close":
								typeIdx = 9; break;
						}

						switch (typeIdx) {

							// Emoji frames touch views, so the heart and like count are posted to
							// the UI thread.
							case 0:
								LiveActivity.this.getActivity().runOnUiThread(new Runnable() {
									public void run() {
										showEmojiLike();
									}
								});

								break;
							case 1:
								break;
							case 2:
								break;
							// Item info adds a chat row whose name and text are both the localized
							// product string.
							case 3:
								String productText = LiveActivity.this.getActivity().getString(
										R.string.get_product);
								ChatFragment.getInstance().refreshChat(productText, productText, "see product");

								break;
							case 4:
								// Host chat is shown under the localized stream-owner label
								// instead of a nickname.
								String chatName = LiveActivity.this.getActivity().getString(R.string.stream_owner);

								String chatText = dataObject.getString("text");
								ChatFragment.getInstance().refreshChat(chatName, chatText, "chat");
								break;
							case 5:
								// User chat carries both the sender nickname and the text in data.
								String userName = dataObject.getString("nickname");

								String userText = dataObject.getString("text");
								ChatFragment.getInstance().refreshChat(userName, userText, "chat");
								break;
							case 6:
								AppLog.debug("live_host_item_push", "push item");
								// An item push with no readable item_id leaves this empty, and no
								// fetch or popup follows.
								String viditem_id = "";
								try {
									viditem_id = dataObject.getString("item_id");

								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (!viditem_id.isEmpty()) {
									// Refetches the product list and pops up the pushed item once
									// it is found.
									VidItemTask vidItemTask = new VidItemTask();
									vidItemTask.execute(viditem_id);
								}
								break;
							case 7:
								AppLog.debug("live_host_purchasing", "push purchasing item");
								break;
							case 8:
								AppLog.debug("live_user_text", "同步直播觀看人數");

								try {
									// Stores the current audience count; a frame without a count
									// keeps the old value.
									viewCount = dataObject.getString("count");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;
							case 9:
								// Live close shows the end message on the UI thread and then backs
								// out of the player activity.
								Activity hostActivity = LiveActivity.this.getActivity();

								hostActivity.runOnUiThread(new Runnable() {
									public void run() {
										showStreamEnd();
									}
								});
								break;
							default:
								break;
						}

					}


					private void showEmojiLike()
					{
						startPeriscopeAnimation();
						ChatFragment.getInstance().incrementLikes();

					}

					private void showStreamEnd()
					{
						Toast.makeText(LiveActivity.this.getActivity(), LiveActivity.this.getString(R.string.stream_end), Toast.LENGTH_LONG).show();
						// Created while showStreamEnd runs on the UI thread, so the delayed back
						// press also runs there, 3 s after the toast.
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								ActivityLorrevoPlayer.getInstance().onBackPressed();
							}
						}, 3000);
					}

					// A successful connection stops the once-a-second reconnect loop.
					@Override
					public void onConnected(WebSocket websocket,
							Map<String, List<String>> strings) {
						AppLog.debug("web2 socket", "connected");

						socketConnected = true;
						if (reconnectHandler != null)
						{
							AppLog.debug("reconnectHandler", "reconnectHandler close");
							reconnectHandler.removeCallbacks(reconnectRunnable);
						}

					}

					// Any disconnect marks the socket down and, unless onPause caused it, restarts
					// the reconnect loop at once.
					@Override
					public void onDisconnected(WebSocket websocket,
							WebSocketFrame serverCloseFrame,
							WebSocketFrame clientCloseFrame, boolean closedByServer) {
						AppLog.debug("Disconnecting!", "Disconnecting");
						socketConnected = false;
						socketState = 1;
						if (!paused) {
							AppLog.debug("safeClose", paused + "");
							reconnectHandler.post(reconnectRunnable);
						}

					}
				});

				// Connect to the server.
				webSocket.connect();
				// Sent after connect returns, so it goes out on an open socket; a failed connect
				// jumps to the catch and skips it.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("host", AppConfig.hostUsername);
				JSONObject wholeObject = new JSONObject();
				wholeObject.put("type", "live_guest_link");
				wholeObject.put("data", jsonObject);
				sendWebSocketMessage(wholeObject.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}


	/**
	 * Checks the socket each time it runs and queues a new WebSocketTask while it is not open,
	 * then runs again 1 s later until onConnected sets socketConnected. For example, if the first
	 * task is still connecting at 1 s, a second task is queued and returns early once the first
	 * socket is open.
	 */
	public final Runnable reconnectRunnable = new Runnable() {

		public void run() {
			try {
				// No socket yet while the first try still waits behind other tasks: try again.
				boolean open = webSocket != null && webSocket.isOpen();
				AppLog.debug("ws",open + "");
				if (!open) {
					WebSocketTask webSocketTask = new WebSocketTask();
					webSocketTask.execute();
				}

				if (!socketConnected) {
					reconnectHandler.postDelayed(reconnectRunnable, 1000);
				}
			} catch (Exception ex) {
				AppLog.debug("runnable error", ex.toString());
			}

		}
	};

	/**
	 * Does nothing until a socket has been created.
	 */
	public void sendWebSocketMessage(String text) {
		if (webSocket != null) {
			webSocket.sendText(text);
		}
	}


	/**
	 * Stops the item scheduler and queued player messages, saves the recorded video's position,
	 * and disconnects the socket without triggering a reconnect.
	 */
	@Override
	public void onPause() {
		super.onPause();
		AppLog.debug(tag, "onPause");
		
		
		if (itemHandler != null) {
			itemHandler.removeCallbacks(itemScheduler);
		}
		
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
		}
		
		if (!isLiveStream && videoView != null)
		{
			int restartPosition = videoView.getCurrentPosition();
			// A position of 0, for instance before playback started, keeps the previously saved
			// position instead of overwriting it.
			if (restartPosition > 0) {
				AppConfig.restartPosition = restartPosition;
			}
			AppLog.debug(tag, "restartPosition=" + AppConfig.restartPosition);
		}

		if (webSocket != null) {
			// Must be set before disconnect so onDisconnected sees it and does not reconnect.
			paused = true;
			webSocket.disconnect();
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppLog.debug(tag, "onResume");

		// Restarts what onPause stopped: the item scheduler and, on a live video, the socket.
		if (itemHandler != null) {
			itemHandler.postDelayed(itemScheduler, 1000);
		}

		// paused is only true if a socket existed at onPause; removing pending runs first keeps a
		// single reconnect loop.
		if (paused && isLiveStream) {
			paused = false;
			reconnectHandler.removeCallbacks(reconnectRunnable);
			reconnectHandler.post(reconnectRunnable);
		}
	}
	
	/**
	 * Releases the YouTube player when it is in use; onClick also calls this directly before
	 * closing.
	 */
	@Override
	public void finalize() 
	{
		try 
		{
			if (isYoutube && (youTubePlayerView != null))
			{
				youTubePlayerView.release();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * With playerInit, hands the active player view to the host activity for picture-in-picture
	 * and returns its result; otherwise only shows the flipper again and returns false.
	 */
	public boolean enterPictureInPicture(boolean playerInit)
	{
		boolean success = false;

		if (playerInit) {
			AppLog.debug(tag, "isYoutube=" + isYoutube + ",video_ishow_view=" + videoView);
			ActivityLorrevoPlayer player = ActivityLorrevoPlayer.getInstance();

			success = player.enterPictureInPicture(isYoutube ? youTubePlayerView : videoView);
		}
		else
		{
			if (viewFlipper != null)
			{
				viewFlipper.setVisibility(View.VISIBLE);
			}
		}
		return success;
	}
	
	@Override
	public void onClick(View v)
	{
		// Every click is bracketed by onClickStart and onClickEnd, including the early return and
		// a thrown error.
		ClickTracker.onClickStart(v);
		  try{
			if (v.getId() == R.id.image_close)
			{
				// Close releases the YouTube player before finishing the host activity.
				finalize();
				activity.finish();
			}
			else if (v.getId() == R.id.layout_goods)
			{
				ClickTracker.onClickEnd();
				return;
			}
			else if (v.getId() == R.id.image_close_goods)
			{
				// An empty name passed to the sheet closes the goods popup's sheet.
				ProductSheetFragment.getInstance().updateSheet("");
			}
			else if (v.getId() == R.id.img_star_close)
			{
				starLayout.setVisibility(View.GONE);
			}
			else if (v.getId() == R.id.img_buy_back)
			{

			}
			else if (v.getId() == R.id.layout_report_sub) {
				showReportLayout();
			}
			else if (v.getId() == R.id.image_dot3) {
				// The three-dot button toggles the report menu and switches its icon between dots
				// and close.
				if (reportLayout.getVisibility() == View.VISIBLE) {
					reportLayout.setVisibility(View.GONE);
					((ImageView) v).setImageResource(DrawableIds.lorrevo_dot3);
				} else {
					reportLayout.setVisibility(View.VISIBLE);
					((ImageView) v).setImageResource(DrawableIds.white_close);
				}
			} else if (v.getId() == R.id.layout_share) {
				// Share bumps the server count, which updates the chat's share number, then opens
				// sharing for AppConfig.shareUrl.
				new VidShareCountTask("share").execute();

				AppLog.share(activity, AppConfig.shareUrl);
			}
			else if (v.getId() == R.id.image_comment)
			{
				ProductSheetFragment.getInstance().updateSheet("comment");
			}
			else if (v.getId() == R.id.image_product)
			{
				ProductSheetFragment.getInstance().updateSheet("goods");
			}
			else if (v.getId() == R.id.layout_heart) {
				// Heart bumps the like count on the server and sends the emoji request, which also
				// plays a local heart.
				new VidShareCountTask("like").execute();

				sendEmojiRequest();
			}
			else if (v.getId() == R.id.text_follow) {

				// Follows when not following and unfollows otherwise; followState only changes
				// after the server reports success.
				new FollowLiveHostTask(followState.equals("0") ? "insert" : "delete").execute();
			}
			else if (v.getId() == R.id.image_photo)
			{
				AppLog.debug(tag, "image_photo");
				// Marks the picture-in-picture request as started from the photo button before
				// entering.
				AppConfig.pipFlag = "0";
				enterPictureInPicture(true);
			}

		ClickTracker.onClickEnd();
	}
	    catch (Throwable th)
	    {
	        ClickTracker.onClickEnd();
	        throw th;
	    }
	}

	/**
	 * ACTION_DOWN records the start x; ACTION_UP treats a move under 20 px as a tap and anything
	 * longer as a swipe that pages the flipper.
	 */
	public boolean onFlipperTouch(MotionEvent event)
	{
		int action = event.getAction();
		 switch (action) {
		 case MotionEvent.ACTION_DOWN:
				touchStartX = event.getX();
				AppLog.debug(tag, "ACTION_DOWN=" + touchStartX);
		        	return true;

		 case MotionEvent.ACTION_UP:
			 float touchUpX = event.getX();
			 float touchUpY = event.getY();
			 AppLog.debug(tag, "ACTION_UP=" + touchUpX);

			// For example, down at x 300 and up at 310 moves 10 px, which counts as a tap.
			if (Math.abs(touchStartX - touchUpX) < 20) {
				AppLog.debug(tag, "false");
				if (!isLiveStream) {
					// On a recorded video only taps in the middle band act; with halfScreenHeight
					// 900, third is 600 and y must be in [600, 1200).
					int third = AppConfig.halfScreenHeight * 2 / 3;
					if (touchUpY < third || touchUpY >= third * 2) {
						return false;
					}

					// An open product sheet takes taps, so the star layout stays behind.
					if (ProductSheetFragment.getInstance().sheetVisible) {
						return false;
					}
					starLayout.bringToFront();
					// The flipper returns to the front 5 s later through messageHandler, which
					// onPause clears.
					messageHandler.postDelayed(bringFrontRunnable, 5000);

				}
						return false;
			}
			else if (touchStartX > touchUpX) {
			if (viewFlipper.getDisplayedChild() == 1)
				return false;

			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						activity, R.anim.in_from_right));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						activity, R.anim.out_from_left));
			viewFlipper.showNext();

			}
			else
			{
			// Finger moved right: show the previous page unless child 0 is already showing.
			if (viewFlipper.getDisplayedChild() == 0)
				return false;

			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						activity, R.anim.in_from_left));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						activity, R.anim.out_from_right));
			viewFlipper.showPrevious();
			}

			// Swipes that change the page, or are blocked at an end, are consumed; taps and other
			// actions are not.
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * Looks up every view, wires click and touch listeners, attaches the child fragments, and
	 * starts the first two API requests.
	 */
	public void initViews() {
		AppLog.debug(tag, "init()");

		// Returning false logs the touch and leaves it for other handlers.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				AppLog.debug(tag, "1232323");

				return false;
			}
		});

		viewFlipper = rootView.findViewById(R.id.view_flipper);
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onFlipperTouch(event);
			}
		});

		playerLayout = rootView.findViewById(R.id.player_linearlayout);
		starLayout = rootView.findViewById(R.id.layout_star);

		photoButton = rootView.findViewById(R.id.image_photo);
		photoButton.setOnClickListener(this);
		starCloseButton = rootView.findViewById(R.id.img_star_close);
		starCloseButton.setOnClickListener(this);

		closeButton = rootView.findViewById(R.id.image_close);
		closeButton.setOnClickListener(this);

		popupArrow = rootView.findViewById(R.id.image_popup_arrow);
		goodsLayout = rootView.findViewById(R.id.layout_goods);
		goodsLayout.setOnClickListener(this);
		titleText = rootView.findViewById(R.id.text_title);
		followButton = rootView.findViewById(R.id.text_follow);
		followButton.setOnClickListener(this);

		descText = rootView.findViewById(R.id.text_desc);
		goodsText = rootView.findViewById(R.id.text_goods);
		prePriceText = rootView.findViewById(R.id.text_preprice);
		goodsImage = rootView.findViewById(R.id.image_goods);

		periscopeLayout = rootView.findViewById(R.id.periscope);

		reportLayout = rootView.findViewById(R.id.layout_report);

		rootView.findViewById(R.id.layout_report_sub).setOnClickListener(this);

		videoView = rootView.findViewById(R.id.video_ishow_view);
		mediaController = rootView
				.findViewById(R.id.video_ishow_media_controller);
		youTubePlayerView = rootView
				.findViewById(R.id.video_youtube_player_view);

		// Child fragments are found by tag so a recreated view reuses the existing chat and sheet
		// instead of adding copies; the listener is set again either way.
		FragmentManager fm = getChildFragmentManager();
		Fragment fragment = fm.findFragmentByTag("chat");
		if (fragment == null)
		{
			FragmentTransaction ft = fm.beginTransaction();
			fragment = new ChatFragment();
			((ChatFragment) fragment).setListener(this);
			ft.replace(R.id.chat_linearlayout, fragment, "chat");
			ft.commit();
		}
		else
		{
			((ChatFragment) fragment).setListener(this);
		}

		Fragment fragment2 = fm.findFragmentByTag("sheet");
		if (fragment2 == null)
		{
			FragmentTransaction ft2 = fm.beginTransaction();
			fragment2 = new ProductSheetFragment();
			((ProductSheetFragment) fragment2).setSheetListener(this);
			ft2.replace(R.id.sheet_linearlayout, fragment2, "sheet");
			ft2.commit();
		}
		else
		{
			((ProductSheetFragment) fragment2).setSheetListener(this);
		}

		cartIcon = rootView.findViewById(R.id.img_carticon);
		
		// Overwrites any activity given to setActivity with the one hosting this fragment.
		activity = getActivity();

		// If the host is already in picture-in-picture, the flipper is hidden right away.
		ActivityLorrevoPlayer player = ActivityLorrevoPlayer.getInstance();
		if (player != null && player.isInPictureInPictureMode())
		{
			hideFlipper();
		}
		
		// Both requests start on every view creation; VidShopItemsTask's result is what starts
		// playback.
		UpdateViewCountTask updateViewCountTask = new UpdateViewCountTask(activity, AppConfig.videoId);
		updateViewCountTask.execute();
		
		VidShopItemsTask vidShopItemsTask = new VidShopItemsTask(activity, AppConfig.videoId, AppConfig.videoPlugin);
		vidShopItemsTask.execute();
	}
	
	/**
	 * Shows the arrow and goods card with the title and formatted price as HTML, the
	 * struck-through original price and the product image; each show hides itself 2.5 s later.
	 */
	public void showGoodsPopup(boolean show, String imgUrl, String title, String price, String prePrice)
	{
		if (!show)
		{
			popupArrow.setVisibility(View.INVISIBLE);
			goodsLayout.setVisibility(View.INVISIBLE);
		}
		else
		{
			popupArrow.setVisibility(View.VISIBLE);
			goodsLayout.setVisibility(View.VISIBLE);
			price = AppLog.formatPrice(price);
			
			// Title and price are escaped so their text cannot be read as markup.
			String text = "<font color=\"#000000\"><strong>" + Html.escapeHtml(title) + "</strong></font><br>";
			text += "<font color=\"#ff0000\"><strong>" + Html.escapeHtml(price) + "</strong></font>";
			goodsText.setText(Html.fromHtml(text));
			goodsText.postDelayed(() -> hideGoodsPopup(), 2500);
			prePriceText.setText(AppLog.formatPrice(prePrice));
			// Sets the strike-through flag as the only paint flag on the original price.
			prePriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	
			// Falls back to the background drawable when the image cannot load.
			Glide.with(getActivity()).load(imgUrl)
			.apply(new RequestOptions().error(DrawableIds.background)).into(goodsImage);
		}
	}

	/**
	 * Reloads the whole product list for the current video, then pops up the item whose id a host
	 * push named.
	 */
	private class VidItemTask extends AsyncTask<String, Void, String> {
		
		public String itemId;

		public VidItemTask() {
			itemId = "";
		}
		
		@Override
		public void onPreExecute() {
			// itemsLoaded stays false from the start of the request until onPostExecute finishes.
			itemsLoaded = false;
		}
		
		@Override
		public String doInBackground(String... params) {
			
			// The pushed item id arrives as the first parameter; without it no popup is shown.
			if (params.length > 0) {
				itemId = params[0];
			}
			
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(AppConfig.apiUrl + LiveActivity.this.getString(R.string.api_app_viditem));
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				nameValuePairs.add(new BasicNameValuePair("token", AppConfig.token));
				nameValuePairs.add(new BasicNameValuePair("vid_id", AppConfig.videoId));

				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
						nameValuePairs, HTTP.UTF_8);
				httpPost.setEntity(urlEncodedFormEntity);
				
				HttpResponse httpResponse = httpClient.execute(httpPost);
				
				HttpEntity httpEntity = httpResponse.getEntity();
				
				String response = EntityUtils.toString(httpEntity, HTTP.UTF_8);
				
				AppLog.debug("VidItemApi", response);
				
				JSONObject jsonObject = new JSONObject(response);
				// Both lists are cleared before the status is checked, so a false status leaves
				// them empty, while an exception during the request keeps the old lists.
				AppConfig.pushedProducts.clear();
				AppConfig.products.clear();
				if (jsonObject.getBoolean("status")) {
					JSONArray itemArray = jsonObject.getJSONArray("item");
					
					for (int i = 0; i < itemArray.length(); i++) {
						
						JSONObject tmpObject = itemArray.getJSONObject(i);
						AppConfig.products.add(
								new ProductItem(
										tmpObject.getString("item_id"),
										tmpObject.getString("item_store_id"), 
										tmpObject.getString("item_title"), 
										tmpObject.getString("image_1"), 
										tmpObject.getString("item_taxprice"), 
										tmpObject.getString("item_special_price"),
										tmpObject.getString("viditem_starttime"),
										tmpObject.getString("viditem_endtime"),
										tmpObject.getString("viditem_push"))
								);
						
						// Items the host has pushed, with viditem_push "1", also go into
						// pushedProducts.
						if (tmpObject.getString("viditem_push").equals("1")) {
							
							AppConfig.pushedProducts.add(
									new ProductItem(
											tmpObject.getString("item_id"),
											tmpObject.getString("item_store_id"), 
											tmpObject.getString("item_title"), 
											tmpObject.getString("image_1"), 
											tmpObject.getString("item_taxprice"), 
											tmpObject.getString("item_special_price"),
											tmpObject.getString("viditem_starttime"),
											tmpObject.getString("viditem_endtime"),
											tmpObject.getString("viditem_push"))
									);
						}
					}
					
				}
				
				
				
			} catch (Exception e) {
				AppLog.error("InputStream",
						e.getLocalizedMessage());
			}
			return null;
		}
		
		@Override
		public void onPostExecute(String result) {
			
			// Linear search; the first product with the pushed id is shown.
			if (!itemId.isEmpty()) {
				
				for (int i = 0; i < AppConfig.products.size(); i++) {
					ProductItem item = AppConfig.products.get(i);
					if (item.itemId.equals(itemId)) {
						showGoodsPopup(true, item.imageUrl, item.title, item.price, item.prePrice);
						break;
					}
				}
				
			}
			
			// The chat's product count is the full list size, with no extra entry to subtract.
			ChatFragment.getInstance().setProductCount(AppConfig.products.size());
		
			itemsLoaded = true;
		}
	}
	
	/**
	 * Filled from the video record by VidShopItemsTask.
	 */
	public String viewCount, storeName, sellerUserId, videoDescription;
	
	/**
	 * Loads the video record and its timed items from the shop API; on success onPostExecute fills
	 * the header and starts playback, otherwise it shows a video-unavailable message.
	 */
	public class VidShopItemsTask extends AsyncTask<String, Void, String> {
		
		public Activity activity;
		public String vidId;
		public String vidStatus;
		public String vidStraight;
		public String vidPlugin;
		public String username;
		public boolean success;
		
		public VidShopItemsTask(Activity activity, String vidId, String vidPlugin) {
			this.activity = activity;
			this.vidId = vidId;
			this.vidPlugin = vidPlugin;
		}
		
		@Override
		public String doInBackground(String... params) {
			try {
				AppLog.debug("VidShopItemsApi:", "start");
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(AppConfig.shopApiUrl + activity.getString(R.string.api_app_vidShopItems));
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				nameValuePairs.add(new BasicNameValuePair("vid_id", vidId));
				nameValuePairs.add(new BasicNameValuePair("vid_plugin", vidPlugin));

				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
						nameValuePairs, HTTP.UTF_8);
				httpPost.setEntity(urlEncodedFormEntity);
				
				HttpResponse httpResponse = httpClient.execute(httpPost);
				
				HttpEntity httpEntity = httpResponse.getEntity();
				
				String response = EntityUtils.toString(httpEntity, HTTP.UTF_8);
				
				AppLog.debug("VidShopItemsApi:", response);

				JSONObject jsonObject = new JSONObject(response);
				// Cleared before the status check, so a failed status leaves no video info.
				AppConfig.videoInfos.clear();
				success = jsonObject.getBoolean("status");
				if (success) {
					JSONArray videoArray = jsonObject.getJSONArray("video");
					// An empty video array counts as failure and leads to the unavailable message.
					if (videoArray.length() == 0)
					{
						success = false;
						return null;
					}

					// Only the first video in the array is used.
					JSONObject videoObject = videoArray.getJSONObject(0);
					
					String vidId = videoObject.getString("vid_id");
					String vidTitle = videoObject.getString("vid_title");
					AppConfig.videoTitle = vidTitle;


					sellerUserId = videoObject.getString("vid_user_id");
					// The host's user id, later read by FollowLiveHostTask.
					AppConfig.hostUserId = sellerUserId;
					String vidThumbnail = videoObject.getString("vid_thumbnail");
					vidStatus = videoObject.getString("vid_status");
					viewCount = videoObject.getString("vid_views");
					
					String vidType = videoObject.getString("vid_type");

					AppConfig.videoType = vidType;

					String vidPlugin = videoObject.getString("vid_plugin");
					AppConfig.videoLocation = videoObject.getString("vid_location");
					
					// The description arrives as HTML and is stored as plain text.
					videoDescription = Html.fromHtml(videoObject.getString("vid_desc")).toString();
					
					String profileNickname = videoObject.getString("profile_nickname");
					username = videoObject.getString("user_username");
					// The host username, later sent in every socket message.
					AppConfig.hostUsername = username;

					String vidRelease = videoObject.getString("vid_release");
					String vidTotalLength = videoObject.getString("vid_total_length");
					String vidStartTime = videoObject.getString("vid_starttime");
					
					storeName = videoObject.getString("store_name");
					String storeThumbImg = videoObject.getString("store_thumb_img");

					String profilePhoto = videoObject.getString("profile_photo");

					AppConfig.profilePhoto = profilePhoto;

					String storeId = videoObject.getString("store_id");
					vidStraight = videoObject.getString("vid_straight");
					AppConfig.videoInfos.add(new VideoInfo(vidId, vidTitle, sellerUserId, vidThumbnail, vidStatus, viewCount, vidType, vidPlugin, AppConfig.videoLocation, videoDescription, profileNickname, username, vidRelease, vidTotalLength, vidStartTime, storeName, storeThumbImg, storeId, vidStraight));
					
					AppConfig.videoItems.clear();
					
					JSONArray itemsArray = jsonObject.getJSONArray("items");
					// Starts at the number of timed items; itemScheduler counts it down as popups
					// show.
					AppConfig.remainingItemCount = itemsArray.length();
					for (int i = 0; i < itemsArray.length(); i++) {
						JSONObject tmpObject = jsonObject.getJSONArray("items").getJSONObject(i);
						AppLog.debug(tag, "tmpObject=" + tmpObject.toString());
						String userId = tmpObject.getString("viditem_user_id");
						String viditemId = tmpObject.getString("viditem_item_id");
						String starttime = tmpObject.getString("viditem_starttime");
						String endTime = tmpObject.getString("viditem_endtime");
						String push = tmpObject.getString("viditem_push");
						
						String itemTitle = tmpObject.getString("item_title");
						String itemSpecialPrice = tmpObject.getString("item_special_price");
						String itemTaxPrice = tmpObject.getString("item_taxprice");
						String itemImage = tmpObject.getString("image_1");
						
						// Ratings default to "0" when the record omits them.
						String itemEvaluate = "0";
						String evaluateNumber = "0";

						if (tmpObject.has("item_evaluates"))
						{
							itemEvaluate = tmpObject.getString("item_evaluates");
						}

						if (tmpObject.has("item_evaluates_num"))
						{
							evaluateNumber = tmpObject.getString("item_evaluates_num");
						}

						CartItem cartItem = new CartItem(userId, viditemId, starttime, endTime, push, itemTitle, itemSpecialPrice, itemTaxPrice, itemImage);
						cartItem.setEvaluates(itemEvaluate, evaluateNumber);
						// Every item must carry lorrevo_id, or the getString throws and the whole
						// load fails.
						cartItem.storeItemId = tmpObject.getString("lorrevo_id");
						AppConfig.videoItems.add(cartItem);
					}
					// A trailing "powered" entry follows the real items, hence size() - 1 in
					// onPostExecute and its removal in playVideo; 3 items give a size of 4 and a
					// count of 3.
					AppConfig.videoItems.add(new CartItem("powered","", "", "", "", "", "", "", ""));
				}
				
			} catch (Exception e) {
				AppLog.error("InputStream",
						e.getLocalizedMessage());
			}
			return null;
		}
		
		@Override
		public void onPreExecute() {
			
		}
		
		@Override
		public void onPostExecute(String result) {
			
			if (success) {


				titleText.setText(AppConfig.videoTitle);
				descText.setText(videoDescription);
				
				ChatFragment.getInstance().setProductCount(AppConfig.videoItems.size() - 1);
				
				// Every video type except the one named here plays in the YouTube view.
				isYoutube = !AppConfig.videoType.equals("ishowlife");
				// Status "0" plays as recorded, "1" or "2" as live; any other status starts no
				// player.
				if (vidStatus.equals("0")) {
					playVideo(false, vidStraight);
					
				} else if (vidStatus.equals("1") || vidStatus.equals("2")){
					playVideo(true, vidStraight);
				}
				
			}
			else
			{
				Toast.makeText(activity, R.string.video_unavailable, Toast.LENGTH_LONG).show();
			}
		}
		
	}

	/**
	 * Resolves the source, shows the host photo, starts the matching player, loads chat history,
	 * then starts either the socket and reconnect loop or the item scheduler, and finally loads
	 * follow state and counts.
	 */
	public void playVideo(boolean liveStream, String straight)
	{
		isLiveStream = liveStream;
		String locationType = AppConfig.videoType;
		
		// An empty source is taken from the video location; a source set beforehand forces the
		// native player.
		if (AppConfig.videoSource.isEmpty()) {
			AppConfig.videoSource = AppConfig.videoLocation;
		} else {
			isYoutube = false;
		}
		
		if (!AppConfig.videoSource.isEmpty()) {
			// The source is cut before the first "&" unless that is at index 0, so "abc&t=5"
			// becomes "abc"; otherwise HTML entities in it are decoded.
			int spliterIndex = AppConfig.videoSource.indexOf("&");
			if (spliterIndex > 0) {
				AppConfig.videoSource = AppConfig.videoSource.substring(0, spliterIndex);
			} else {
				AppConfig.videoSource = Html.fromHtml(AppConfig.videoSource).toString();
			}
		}
		
		if (!AppConfig.profilePhoto.isEmpty())
		{
			Glide.with(getActivity()).load(AppConfig.profilePhoto)
			.apply(new RequestOptions().error(DrawableIds.background))
			.apply(RequestOptions.centerInsideTransform())
			.into(photoButton);
		}
		
		if (isYoutube) {
			youTubePlayerView.setVisibility(View.VISIBLE);
			playYoutube();
		} else {
			videoView.setVisibility(View.VISIBLE);
			
			AppLog.debug(tag, "vid_straight=" + straight);
			if (straight.equals("1")) {
				// Straight videos are stretched to fill the view.
				videoView.setFitXY(true);
			}
			// Starts the native player through messageHandler, which skips it if playback has
			// already begun.
			messageHandler.sendEmptyMessage(999);
		}
		
		
		ChatFragment.getInstance().loadChatHistory();

		if (liveStream) {

			// Created here so the socket callbacks, reconnectRunnable and onResume all post to the
			// same handler.
			reconnectHandler = new Handler();

			WebSocketTask webSocketTask = new WebSocketTask();
			webSocketTask.execute();
			// Tries again each second, should this first connection fail.
			reconnectHandler.postDelayed(reconnectRunnable, 1000);

		} else {

			// Copies the items without the trailing sentinel entry, so only real products are
			// scheduled.
			scheduledItems = new ArrayList<CartItem>(AppConfig.videoItems);
			if (AppConfig.videoItems.size() >= 1)
				scheduledItems.remove(AppConfig.videoItems.size()-1);
			itemHandler = new Handler();
			itemHandler.postDelayed(itemScheduler, 1000);

			// Recorded videos hide the live indicator.
			rootView.findViewById(R.id.layout_live).setVisibility(View.GONE);
		}
		// Follow state and counts are loaded for both live and recorded videos.
		new FollowLiveHostTask("check").execute();

		new VidShareCountTask("show").execute();

	}

	/**
	 * False while VidItemTask is loading and true once its result is applied.
	 */
	public boolean itemsLoaded;
	/**
	 * Items not yet shown; itemScheduler removes each one as it shows it.
	 */
	public ArrayList<CartItem> scheduledItems;
	/**
	 * Runs every second: reads the native player's second (the YouTube listener keeps it updated
	 * otherwise), shows at most one due item, and reschedules itself.
	 */
	public Runnable itemScheduler = new Runnable() {
		
		public void run() {
			if (!isYoutube)
			AppConfig.currentSecond = videoView.getCurrentPosition() / 1000;

			if (scheduledItems.size() > 0)
			{
				for (int i = 0; i < scheduledItems.size(); i++)
				{
					CartItem item = scheduledItems.get(i);
					// Start times parse as floats and are compared with the whole current second;
					// an item at "12.5" is not due at second 12 but is at 13.
					if (Float.parseFloat(item.startTime) <= (int)AppConfig.currentSecond)
					{
						timedItemShown = false;
						showGoodsPopup(true, item.imageUrl, item.title, item.price, item.prePrice);
						AppConfig.remainingItemCount--;
						// Removing the item shows it only once, and the break limits each tick to
						// one popup; two items due at once show on consecutive ticks.
						scheduledItems.remove(i);
						break;
					}
				}
			}
			// keeps currentSecond moving for ChatFragment.chatPoller after the last product
			itemHandler.postDelayed(itemScheduler, 1000);
		}
	};

	/**
	 * Live streams start without the media controller, recorded videos with it.
	 */
	public void startPlayer()
	{
		if (isLiveStream)
		{
			AppLog.startVideo(videoView, this, null, AppConfig.videoSource);
		}
		else
		{
			AppLog.startVideo(videoView, this, mediaController, AppConfig.videoSource);
		}
	}

	/**
	 * Initializes the YouTube view with initYoutubeListener as its callback, then hides the
	 * library's own controls and menu.
	 */
	public void playYoutube()
	{
		youTubePlayerView.initialize(player -> initYoutubeListener(player), true);

		youTubePlayerView.getPlayerUIController().showUI(false);

		youTubePlayerView.getPlayerUIController().getMenu().dismiss();
	}

	private void initYoutubeListener(YouTubePlayer player)
	{
		player.addListener(new AbstractYouTubePlayerListener()
		{
			@Override
			public void onCurrentSecond(float second)
			{
				// Both values track the last reported second, so a reload through onReady resumes
				// there.
				AppConfig.currentSecond = second;
				AppConfig.restartPosition = second;
			}

			@Override
			public void onError(int errorCode) {

			}

			@Override
			public void onReady() {
				// Loads the source starting at the saved position once the player is ready, then
				// hides the loading view.
				player.loadVideo(AppConfig.videoSource, AppConfig.restartPosition);

				rootView.findViewById(R.id.video_ishow_load).setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Replaces whatever is in the player container with the given fragment, tagged by its class
	 * name, without adding to the back stack.
	 */
	public final void replaceFragment(Fragment fragment)
	{
		String backStateName = fragment.getClass().getName();
		FragmentManager fm = getChildFragmentManager();

		fm.findFragmentByTag(backStateName);
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.player_linearlayout, fragment, backStateName);
		ft.commit();
	}
}
