/*
 * Stand-in for the live-shopping backend (a server that cannot be had here) and for the payment
 * page (a billing service, which always answers unpaid). One program on 127.0.0.1: the HTTP
 * endpoints that the strings api_app_* name, form-encoded POSTs answered with JSON computed from
 * the request and its state, and the WebSocket relay of live videos. The state starts from a seed
 * file (stubs/backend/seed.json); "{base}" in it stands for this server's own address. A GET of
 * {base}img/NAME.png, as the seed names its images, is answered from the folder img beside the seed
 * (plain one-colour placeholders); a GET of any other path but the payment page's is 404.
 *
 * Run: StubBackend [httpPort] [webSocketPort] [seedFile]   (defaults 8080 8000 stubs/backend/seed.json)
 * POST /push (host, type, and the fields of data) sends live_host_text, live_host_item,
 * audience_count or live_close to the viewers linked to that host.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps all state in memory: the seed's videos keyed by vid_id, plus follows, cart lines, reports
 * and payment records that grow with requests and are lost when the process ends. Each HTTP
 * request is answered under a lock on the instance, with query fields overriding body fields of
 * the same name, and a JSONException becomes a status false answer. The relay links a socket to a
 * host when that socket sends live_guest_link, and both /push and viewer text go out to the open
 * sockets linked to that host. start returns only after the relay's onStart has run.
 */
public class StubBackend {
    public final String baseUrl;
    public final String webSocketUrl;
    private final java.nio.file.Path images;
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final Set<String> follows = new LinkedHashSet<>();
    public final List<JSONObject> cart = new ArrayList<>();
    public final List<JSONObject> reports = new ArrayList<>();
    public final List<String> payments = new ArrayList<>();
    private final HttpServer http;
    private final Relay relay;

    public StubBackend(int httpPort, int webSocketPort, String seedFile) throws IOException, JSONException {
        baseUrl = "http://127.0.0.1:" + httpPort + "/";
        webSocketUrl = "ws://127.0.0.1:" + webSocketPort;
        String seed = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8);
        images = Paths.get(seedFile).resolveSibling("img");
        JSONArray list = new JSONObject(seed.replace("{base}", baseUrl)).getJSONArray("videos");
        for (int i = 0; i < list.length(); i++) {
            JSONObject video = list.getJSONObject(i);
            videos.put(video.getString("vid_id"), video);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        relay = new Relay(new InetSocketAddress("127.0.0.1", webSocketPort));
        relay.setReuseAddr(true);
    }

    public void start() throws InterruptedException {
        http.start();
        relay.start();
        synchronized (relay) {
            while (!relay.started) relay.wait();
        }
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        relay.stop(500);
    }

    public static void main(String[] args) throws Exception {
        StubBackend backend = new StubBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 8000, args.length > 2 ? args[2] : "stubs/backend/seed.json");
        backend.start();
        System.out.println("stub backend on " + backend.baseUrl + " and " + backend.webSocketUrl);
    }

    // ---------- HTTP ----------

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (exchange.getRequestMethod().equals("GET") && !path.startsWith("payment")) {
            java.nio.file.Path image = images.resolve(path.substring(path.indexOf('/') + 1));
            boolean found = path.matches("img/[\\w-]+\\.png") && Files.isRegularFile(image);
            send(exchange, found ? 200 : 404, "image/png", found ? Files.readAllBytes(image) : new byte[0]);
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (exchange.getRequestURI().getRawQuery() != null) form.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
        String body;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (this) {
                if (path.startsWith("payment")) {
                    body = payment(path, form);
                    type = "text/html; charset=utf-8";
                } else {
                    body = answer(path, form).toString();
                }
            }
        } catch (JSONException e) {
            body = "{\"status\":false,\"message\":\"" + e.getMessage() + "\"}";
        }
        send(exchange, path.isEmpty() || body.isEmpty() ? 404 : 200, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", true);
    }

    private static JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("status", false).put("message", message);
    }

    private static String get(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value;
    }

    JSONObject answer(String path, Map<String, String> form) throws JSONException {
        String type = get(form, "type");
        if (path.equals("push")) return push(form);
        JSONObject video = videos.get(get(form, "vid_id"));
        if (path.equals("app/followlivehost")) return follow(type, get(form, "userhashcode"), get(form, "follow_id"));
        if (video == null) return refuse("Video not found");
        switch (path) {
            case "app/vidShopItems":
                return vidShopItems(video);
            case "app/updateViewCount":
                video.put("vid_views", String.valueOf(video.getInt("vid_views") + 1));
                return ok().put("vid_views", video.getString("vid_views"));
            case "app/viditem":
                return viditem(video);
            case "app/vidshare_count":
                return shareCount(video, type);
            case "app/livechats":
                return chats(video, type, form);
            case "app/vidcomments":
                return comments(video, type, form);
            case "app/cart_edit":
                return cartEdit(video, type, form);
            case "app/report_store":
                return report(video, form);
            default:
                return refuse("Unknown call " + path);
        }
    }

    private JSONObject vidShopItems(JSONObject video) throws JSONException {
        JSONObject info = new JSONObject();
        for (java.util.Iterator<String> keys = video.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith("vid_") || key.startsWith("profile_") || key.startsWith("store_") || key.equals("user_username")) {
                info.put(key, video.getString(key));
            }
        }
        JSONArray items = new JSONArray();
        JSONArray seedItems = video.getJSONArray("items");
        for (int i = 0; i < seedItems.length(); i++) {
            JSONObject item = seedItems.getJSONObject(i);
            items.put(new JSONObject()
                    .put("viditem_user_id", video.getString("vid_user_id"))
                    .put("viditem_item_id", item.getString("item_id"))
                    .put("viditem_starttime", item.getString("starttime"))
                    .put("viditem_endtime", item.getString("endtime"))
                    .put("viditem_push", item.getString("push"))
                    .put("item_title", item.getString("title"))
                    .put("item_special_price", item.getString("special_price"))
                    .put("item_taxprice", item.getString("taxprice"))
                    .put("image_1", item.getString("image"))
                    .put("item_evaluates", item.getString("evaluates"))
                    .put("item_evaluates_num", item.getString("evaluates_num"))
                    .put("item_scores", item.optString("scores", "null"))
                    .put("lorrevo_id", item.getString("lorrevo_id"))
                    .put("local_currency_symbol", video.getString("currency")));
        }
        return ok().put("video", new JSONArray().put(info)).put("items", items);
    }

    private JSONObject viditem(JSONObject video) throws JSONException {
        JSONArray items = new JSONArray();
        JSONArray seedItems = video.getJSONArray("items");
        for (int i = 0; i < seedItems.length(); i++) {
            JSONObject item = seedItems.getJSONObject(i);
            items.put(new JSONObject()
                    .put("item_id", item.getString("item_id"))
                    .put("item_store_id", video.getString("store_id"))
                    .put("item_title", item.getString("title"))
                    .put("image_1", item.getString("image"))
                    .put("item_taxprice", item.getString("taxprice"))
                    .put("item_special_price", item.getString("special_price"))
                    .put("viditem_starttime", item.getString("starttime"))
                    .put("viditem_endtime", item.getString("endtime"))
                    .put("viditem_push", item.getString("push")));
        }
        return ok().put("item", items);
    }

    private JSONObject shareCount(JSONObject video, String type) throws JSONException {
        if (type.equals("show")) {
            return ok().put("totalval", new JSONObject()
                    .put("sharecount", video.getInt("sharecount")).put("likecount", video.getInt("likecount")));
        }
        String key = type.equals("share") ? "sharecount" : type.equals("like") ? "likecount" : null;
        if (key == null) return refuse("Unknown type " + type);
        video.put(key, video.getInt(key) + 1);
        return ok().put("totalval", video.getInt(key));
    }

    private JSONObject follow(String type, String userHashCode, String followId) throws JSONException {
        if (userHashCode.isEmpty()) return refuse("Please log in first");
        String key = userHashCode + "|" + followId;
        switch (type) {
            case "check":
                return follows.contains(key) ? ok() : refuse("");
            case "insert":
                return follows.add(key) ? ok() : refuse("Already following");
            case "delete":
                return follows.remove(key) ? ok() : refuse("Not following");
            default:
                return refuse("Unknown type " + type);
        }
    }

    private JSONObject chats(JSONObject video, String type, Map<String, String> form) throws JSONException {
        JSONArray chats = video.getJSONArray("chats");
        if (type.equals("get")) {
            JSONArray data = new JSONArray();
            for (int i = 0; i < chats.length(); i++) {
                JSONObject chat = chats.getJSONObject(i);
                data.put(new JSONObject()
                        .put("vidchat_id", chat.getString("id"))
                        .put("vidchat_nickname", chat.getString("nickname"))
                        .put("vidchat_username", chat.getString("username"))
                        .put("vidchat_content", chat.getString("content"))
                        .put("vidchat_createdate", chat.getString("createdate"))
                        .put("vidchat_time", chat.getString("time")));
            }
            return ok().put("data", data);
        }
        if (!type.equals("add")) return refuse("Unknown type " + type);
        if (get(form, "content").isEmpty()) return refuse("The message is empty");
        if (get(form, "nickname").isEmpty()) return refuse("Please set a nickname first");
        chats.put(new JSONObject()
                .put("id", String.valueOf(chats.length() + 1))
                .put("nickname", get(form, "nickname"))
                .put("username", get(form, "userhashcode"))
                .put("content", get(form, "content"))
                .put("createdate", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '))
                .put("time", "0"));
        return ok().put("message", "");
    }

    private JSONObject comments(JSONObject video, String type, Map<String, String> form) throws JSONException {
        JSONArray comments = video.getJSONArray("comments");
        if (type.equals("get")) return ok().put("data", comments);
        if (!type.equals("add")) return refuse("Unknown type " + type);
        if (get(form, "content").isEmpty()) return refuse("The comment is empty");
        if (get(form, "username").isEmpty()) return refuse("Please set a nickname first");
        comments.put(new JSONObject()
                .put("comment_body", get(form, "content"))
                .put("comment_user_name", get(form, "username"))
                .put("comment_date", java.time.LocalDate.now().toString()));
        return ok().put("message", "Comment added");
    }

    private JSONObject cartEdit(JSONObject video, String type, Map<String, String> form) throws JSONException {
        String user = get(form, "userhashcode");
        if (user.isEmpty()) return refuse("Please log in first");
        if (type.equals("get")) {
            JSONArray data = new JSONArray();
            for (JSONObject line : cart) {
                if (line.getString("userhashcode").equals(user)) data.put(line);
            }
            return ok().put("data", data).put("message", "");
        }
        if (!type.equals("insert")) return refuse("Unknown type " + type);
        String itemId = get(form, "item_id");
        boolean known = false;
        JSONArray items = video.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) known |= items.getJSONObject(i).getString("item_id").equals(itemId);
        if (!known) return refuse("Item not found");
        int amount;
        try {
            amount = Integer.parseInt(get(form, "amt"));
        } catch (NumberFormatException e) {
            return refuse("Bad amount");
        }
        if (amount <= 0) return refuse("Bad amount");
        for (JSONObject line : cart) {
            if (line.getString("userhashcode").equals(user) && line.getString("item_id").equals(itemId)) {
                line.put("amt", line.getInt("amt") + amount);
                return ok().put("message", "Added to cart").put("amt", line.getInt("amt"));
            }
        }
        cart.add(new JSONObject().put("userhashcode", user).put("vid_id", video.getString("vid_id"))
                .put("item_id", itemId).put("amt", amount));
        return ok().put("message", "Added to cart").put("amt", amount);
    }

    private JSONObject report(JSONObject video, Map<String, String> form) throws JSONException {
        String reason = get(form, "report_id");
        if (!reason.matches("[0-4]")) return refuse("Please choose a reason");
        reports.add(new JSONObject().put("vid_id", video.getString("vid_id")).put("report_id", reason)
                .put("report_body", get(form, "report_body")));
        return ok().put("message", "Thank you, your report has been received");
    }

    /** The payment page: it records the order and always answers unpaid. */
    private String payment(String path, Map<String, String> form) {
        if (path.equals("payment/result")) {
            return "<html><body><p>Payment not completed: " + get(form, "errorCode") + "</p></body></html>";
        }
        payments.add(form.toString());
        String result = baseUrl + "payment/result?errorCode=UNPAID&order=" + get(form, "order_id");
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + result + "\"></head>"
                + "<body><a href=\"" + result + "\">" + result + "</a></body></html>";
    }

    // ---------- WebSocket relay ----------

    private JSONObject push(Map<String, String> form) throws JSONException {
        String host = get(form, "host");
        String type = get(form, "type");
        if (host.isEmpty() || type.isEmpty()) return refuse("host and type are required");
        JSONObject data = new JSONObject();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!field.getKey().equals("host") && !field.getKey().equals("type")) data.put(field.getKey(), field.getValue());
        }
        if (type.equals("audience_count")) data.put("count", String.valueOf(relay.viewers(host).size()));
        return ok().put("sent", relay.send(host, new JSONObject().put("type", type).put("data", data)));
    }

    private static class Relay extends WebSocketServer {
        boolean started;

        Relay(InetSocketAddress address) {
            super(address);
        }

        List<WebSocket> viewers(String host) {
            List<WebSocket> viewers = new ArrayList<>();
            for (WebSocket conn : getConnections()) {
                if (host.equals(conn.getAttachment()) && conn.isOpen()) viewers.add(conn);
            }
            return viewers;
        }

        int send(String host, JSONObject message) {
            return send(host, message, null);
        }

        /** Sends to the viewers linked to host, but for except (the sender of an emoji). */
        int send(String host, JSONObject message, WebSocket except) {
            List<WebSocket> viewers = viewers(host);
            viewers.remove(except);
            for (WebSocket conn : viewers) conn.send(message.toString());
            return viewers.size();
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            try {
                JSONObject message = new JSONObject(text);
                JSONObject data = message.optJSONObject("data");
                String host = data == null ? "" : data.optString("host");
                switch (message.getString("type")) {
                    case "live_guest_link":
                        conn.setAttachment(host);
                        break;
                    case "live_user_text_request":
                        send(host, new JSONObject().put("type", "live_user_text").put("data", new JSONObject()
                                .put("nickname", data.getString("nickname")).put("text", data.getString("text"))));
                        break;
                    case "live_emoji_request":
                        send(host, new JSONObject().put("type", "live_emoji").put("data", new JSONObject().put("host", host)), conn);
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                conn.send("{\"type\":\"error\",\"data\":{\"message\":\"" + e.getMessage().replace('"', '\'') + "\"}}");
            }
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            System.err.println("relay: " + ex);
        }

        @Override
        public synchronized void onStart() {
            started = true;
            notifyAll();
        }
    }
}
