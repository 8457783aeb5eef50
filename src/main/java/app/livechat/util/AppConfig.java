package app.livechat.util;

import java.util.ArrayList;

import app.livechat.adapter.ChatMessage;
import app.livechat.model.CartItem;
import app.livechat.model.ProductItem;
import app.livechat.model.VideoInfo;
import livechat.app.shop.core.list.Comment;

/**
 * The player's shared state. The server addresses and the viewer's identity are settings that
 * ActivityLorrevoPlayer takes from its launching Intent; the rest is filled by the tasks.
 */
public class AppConfig {
    // settings handed in by the caller of the player
    public static String apiUrl = "";
    public static String shopApiUrl = "";
    public static String webSocketUrl = "ws://203.0.113.10:8000";
    public static String shareUrl = "";
    public static String videoId = "";
    public static String videoPlugin = "";
    public static String nickname = "";
    public static String token = "";
    public static String userHashCode = "";
    public static String userLang = "";

    // the video
    public static String videoTitle = "";
    public static String videoType = "";
    public static String videoLocation = "";
    public static String videoSource = "";
    public static String profilePhoto = "";
    public static String hostUserId = "";
    public static String hostUsername = "";
    public static ArrayList<VideoInfo> videoInfos = new ArrayList<>();
    public static ArrayList<CartItem> videoItems = new ArrayList<>();
    public static ArrayList<ProductItem> products = new ArrayList<>();
    public static ArrayList<ProductItem> pushedProducts = new ArrayList<>();
    public static int remainingItemCount;

    // playback
    public static float currentSecond;
    public static float restartPosition;
    public static String pipFlag = "";

    // chat, sheet and screen
    public static ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    public static ArrayList<Comment> comments = new ArrayList<>();
    public static ArrayList<CartItem> shopItems = new ArrayList<>();
    public static ArrayList<CartItem> cachedItems = new ArrayList<>();
    public static int shopItemCount;
    public static int likeCount;
    public static String sheetResult = "";
    public static int halfScreenHeight;
    public static int screenWidth;
}
