/*
 * Runs the chat panel of a live or replayed video: it binds the panel's views, loads the chat
 * history from the livechats API and sends the user's own lines. FetchChatsTask fills the shared
 * AppConfig.chatMessages list in the background and then turns it into chatItems, the list the
 * ChatAdapter shows. In live mode the whole history is shown at once and new lines arrive through
 * refreshChat. Otherwise chatPoller, driven by a Handler, releases stored lines one per second
 * once AppConfig.currentSecond reaches their time. SendChatTask posts a line to the API, adds it
 * locally and relays it to the LiveActivity listener as a WebSocket message.
 */
package app.livechat.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.livechat.adapter.ChatAdapter;
import app.livechat.adapter.ChatItem;
import app.livechat.adapter.ChatMessage;

import app.livechat.util.AppConfig;
import app.livechat.util.AppLog;
import app.livechat.util.RecyclerTouchListener;
import app.livechat.util.SpacingItemDecoration;

import tracking.ClickTracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velmedor.sdk.R;

//  聊天室
public class ChatFragment extends Fragment implements View.OnClickListener {
    public String tag = ChatFragment.class.getSimpleName();
    // UI
    public View rootView = null;
    public ImageView productImage, moreImage, commentImage;
    public RecyclerView chatList;
    public EditText inputEdit;
    public ViewGroup likesImageLayout, shareLayout;
    public TextView productCount, likedText;
    public TextView commentCount;
    public TextView shareCountText;
    /**
     * Static handle set by the constructor, so it points to the most recently constructed fragment
     * and stays set after that fragment is gone.
     */
    public static ChatFragment instance;
    /**
     * Receives forwarded clicks and outgoing WebSocket messages; setListener must run before
     * onClick or a successful send, since both call it without a null check.
     */
    public LiveActivity listener = null;
    // 聊天室用的 Recycler Adapter
    public RecyclerView.Adapter adapter;
    /**
     * This list is handed to the ChatAdapter in setupChatList; FetchChatsTask clears and refills
     * it, and addChatItem appends to it.
     */
    public ArrayList<ChatItem> chatItems = new ArrayList<>();

    /**
     * Copied from LiveActivity.isLiveStream by loadChatHistory; FetchChatsTask.onPostExecute uses
     * it to choose between showing the full history and timed replay.
     */
    public boolean live_enable = false;
    /**
     * Replay queue: a copy of AppConfig.chatMessages taken in non-live mode, from which chatPoller
     * removes each line once it is shown.
     */
    public ArrayList<ChatMessage> messages;
    /**
     * Set false when a fetch task is constructed or a send starts, and true when either task
     * finishes.
     */
    public boolean loading;
    /**
     * Created only in non-live mode and null otherwise; onPause and onResume use that null to
     * leave the poller alone.
     */
    public Handler handler;

    /**
     * Registers each new fragment as the static instance returned by getInstance.
     */
    public ChatFragment(){
        instance = this;
    }

    /**
     * Scrolls to the last entry of chatItems; addChatItem posts this to the UI thread after
     * appending.
     */
    private void scrollToLatest() {
        chatList.scrollToPosition(chatItems.size() - 1);
    }

    public static ChatFragment getInstance() {
        return instance;
    }

    /**
     * 設定 UI 元件
     */
    public void bindViews() {
        // Each lookup assumes rootView is already inflated; the product, dots, comment, share and
        // heart controls all route to this fragment's onClick.
        productImage = rootView.findViewById(R.id.image_product);
        productImage.setOnClickListener(this);
        moreImage = rootView.findViewById(R.id.image_dot3);
        moreImage.setOnClickListener(this);
        commentImage = rootView.findViewById(R.id.image_comment);
        commentImage.setOnClickListener(this);
        shareLayout = rootView.findViewById(R.id.layout_share);
        shareLayout.setOnClickListener(this);
        likesImageLayout = rootView.findViewById(R.id.layout_heart);
        likesImageLayout.setOnClickListener(this);
        chatList = rootView.findViewById(R.id.recyclerview);
        inputEdit = rootView.findViewById(R.id.edit_chat);
        // The keyboard's send action goes to onEditorAction, which triggers sendChat.
        inputEdit.setOnEditorActionListener(this::onEditorAction);
        productCount = rootView.findViewById(R.id.text_product_count);
        commentCount = rootView.findViewById(R.id.text_comment_count);
        shareCountText = rootView.findViewById(R.id.text_share);
        likedText = rootView.findViewById(R.id.text_liked);
    }
 
        /**
         * Inflates the layout only on the first call; later calls reuse rootView and rebind the
         * same views through bindViews.
         */
        @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(tag, "onCreateView");
        // A kept view may still sit in its former container, and a view can have only one parent,
        // so it is detached before being returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.lorrevo_chats_layout, container, false);
        }
        bindViews();
        return rootView;
    }

    //連接觀看activity，並控制點擊事件
    public void setListener(LiveActivity listener) {
        this.listener = listener;
    }

    /**
     * adapter.getItemCount() runs on the calling thread, and only the list insert is posted to the UI thread.
     * Lines from the user's own nickname are skipped because SendChatTask already added them
     * locally, so showing them again would duplicate them.
     */
    public void refreshChat(final String nickname, final String content, final String createDate) {
        adapter.getItemCount();
        this.getActivity().runOnUiThread(() -> addChatIfOther(nickname,content,createDate));
    }

    private void addChatIfOther(final String nickname, final String content, final String createDate) {
        // For example, with AppConfig.nickname "amy", a line from "amy" is dropped and one from
        // "bob" is added with an empty reply field.
        if (!AppConfig.nickname.equals(nickname)) {
            addChatItem(nickname, content, "", createDate);
        }
    }

    /**
     * Appends to chatItems on the calling thread and posts only the scroll to the UI thread.
     */
    public void addChatItem(String nickname, String content, String replyTo, String createDate) {
        // 加到 Data 裡
        chatItems.add(new ChatItem(nickname, content, replyTo, createDate));
        this.getActivity().runOnUiThread(() -> scrollToLatest());
     } 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setCommentCount(int count) {
        commentCount.setText(count + "");
    }

    @Override
    public void onPause() {
        super.onPause();
        // This stops the pending chatPoller run, so it no longer reschedules itself every second
        // while paused. The handler stays null on a live video, where the poller never runs.
        if (handler != null) {
            handler.removeCallbacks(chatPoller);
        }

        AppLog.error(tag, "onPause ");
    }

    public void setProductCount(int count) {
        productCount.setText(count + "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The replay that onPause stopped goes on from the current playback time.
        if (handler != null) {
            handler.post(chatPoller);
        }
    }

    /**
     * Besides showing the count, this re-enables the heart button that onClick disabled and stores
     * the value in AppConfig.likeCount, which incrementLikes builds on.
     */
    public void setLikedCount(int like) {
        likedText.setText(like + "");
        likesImageLayout.setEnabled(true);
        AppConfig.likeCount = like;
    }

    /**
     * Re-enables the share button that onClick disabled while the share was pending.
     */
    public void setShareCount(int count) {
        shareCountText.setText(count + "");
        shareLayout.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        ClickTracker.onClickStart(v);
        try {

            // The share and heart buttons are disabled before the click is forwarded, so repeated
            // taps are ignored until setShareCount or setLikedCount enables them again.
            if (v.getId() == R.id.layout_share) {
                shareLayout.setEnabled(false);
            } else if (v.getId() == R.id.layout_heart) {
                likesImageLayout.setEnabled(false);
            }

            // Every click on the bound controls, the product, dots and comment images included, is
            // handed to the LiveActivity listener.
            listener.onClick(v);

        } finally {
            // The finally block closes the tracking started above even if the listener throws.
            ClickTracker.onClickEnd();
        }
    }

    /**
     * Adds one to the stored count rather than to the shown text; for example likeCount 41 shows
     * and stores 42.
     */
    public void incrementLikes() {
        int likes = AppConfig.likeCount + 1;
        setLikedCount(likes);
    }

    /**
     * Only IME_ACTION_SEND is consumed; returning false for any other action leaves it to the
     * default editor handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEND:
                Log.i(tag, "Here you can write the code");
                sendChat();
                return true;

        }
        return false;
    }

    public final void sendChat() {
        String message = inputEdit.getText().toString();
        AppLog.debug("chat_message", message);
        // An empty input sends nothing; whitespace-only input still goes out because the text is
        // not trimmed.
        if (!message.isEmpty()) {
            new SendChatTask().execute();
        }
    }

    public void loadChatHistory() {
        // 載入聊天紀錄
        // call chats api to load chat list
        live_enable = LiveActivity.getInstance().isLiveStream;
        // The host username is passed as the task's nickname, so lines whose username equals the
        // host are shown under the stream_owner label.
        new FetchChatsTask(this.getActivity(), AppConfig.videoId, AppConfig.hostUsername, AppConfig.videoType, "0", "1").execute();
    }

    /**
     * Builds the RecyclerView only once; a later call just refreshes, so the touch listener and
     * spacing decoration are not added twice.
     */
    public void setupChatList() {

        // 已經 Initialize 過 Recycler List
        if (adapter != null) {
            adapter.notifyDataSetChanged(); // 更新
            return;
        }

        chatList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        adapter = new ChatAdapter(chatItems, this.getActivity());
        chatList.setAdapter(adapter);
        //recycler point controls
        chatList.addOnItemTouchListener(new RecyclerTouchListener(this.getActivity(), new RecyclerTouchListener.ItemClickListener() {

            @Override
            public void onClick(View v, int position) {
            }

            @Override
            public void onLongClick(View view, int position) {
                Log.e("CLICK", "onLongClick position : " + position);
            }
        }));
        // Row spacing comes from the spacing dimension resource, converted to pixels.
        int spacingInPixels = this.getActivity().getResources().getDimensionPixelSize(R.dimen.spacing);
        chatList.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
    }

    // 取得聊天
    public class FetchChatsTask extends AsyncTask<String, Void, String> {
        /**
         * Supplies the API path and the stream_owner label from its resources.
         */
        public Activity activity;
        public String vid;
        /**
         * Holds the host username passed by loadChatHistory, not the viewer's nickname.
         */
        public String nickname;

        public FetchChatsTask(Activity activity, String vid, String nickname, String vt, String offset, String limit) {
            this.activity = activity;
            this.vid = vid;
            this.nickname = nickname;
            // loading goes false as soon as the task object is built, before execute.
            loading = false;
        }

        @Override
        public String doInBackground(String... params) {
            String response = null;
            try {
                AppLog.debug("AppLiveChatsApi:", "start");

                HttpClient client = new DefaultHttpClient();
                // POSTs form fields vid_id and type=get, UTF-8 encoded, to the livechats path
                // appended to AppConfig.apiUrl.
                HttpPost request = new HttpPost(AppConfig.apiUrl + activity.getString(R.string.api_app_livechats));
                List<NameValuePair> pair = new ArrayList<NameValuePair>();
                pair.add(new BasicNameValuePair("vid_id", vid));
                pair.add(new BasicNameValuePair("type", "get"));
                request.setEntity(new UrlEncodedFormEntity(pair, HTTP.UTF_8));

                HttpResponse getResponse = client.execute(request);

                String streamOwner = activity.getString(R.string.stream_owner);
                String response_str = EntityUtils.toString(getResponse.getEntity(), "UTF-8");

                AppLog.debug("LiveChatsApi", response_str);

                JSONObject Jobj = new JSONObject(response_str);
                // Only a true status replaces the stored messages; on a false status or an
                // exception before the clear, AppConfig.chatMessages keeps what it held, an
                // exception inside the loop leaves it partly filled, and onPostExecute rebuilds
                // from it either way.
                if (Jobj.getBoolean("status")) {

                     AppConfig.chatMessages.clear();

                    int max = Jobj.getJSONArray("data").length();

                    for (int i = 0; i < max; i++) {

                        JSONObject obj = Jobj.getJSONArray("data").getJSONObject(i);
                        String id = obj.getString("vidchat_id");
                        String nick = obj.getString("vidchat_nickname");
                        String content = obj.getString("vidchat_content");
                        String create_date = obj.getString("vidchat_createdate");
                        // vidchat_username is optional and defaults to empty; the other fields
                        // must be present or getString throws and ends the loop.
                        String username = obj.has("vidchat_username") ? obj.getString("vidchat_username"):"" ;
                        String timestamp = obj.getString("vidchat_time");

                        // username 與傳入的 nickname 相同時，以 stream_owner 字串顯示
                        if (username.equals(nickname)) {
                            // For example, with host "anna", a line by username "anna" nicknamed
                            // "A" is shown under the stream_owner label instead of "A".
                            AppConfig.chatMessages.add(new ChatMessage(id, streamOwner, content, create_date, username, timestamp, "", "chat"));
                        }
                        else{
                            AppConfig.chatMessages.add(new ChatMessage(id, nick, content, create_date, username, timestamp, "", "chat"));

                        }

                    }

                }

            } catch (Exception e) {
                AppLog.error("InputStream", e.getLocalizedMessage());
            }
            return response;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the UI thread; every stored message becomes a ChatItem with an empty reply
            // field.
            super.onPostExecute(result);
            // 此任務完成後執行
            chatItems.clear();
            // 載入並加入聊天訊息到 Chat Recycler 中

            for(int i = 0 ; i< AppConfig.chatMessages.size() ; i ++)
            {
                ChatMessage obj = AppConfig.chatMessages.get(i);

                // start process chats meesages
                float timestamp = Float.parseFloat(obj.time);
                String nick = obj.nickname;
                String content = obj.content;
                chatItems.add(new ChatItem(nick, content, "", "chat"));
            }

            // Live mode shows the whole history at once, scrolled to the last line.
            if (live_enable) {

                setupChatList();
                chatList.scrollToPosition(chatItems.size() - 1);
                // Viewers without a nickname get no input field in live mode.
                if (AppConfig.nickname.isEmpty()) {
                    inputEdit.setVisibility(View.INVISIBLE);
                }
                //關閉評論區塊展開按鈕
                View openBtn = rootView.findViewById(R.id.layout_comment);
                openBtn.setVisibility(View.GONE);
            } else {
                // Outside live mode the items just built are dropped, so the list is set up empty
                // and the input is hidden; chatPoller adds the lines as playback reaches them.
                chatItems.clear();
                setupChatList();
                inputEdit.setVisibility(View.INVISIBLE);
                messages = new ArrayList<>(AppConfig.chatMessages);
                handler = new Handler();
                handler.post(chatPoller);
            }

            loading = true;
        }
    }

    // 送出聊天
    public class SendChatTask extends AsyncTask<String, Void, String> {
        /**
         * Captured in onPreExecute on the UI thread, so the background request sends the text as
         * it was when the task started.
         */
        public String message;
        public String status = "";

        @Override
        public String doInBackground(String... params) {
            String response = null;
            try {
                HttpClient client = new DefaultHttpClient();
                // Sends the line with the video id, nickname, user hash code and language as UTF-8
                // form fields under type=add.
                HttpPost request = new HttpPost(AppConfig.apiUrl + getActivity().getString(R.string.api_app_livechats));
                // 進入聊天訊息收集和訊息發出
                List<NameValuePair> pair = new ArrayList<NameValuePair>();
                pair.add(new BasicNameValuePair("vid_id", AppConfig.videoId));
                pair.add(new BasicNameValuePair("type", "add"));
                pair.add(new BasicNameValuePair("content", message));
                pair.add(new BasicNameValuePair("nickname", AppConfig.nickname));
                pair.add(new BasicNameValuePair("userhashcode", AppConfig.userHashCode));
                pair.add(new BasicNameValuePair("user_lang", AppConfig.userLang));

                request.setEntity(new UrlEncodedFormEntity(pair, HTTP.UTF_8));

                HttpResponse getResponse = client.execute(request);
                String res = EntityUtils.toString(getResponse.getEntity(), "UTF-8");

                AppLog.debug("LiveChatsApi", res);

                JSONObject Jobj = new JSONObject(res);

                // An empty status means success. A failed response puts the server message into
                // status, a failed request the request_failed text, and onPostExecute toasts it.
                if (!Jobj.getBoolean("status")) {
                    status = Jobj.getString("message");
                }
            } catch (Exception e) {
                AppLog.error("InputStream", e.getLocalizedMessage());
                status = inputEdit.getContext().getString(R.string.request_failed);
            }
            return response;
        }

        @Override
        public void onPreExecute() {
            message = inputEdit.getText().toString();
            loading = false;
        }

        @Override
        public void onPostExecute(String result) {
            AppLog.debug("rrrrrrr", AppConfig.hostUsername + "," + AppConfig.nickname);
            // A failure toasts and returns early, so the input keeps its text for another try and
            // no WebSocket message goes out.
            if (status.isEmpty()) {
                addChatItem(AppConfig.nickname, inputEdit.getText().toString(), "", "chat");

            } else {
                Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                return;
            }

            // Wraps host, token, nickname and text in a data object under type
            // live_user_text_request; a JSONException here is only printed and the message is
            // still sent.
            JSONObject chat = new JSONObject();
            JSONObject chats = new JSONObject();
            try {
                chat.put("host", AppConfig.hostUsername);
                chat.put("token", AppConfig.token);
                chat.put("nickname", AppConfig.nickname);
                chat.put("text", inputEdit.getText().toString());
                chats.put("type", "live_user_text_request");
                chats.put("data", chat);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listener.sendWebSocketMessage(chats.toString());

            // The input is cleared only after the local add and the relay, since both read its
            // text.
            inputEdit.setText("");
            loading = true;
        }
    }

    /*
    定時刷新更新現聊天訊息，比對timestamp後呈現
     */
    public Runnable chatPoller = new Runnable() {
        @Override
        public void run() {
            // Each stored vidchat_time is divided by 1000 before the comparison with this
            // position; for example a time of 15500 becomes 15.5 and its line shows once the
            // position reaches 15.5.
            float position = AppConfig.currentSecond;

            // The poller reschedules itself only when the queue was non-empty at the start of a
            // run, so after the last line is shown it runs once more, finds nothing and stops.
            if(messages.size()>0) {
                for(int i = 0 ; i< messages.size() ; i++) {
                    ChatMessage obj = messages.get(i);
                    // start process chats meesages
                    float timestamp = Float.parseFloat(obj.time) / 1000;

                    AppLog.debug(tag,"position="+position+",position_time="+timestamp);
                    // Lines are scanned in list order and only the first due one is shown per run,
                    // so several due lines come out one per second.
                    if (position >= timestamp) {

                        AppLog.debug(tag,"position2="+position+",position_time="+timestamp);

                        String nick = obj.nickname;
                        String content = obj.content;

                        // 加入聊天訊息並更新 UI
                        addChatItem(nick, content, "", "chat");

                        // 移除已顯示的訊息
                        messages.remove(i);

                        // 每次只處理一則訊息
                        break;
                    }
                }
                // 一秒後再次檢查
                handler.postDelayed(this, 1000);
            }

        }
    };

}
